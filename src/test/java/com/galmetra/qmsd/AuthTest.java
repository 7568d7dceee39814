/*
 * Drives the auth tab and the ZhiMa identity screen against a local backend and checks the row
 * texts, colours, taps and toasts that result. Each test starts a fresh backend in setUp, usually
 * signs in through TestSupport, opens tab 1 of MainActivity and waits for the asynchronous
 * auth-state reply to reach the rows. Tests that need other states queue a canned reply or a
 * failure on the backend before the request is made. tearDown stops the backend and resets
 * MoxieSDK.nextCode, which the school-import test changes, so later tests see code 0 again.
 */
package com.galmetra.qmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.ui.auth.CertificateAuthActivity;
import com.galmetra.qmsd.function.ui.auth.ZhiMaAuthActivity;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;
import com.moxie.client.manager.MoxieSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * Reply template for the auth-state request. The seven %d slots take baseAuthState and then
     * zm, sfz, zmf, taoBao, qq and callLog, in that order; school is fixed at 0 and video at 1 for
     * every case built from it.
     */
    private static final String STATES = "{\"baseAuthState\":%d,\"zmAuth\":%d,\"sfzAuth\":%d,\"zmfAuth\":%d,"
            + "\"taoBaoAuth\":%d,\"qqAuth\":%d,\"callLogAuth\":%d,\"schoolAuthState\":0,\"videoAuthState\":1}";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // A static field outlives the test instance, so it has to be reset here or the success
        // code set in schoolImportReportsItsResult would carry into the next test.
        MoxieSDK.nextCode = 0;
    }

    /**
     * Reads a status row's current text. Callers poll it inside waitFor because the rows change
     * only after the backend reply has been handled.
     */
    private static String status(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFollowTheReply() {
        // Signed out, the base-info row shows the unverified text in gray_heavy, and tapping it
        // starts sign-in for a result.
        MainActivity signedOut = TestSupport.selectTab(1);
        TestSupport.settle();
        TextView base = signedOut.findViewById(R.id.tabAuthFragment_tv_baseInfoStatus);
        assertEquals("未认证", base.getText().toString());
        assertEquals(ContextCompat.getColor(signedOut, R.color.gray_heavy), base.getCurrentTextColor());
        signedOut.findViewById(R.id.tabAuthFragment_ll_baseInfo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(signedOut).getNextStartedActivityForResult();
        assertEquals(SignActivity.class.getName(), started.intent.getComponent().getClassName());
        // A result started from a fragment has the fragment's index packed into the upper bits of
        // the request code, so only the low 16 bits are compared with 20.
        assertEquals(20, started.requestCode & 0xffff);

        TestSupport.signIn();
        MainActivity main = TestSupport.selectTab(1);
        // After signing in, the row texts come from the backend's reply, so the test waits until
        // the base row reads verified before it checks the other rows.
        TestSupport.waitFor(() -> "已认证".equals(status(main, R.id.tabAuthFragment_tv_baseInfoStatus)));
        assertTrue(main.findViewById(R.id.tabAuthFragment_tv_baseInfo).isSelected());
        assertEquals(ContextCompat.getColor(main, R.color.dark_heavy),
                ((TextView) main.findViewById(R.id.tabAuthFragment_tv_baseInfoStatus)).getCurrentTextColor());
        assertEquals("未认证", status(main, R.id.tabAuthFragment_tv_schoolStatus));
        assertEquals("认证中", status(main, R.id.tabAuthFragment_tv_videoStatus));
        assertEquals(ContextCompat.getColor(main, R.color.green),
                ((TextView) main.findViewById(R.id.tabAuthFragment_tv_videoStatus)).getCurrentTextColor());
        assertEquals("认证失败", status(main, R.id.tabAuthFragment_tv_identityStatus));
        assertEquals(ContextCompat.getColor(main, R.color.red),
                ((TextView) main.findViewById(R.id.tabAuthFragment_tv_identityStatus)).getCurrentTextColor());
        assertEquals("认证中", status(main, R.id.tabAuthFragment_tv_netStatus));
        // The reply is also stored on the application's user info: the base state read back here
        // is 3.
        assertEquals(3, com.galmetra.qmsd.function.base.ClientApplication.getInstance().getUserInfo().getBaseAuthState());
    }

    @Test
    public void rowTapsOpenOnlyNoneOrFailRows() {
        TestSupport.signIn();
        MainActivity main = TestSupport.selectTab(1);
        TestSupport.waitFor(() -> "已认证".equals(status(main, R.id.tabAuthFragment_tv_baseInfoStatus)));
        // Verified, in-progress and approving rows are tapped first; none of them may start an
        // activity, so getNextStartedActivity stays null.
        main.findViewById(R.id.tabAuthFragment_ll_baseInfo).performClick();
        main.findViewById(R.id.tabAuthFragment_ll_video).performClick();
        main.findViewById(R.id.tabAuthFragment_ll_net).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The identity row shows a failure in the default reply, so the tap opens
        // ZhiMaAuthActivity.
        main.findViewById(R.id.tabAuthFragment_ll_identity).performClick();
        assertEquals(ZhiMaAuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tabAuthFragment_ll_certificate).performClick();
        assertEquals(CertificateAuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void identityAndNetRowPrecedence() {
        TestSupport.signIn();
        MainActivity main = TestSupport.selectTab(1);
        // None > Fail > Approving > Success over zm/sfz/zmf and taobao/qq/callLog.
        int[][] cases = {{0, 2, 1, 2, 1, 0}, {3, 2, 1, 3, 1, 2}, {3, 3, 1, 1, 3, 3}, {3, 3, 3, 3, 3, 3}};
        // Indexed in step with cases: row i of cases must produce texts[i] on both the identity
        // row and the net row.
        String[] texts = {"未认证", "认证失败", "认证中", "已认证"};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            // Case 1 sends zm/sfz/zmf = 3,2,1 and taobao/qq/callLog = 3,1,2. Both groups hold a 2
            // and a 1, and both rows must show the failure text, which puts Fail ahead of
            // Approving.
            backend.reply(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE,
                    String.format(STATES, 3, c[0], c[1], c[2], c[3], c[4], c[5]));
            // Finds the TabAuthFragment among the attached fragments and calls update() so the tab
            // requests the newly queued reply.
            main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof com.galmetra.qmsd.function.ui.base.TabAuthFragment).findFirst()
                    .map(f -> (com.galmetra.qmsd.function.ui.base.TabAuthFragment) f).get().update();
            String expected = texts[i];
            // Replies to the tab's own earlier loads may still arrive, so both rows are awaited together.
            TestSupport.waitFor(() -> expected.equals(status(main, R.id.tabAuthFragment_tv_identityStatus))
                    && expected.equals(status(main, R.id.tabAuthFragment_tv_netStatus)));
            // The identity label is selected only for the approving and success cases (indexes 2
            // and 3), not for none or fail.
            assertEquals(i >= 2, main.findViewById(R.id.tabAuthFragment_tv_identity).isSelected());
        }
    }

    @Test
    public void zhiMaOpensAlipayAndChecksTheCallback() {
        TestSupport.signIn();
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Alipay";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);
        ActivityController<ZhiMaAuthActivity> controller = Robolectric.buildActivity(ZhiMaAuthActivity.class).setup();
        ZhiMaAuthActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.zmAuthActivity_et_name)).setText("王小明");
        ((EditText) activity.findViewById(R.id.zmAuthActivity_et_num)).setText("110101199001011234");
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The init request must carry the entered name and number under the keys real_name and
        // indentity_no.
        Map<String, String> init = backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_ZHI_MA_INIT);
        assertEquals("王小明", init.get("real_name"));
        assertEquals("110101199001011234", init.get("indentity_no"));
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("alipays", opened.getScheme());
        assertEquals("20000067", opened.getQueryParameter("appId"));
        Uri verify = Uri.parse(opened.getQueryParameter("url"));
        assertEquals("qmsd://zmauth", verify.getQueryParameter("callback"));

        // Only the bizNo issued to this user passes, and then the identity row is verified.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qmsd://zmauth?params=ZM1&sign=S1")));
        TestSupport.waitFor(() -> "认证未通过".equals(ShadowToast.getTextOfLatestToast()));
        // A callback whose params value is not the issued biz_no shows the rejection toast and
        // leaves the screen open.
        assertFalse(activity.isFinishing());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qmsd://zmauth?sign=S1&params=" + verify.getQueryParameter("biz_no"))));
        // Returning the issued biz_no closes the screen, and the auth tab then shows the identity
        // row as verified.
        TestSupport.waitFor(activity::isFinishing);
        MainActivity main = TestSupport.selectTab(1);
        TestSupport.waitFor(() -> "已认证".equals(status(main, R.id.tabAuthFragment_tv_identityStatus)));
    }

    @Test
    public void zhiMaValidationAndEmptyReplies() {
        TestSupport.signIn();
        ZhiMaAuthActivity activity = Robolectric.buildActivity(ZhiMaAuthActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.zmAuthActivity_et_name);
        EditText number = activity.findViewById(R.id.zmAuthActivity_et_num);
        // Submitting with an empty name fails on the name check first; with a name entered, the
        // number check fails next.
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("王小明");
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        // settle lets any queued request go out, so the null that follows shows that neither
        // invalid submit reached the backend.
        TestSupport.settle();
        assertNull(backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_ZHI_MA_INIT));

        // No Alipay installed: the download dialog.
        number.setText("110101199001011234");
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click is posted to the main looper, so it has to be idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.alipay.com", shadowOf(activity).getNextStartedActivity().getDataString());

        // An init reply with an empty bizNo and url shows the load-failure toast instead of
        // opening anything.
        backend.reply(NetworkInterfaceMethod.GET_METHOD_ZHI_MA_INIT, "{\"bizNo\":\"\",\"url\":\"\"}");
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
        TestSupport.waitFor(() -> "加载认证服务失败".equals(ShadowToast.getTextOfLatestToast()));

        // On an HTTP 500 the toast shows the message text the backend sent, and the activity stays
        // open.
        backend.fail(NetworkInterfaceMethod.GET_METHOD_ZHI_MA_INIT, 500, "认证服务繁忙");
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
        TestSupport.waitFor(() -> "认证服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void schoolImportReportsItsResult() {
        TestSupport.signIn();
        MainActivity main = TestSupport.selectTab(1);
        TestSupport.waitFor(() -> "未认证".equals(status(main, R.id.tabAuthFragment_tv_schoolStatus))
                && "已认证".equals(status(main, R.id.tabAuthFragment_tv_baseInfoStatus)));
        main.findViewById(R.id.tabAuthFragment_ll_school).performClick();
        TestSupport.settle();
        // With nextCode still 0, a tap on the school row reports an import failure right away.
        assertEquals("导入失败", ShadowToast.getTextOfLatestToast());

        // With code 1 the import succeeds, but its toast is shown only after a delay.
        MoxieSDK.nextCode = 1;
        main.findViewById(R.id.tabAuthFragment_ll_school).performClick();
        // At 4.9 s the toast is still the earlier failure; after another 0.2 s (5.1 s in all) it
        // shows success, so the delay falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("导入失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
    }
}
