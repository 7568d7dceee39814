/*
 * Checks how MainActivity handles its four tabs: each tab's label, whether the toolbar is shown,
 * the title and the setting menu item for the selected tab. An "index" extra, at launch or in a
 * new intent, picks the tab, and a new intent without it goes back to tab 0. The auth tab also has
 * to refresh after the activity is recreated, and the activity has to survive being destroyed
 * before its loads come back. Each test runs against a fresh backend started in setUp.
 */
package com.galmetra.qmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.profile.UserInfoActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void tabsToolbarIndexAndSettingMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.mainActivity_tabs);
        Toolbar toolbar = activity.findViewById(R.id.mainActivity_toolBar);
        TextView title = activity.findViewById(R.id.mainActivity_title);
        String[] labels = {"借款", "认证", "发现", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabMain_text)).getText());
        }
        assertEquals(0, tabs.getSelectedTabPosition());
        // The loan tab (position 0) hides the toolbar, and other tabs show it with their label as
        // the title.
        assertEquals(View.GONE, toolbar.getVisibility());

        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("发现", title.getText());
        // The setting menu item is visible only on the profile tab (position 3), not on the
        // discovery tab.
        assertFalse(toolbar.getMenu().findItem(R.id.menuItem_setting).isVisible());

        controller.newIntent(new Intent().putExtra("index", 3));
        // newIntent delivers the index extra, and settle lets the tab switch it triggers finish
        // before the check.
        TestSupport.settle();
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("我的", title.getText());
        assertTrue(toolbar.getMenu().findItem(R.id.menuItem_setting).isVisible());
        // Signed out, the setting item opens sign-in; signed in, the user info screen.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menuItem_setting));
        assertEquals(SignActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.signIn();
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menuItem_setting));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new intent with no index extra returns to tab 0 and hides the toolbar again.
        controller.newIntent(new Intent());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void recreatedActivityUpdatesTheRestoredAuthTab() {
        TestSupport.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After a recreate the auth fragment is restored rather than created again, and it must
        // still load and show the verified base row.
        controller.recreate();
        MainActivity activity = controller.get();
        TextView base = activity.findViewById(R.id.tabAuthFragment_tv_baseInfoStatus);
        TestSupport.waitFor(() -> "已认证".equals(base.getText().toString()));
        // Clearing the user info and then selecting the auth tab resets the base row at once,
        // without waiting for the backend, so the tab refreshes from local user info when it is
        // selected.
        ClientApplication.getInstance().setUserInfo(null);
        ((TabLayout) activity.findViewById(R.id.mainActivity_tabs)).getTabAt(1).select();
        assertEquals("未认证", base.getText().toString());
    }

    @Test
    public void leavingBeforeTheLoadsArrive() {
        // The backend answers the tabs' loads only after the activity is gone.
        synchronized (backend) {
            // Holding the backend's monitor while the whole create-to-destroy lifecycle runs keeps
            // the replies from arriving until after destroy.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Waiting for the other-products request and then settling makes the late replies reach
        // callbacks of the destroyed activity. The test passes as long as handling them throws
        // nothing.
        TestSupport.waitFor(() -> backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_OTHER_PRODUCT_LIST) != null);
        TestSupport.settle();
    }

    @Test
    public void launchIndexSelectsTab() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        // The index extra given at launch selects tab 1 and sets its title before any user action.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.mainActivity_tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("认证", ((TextView) activity.findViewById(R.id.mainActivity_title)).getText());
    }
}
