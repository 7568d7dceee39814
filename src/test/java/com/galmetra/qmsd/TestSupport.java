package com.galmetra.qmsd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in backend, waiting for replies on the main looper, a signed-in
 * user.
 */
public final class TestSupport {

    public static final String SEED_PHONE = "13800138000";

    public static final String SEED_PASSWORD = "pw123";

    private TestSupport() {
    }

    /** Starts the stand-in backend and points the app's API setting at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer();
        NetworkUtil.getInstance().setBaseUrl(backend.start());
        return backend;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            sleep(10);
        }
    }

    /** Lets replies under way arrive and runs the main looper. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity on the profile tab through its "index" extra, and lets its loads arrive. */
    public static MainActivity profileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", MainActivity.TAB_INDEX_PROFILE)).setup().get();
        settle();
        return main;
    }

    /** Starts MainActivity and then selects the tab at the position, as a user's tap does. */
    public static MainActivity selectTab(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.mainActivity_tabs)).getTabAt(position).select();
        return main;
    }

    public static UserInfo signIn(String json) {
        UserInfo user = SystemUtil.newGsonInstance().fromJson(json, UserInfo.class);
        ClientApplication.getInstance().setUserInfo(user);
        return user;
    }

    /**
     * Signs in the seed account (stubs/server/data/accounts.json) as auto login does at start, and
     * waits for the user it answers.
     */
    public static UserInfo signIn() {
        UserInfo account = new UserInfo();
        account.setLoginName(SEED_PHONE);
        account.setPassword(SEED_PASSWORD);
        AccountsPreference.setPreAccountInfo(RuntimeEnvironment.getApplication(), account);
        ClientApplication.getInstance().onCreate();
        waitFor(() -> ClientApplication.getInstance().getUserInfo().getUserId() != null);
        return ClientApplication.getInstance().getUserInfo();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
