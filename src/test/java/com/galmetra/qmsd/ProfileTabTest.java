/*
 * Tests the profile tab of MainActivity, reached through TestSupport.profileTab, in both
 * signed-out and signed-in states against a local BackendServer. setUp does not sign in, so each
 * test calls signIn only where it needs a session, and the signed-out checks come before that
 * call. The tests cover the header fields and number formatting, the rules for starting a
 * withdrawal, which entries need a session, the logout confirmation, and an avatar chosen from a
 * gallery and uploaded. Many steps wait on asynchronous loads, so assertions follow waitFor or
 * settle.
 */
package com.galmetra.qmsd;

import static com.galmetra.qmsd.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.profile.AboutActivity;
import com.galmetra.qmsd.function.ui.profile.BankCardListActivity;
import com.galmetra.qmsd.function.ui.profile.MessageListActivity;
import com.galmetra.qmsd.function.ui.profile.WithdrawActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Pops the next started activity and returns its class name. It throws if nothing was started,
     * which is why callers wait first when the start is asynchronous.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerSignedOutAndSignedIn() {
        MainActivity signedOut = TestSupport.profileTab();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.tabProfileFragment_ll_sign).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.tabProfileFragment_ll_userInfo).getVisibility());
        // Signed out, tapping the avatar opens SignActivity in sign-up mode.
        signedOut.findViewById(R.id.tabProfileFragment_iv_userAvatar).performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(signedOut).getNextStartedActivityForResult();
        assertEquals(SignActivity.SIGN_UP, signUp.intent.getIntExtra(SignActivity.EXTRA_SIGN_TYPE, -1));

        TestSupport.signIn();
        MainActivity main = TestSupport.profileTab();
        // The balance comes from the asynchronous auth-state load, so the test polls for the
        // formatted line before checking the other fields.
        TestSupport.waitFor(() -> text(main, R.id.tabProfileFragment_tv_balance).equals("账户余额：128.5元"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabProfileFragment_ll_userInfo).getVisibility());
        assertEquals("13800138000", text(main, R.id.tabProfileFragment_tv_userName));
        assertEquals("芝麻分：未认证", text(main, R.id.tabProfileFragment_tv_zmf));
        assertEquals("wx13800", ClientApplication.getInstance().getUserInfo().getWeChat());
    }

    @Test
    public void headerBalanceAndZmf() {
        // Columns: raw balance, raw zmf JSON, expected balance line, expected zmf line. Balances
        // 1.005 and 2.344 show as 1.01 and 2.34, and 0 shows as 0.0. An empty string and null both
        // count as unauthenticated, while "688" is shown as is.
        String[][] cases = {{"1.005", "\"\"", "账户余额：1.01元", "芝麻分：未认证"}, {"2.344", "null", "账户余额：2.34元", "芝麻分：未认证"},
                {"0", "\"688\"", "账户余额：0.0元", "芝麻分：688"}};
        // Auth-state fails, so the header keeps the values from signIn's JSON instead of
        // refreshing them from the server.
        backend.fail(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, 500, "busy");
        for (String[] c : cases) {
            TestSupport.signIn("{\"loginName\":\"a\",\"balance\":" + c[0] + ",\"zmf\":" + c[1] + "}");
            MainActivity main = TestSupport.profileTab();
            assertEquals(c[2], text(main, R.id.tabProfileFragment_tv_balance));
            assertEquals(c[3], text(main, R.id.tabProfileFragment_tv_zmf));
        }
    }

    @Test
    public void withdrawNeedsBalanceAndCard() {
        // A zero balance is refused with a toast before any bank-card request. settle runs before
        // assertNull so that any stray request would already have been recorded.
        backend.reply(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, "{\"balance\":0}");
        TestSupport.signIn();
        MainActivity main = TestSupport.profileTab();
        main.findViewById(R.id.tabProfileFragment_btn_withdraw).performClick();
        assertEquals("当前余额为0，无法提现", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertNull(backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_GET_BANK_CARD));

        // With a nonzero balance and the server's default bank-card reply, the tab opens
        // WithdrawActivity.
        ClientApplication.getInstance().getUserInfo().setBalance(50);
        main.findViewById(R.id.tabProfileFragment_btn_withdraw).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WithdrawActivity.class.getName(), started(main));

        // An empty card list triggers a toast and sends the user to BankCardListActivity instead.
        backend.reply(NetworkInterfaceMethod.GET_METHOD_GET_BANK_CARD, "{\"list\":[]}");
        main.findViewById(R.id.tabProfileFragment_btn_withdraw).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("请绑定银行卡", ShadowToast.getTextOfLatestToast());
        assertEquals(BankCardListActivity.class.getName(), started(main));
    }

    @Test
    public void entriesNeedSignInButAbout() {
        // Signed out, the message entry goes to SignActivity and About opens without a session.
        // After signIn, the same activity opens MessageListActivity, so the check happens at click
        // time.
        MainActivity signedOut = TestSupport.profileTab();
        signedOut.findViewById(R.id.tabProfileFragment_tv_message).performClick();
        assertEquals(SignActivity.class.getName(), started(signedOut));
        signedOut.findViewById(R.id.tabProfileFragment_tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(signedOut));
        TestSupport.signIn();
        signedOut.findViewById(R.id.tabProfileFragment_tv_message).performClick();
        assertEquals(MessageListActivity.class.getName(), started(signedOut));
    }

    @Test
    public void logoutAsksFirst() {
        TestSupport.signIn();
        MainActivity main;
        // The backend answers the tabs' auth-state loads only after the logout.
        synchronized (backend) {
            main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("index", MainActivity.TAB_INDEX_PROFILE)).setup().get();
            // Cancel in the confirm dialog keeps the user; the second tap, confirmed, clears it.
            main.findViewById(R.id.tabProfileFragment_tv_logout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialogBottomConfirm_tv_cancel).performClick();
            assertTrue(ClientApplication.getInstance().getUserInfo() != null);
            main.findViewById(R.id.tabProfileFragment_tv_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogBottomConfirm_tv_confirm).performClick();
        }
        // Once the lock is released, the held auth-state replies are processed before the test
        // asserts that the user stays null and the sign-in header is back.
        TestSupport.settle();
        assertNull(ClientApplication.getInstance().getUserInfo());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabProfileFragment_ll_sign).getVisibility());
    }

    @Test
    public void avatarFromGalleryIsUploaded() throws Exception {
        TestSupport.signIn();
        MainActivity main = TestSupport.profileTab();
        main.findViewById(R.id.tabProfileFragment_iv_userAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogGetPicSource_tv_fromGallery).performClick();
        // When no activity resolves the pick intent, the screen shows a toast instead of starting
        // anything.
        assertEquals("未发现可选择照片的应用", ShadowToast.getTextOfLatestToast());

        // Registering a resolver for the ACTION_PICK image intent makes the second tap start the
        // picker for a result.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "Picker";
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);
        main.findViewById(R.id.tabProfileFragment_iv_userAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogGetPicSource_tv_fromGallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());

        // A 400x300 PNG is written to the cache dir, and its file Uri is returned as the picked
        // image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The header shows the upload, as the stand-in serves it back.
        ImageView avatar = main.findViewById(R.id.tabProfileFragment_iv_userAvatar);
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        Map<String, String> upload = backend.lastRequest(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO);
        assertEquals("png", upload.get("imgtype"));
        // The thumbnail is the Base64 of the PNG bytes; bytes 1 to 3 of every PNG file spell
        // "PNG".
        assertEquals("PNG", new String(Base64.getDecoder().decode(upload.get("thumbnail_url")), 1, 3, StandardCharsets.US_ASCII));
        // After the upload, the user's avatar URL points at the server's base URL.
        assertTrue(ClientApplication.getInstance().getUserInfo().getAvatar().startsWith(NetworkUtil.getInstance().getBaseUrl()));
    }
}
