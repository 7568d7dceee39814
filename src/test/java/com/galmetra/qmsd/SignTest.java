/*
 * Tests SignActivity's sign-in and sign-up fragments against a local BackendServer. The server
 * records the captcha it last served (lastCaptcha) and the SMS code it sent to each phone
 * (smsCode), so the sign-up flow can be completed end to end. The helpers open the sign screen
 * from a profile-tab button, type into an EditText and click a view. The tests cover sign-up
 * storing the new user, its preferences and its session. They also check sign-in surviving a
 * simulated restart until logout, server refusals shown as toasts, and the order of the local
 * sign-up checks.
 */
package com.galmetra.qmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackInfoActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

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
     * The tab starts SignActivity for a result, so the test takes the same intent and builds
     * SignActivity from it. Settling lets the first fragment and its loads finish before the
     * caller types.
     */
    private static SignActivity openSign(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        TestSupport.settle();
        return sign;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Types the captcha that the screen shows, once it has loaded from the stand-in. */
    private void typeCaptcha(Activity sign) {
        // The captcha is fetched asynchronously, so the test polls until the server has served
        // one.
        TestSupport.waitFor(() -> backend.lastCaptcha() != null);
        type(sign, R.id.signUpFragment_et_verificationPic, backend.lastCaptcha());
    }

    @Test
    public void signUpFromProfileThenSignInAsThatPhone() {
        MainActivity main = TestSupport.profileTab();
        SignActivity sign = openSign(main, R.id.tabProfileFragment_btn_signUp);
        type(sign, R.id.signUpFragment_et_phone, "13912345678");
        typeCaptcha(sign);
        // The code is requested only after the captcha is typed; the poll waits until the server
        // has recorded an SMS code for that phone.
        click(sign, R.id.signUpFragment_tv_getVfCode);
        TestSupport.waitFor(() -> backend.smsCode("13912345678") != null);
        type(sign, R.id.signUpFragment_et_verificationCode, backend.smsCode("13912345678"));
        type(sign, R.id.signUpFragment_et_password, "secret1");
        type(sign, R.id.signUpFragment_et_passwordConfirm, "secret1");
        type(sign, R.id.signUpFragment_et_inviteCode, "INV9");
        // Ticks the protocol checkbox, which sign-up requires before submitting.
        click(sign, R.id.signUpFragment_checkBox_protocol);
        click(sign, R.id.signUpFragment_btn_submit);
        View prompt = sign.findViewById(R.id.signUpFragment_ll_successPrompt);
        TestSupport.waitFor(() -> prompt.getVisibility() == View.VISIBLE);

        // The invite code field is sent as parent_code.
        assertEquals("INV9", backend.lastRequest(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP).get("parent_code"));
        String userId = ClientApplication.getInstance().getUserInfo().getUserId();
        assertEquals("u1002", userId);
        assertEquals("13912345678", AccountsPreference.getPreAccountInfo(sign).getLoginName());

        click(sign, R.id.signUpFragment_iv_successPrompt);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // sign.getIntent() is the intent main started, so main receives the result as if
        // SignActivity had returned.
        shadowOf(main).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabProfileFragment_ll_userInfo).getVisibility());
        assertEquals("13912345678", ((TextView) main.findViewById(R.id.tabProfileFragment_tv_userName)).getText().toString());

        // The session is the new account's: no loan (a failed load would show "还款日" alone).
        PayBackInfoActivity payback = Robolectric.buildActivity(PayBackInfoActivity.class,
                new Intent().putExtra("operationType", 1)).setup().get();
        TextView dateLimit = payback.findViewById(R.id.paybackInfoActivity_tv_paybackDateLimit);
        // The date label reads the prefix followed by a space: a successful load with no loan,
        // unlike the bare prefix a failed load leaves.
        TestSupport.waitFor(() -> "还款日 ".equals(dateLimit.getText().toString()));
        assertEquals("0期/0期", ((TextView) payback.findViewById(R.id.paybackInfoActivity_tv_paybackOverInfo)).getText().toString());
        // With the user cleared, signing in with the new credentials must return the same user id
        // as the sign-up.
        ClientApplication.getInstance().setUserInfo(null);
        SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(again, R.id.signInFragment_et_phone, "13912345678");
        type(again, R.id.signInFragment_et_password, "secret1");
        click(again, R.id.signInFragment_btn_submit);
        TestSupport.waitFor(again::isFinishing);
        assertEquals(userId, ClientApplication.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void signInKeepsUserAcrossRestartUntilLogout() {
        MainActivity main = TestSupport.profileTab();
        SignActivity sign = openSign(main, R.id.tabProfileFragment_btn_signIn);
        type(sign, R.id.signInFragment_et_phone, TestSupport.SEED_PHONE);
        type(sign, R.id.signInFragment_et_password, TestSupport.SEED_PASSWORD);
        click(sign, R.id.signInFragment_btn_submit);
        TestSupport.waitFor(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());

        // A restart: a new process, with the saved preferences and no session, signs in again.
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        ClientApplication.getInstance().setUserInfo(null);
        // onCreate is run with the user and cookies cleared. The restored login name shows the
        // user came back from saved preferences, and the balance poll shows the session works
        // against the server.
        ClientApplication.getInstance().onCreate();
        assertEquals(TestSupport.SEED_PHONE, ClientApplication.getInstance().getUserInfo().getLoginName());
        main = TestSupport.profileTab();
        TextView balance = main.findViewById(R.id.tabProfileFragment_tv_balance);
        TestSupport.waitFor(() -> "账户余额：128.5元".equals(balance.getText().toString()));

        // Confirming logout clears the user, and a later onCreate still finds none, so logout also
        // removes what the restore uses.
        click(main, R.id.tabProfileFragment_tv_logout);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogBottomConfirm_tv_confirm).performClick();
        assertNull(ClientApplication.getInstance().getUserInfo());
        ClientApplication.getInstance().onCreate();
        assertNull(ClientApplication.getInstance().getUserInfo());
    }

    @Test
    public void signInFailureShowsMessageAndLinksToSignUp() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // Wrong password and unregistered phone; each case waits for the server's toast, and no
        // user is set.
        String[][] cases = {{TestSupport.SEED_PHONE, "bad", "密码错误"}, {"13700000000", TestSupport.SEED_PASSWORD, "该手机号尚未注册"}};
        for (String[] c : cases) {
            type(sign, R.id.signInFragment_et_phone, c[0]);
            type(sign, R.id.signInFragment_et_password, c[1]);
            click(sign, R.id.signInFragment_btn_submit);
            TestSupport.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(ClientApplication.getInstance().getUserInfo());

        // The sign-up link swaps in the sign-up fragment; its protocol link opens
        // WebViewContentActivity on a bundled asset page.
        click(sign, R.id.signInFragment_tv_signUp);
        TestSupport.settle();
        assertNotNull(sign.findViewById(R.id.signUpFragment_et_phone));
        click(sign, R.id.signUpFragment_tv_protocol);
        Intent protocol = shadowOf(sign).getNextStartedActivity();
        assertEquals(WebViewContentActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("file:///android_asset/html/register.html", protocol.getStringExtra("url"));
        // Back from a sign-up opened by sign-in returns to sign-in.
        ((android.support.v7.widget.Toolbar) sign.findViewById(R.id.signUpFragment_toolBar)).getChildAt(1).performClick();
        TestSupport.settle();
        // Back from sign-up shows the sign-in fragment again and removes the sign-up views.
        assertNotNull(sign.findViewById(R.id.signInFragment_et_phone));
        assertNull(sign.findViewById(R.id.signUpFragment_et_phone));
    }

    @Test
    public void signUpValidation() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra(SignActivity.EXTRA_SIGN_TYPE, SignActivity.SIGN_UP)).setup().get();
        TextView getCode = sign.findViewById(R.id.signUpFragment_tv_getVfCode);
        // Columns: phone, captcha, expected toast. These checks run locally before any request: an
        // empty phone, an eleven-digit number the screen still rejects, and an empty captcha.
        String[][] codeCases = {{"", "x", "请输入手机号码"}, {"12345678901", "x", "请输入正确的11位手机号码"},
                {"13912345678", "", "请输入图片验证码"}};
        for (String[] c : codeCases) {
            type(sign, R.id.signUpFragment_et_phone, c[0]);
            type(sign, R.id.signUpFragment_et_verificationPic, c[1]);
            getCode.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Columns: phone, SMS code, password, confirmation, expected toast. The checkbox is never
        // ticked in this loop, yet the last row gets the mismatch message. That shows the mismatch
        // check runs before the agreement check, which the matching "a"/"a" row reaches.
        String[][] registerCases = {{"", "1", "a", "a", "手机号码不能为空"}, {"139", "1", "a", "a", "请输入正确的11位手机号码"},
                {"13912345678", "", "a", "a", "短信验证码不能为空"}, {"13912345678", "1", "", "a", "用户密码不能为空"},
                {"13912345678", "1", "a", "", "请再次输入密码"}, {"13912345678", "1", "a", "a", "您必须同意资金管家服务协议才能注册"},
                {"13912345678", "1", "a", "b", "两次输入的密码不一致，请重新输入"}};
        for (String[] c : registerCases) {
            type(sign, R.id.signUpFragment_et_phone, c[0]);
            type(sign, R.id.signUpFragment_et_verificationCode, c[1]);
            type(sign, R.id.signUpFragment_et_password, c[2]);
            type(sign, R.id.signUpFragment_et_passwordConfirm, c[3]);
            click(sign, R.id.signUpFragment_btn_submit);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // The mismatch refusal empties the password field.
        assertEquals("", ((TextView) sign.findViewById(R.id.signUpFragment_et_password)).getText().toString());
        TestSupport.settle();
        // settle runs before checking that neither sign-up nor SMS code was requested, so all
        // these refusals happened on the device.
        assertNull(backend.lastRequest(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP));
        assertNull(backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE_4_REGISTER));

        // The server refuses a wrong captcha or a registered phone, each with a new captcha; the right
        // captcha sends the SMS code and counts down; a wrong SMS code is refused.
        String[][] refusals = {{"13912345678", "x", "图片验证码错误"}, {TestSupport.SEED_PHONE, null, "该手机号已注册"}};
        for (String[] c : refusals) {
            type(sign, R.id.signUpFragment_et_phone, c[0]);
            typeCaptcha(sign);
            if (c[1] != null) {
                type(sign, R.id.signUpFragment_et_verificationPic, c[1]);
            }
            getCode.performClick();
            TestSupport.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        type(sign, R.id.signUpFragment_et_phone, "13912345678");
        typeCaptcha(sign);
        getCode.performClick();
        // A successful code request starts the countdown at "60".
        TestSupport.waitFor(() -> "60".equals(getCode.getText().toString()));
        String code = backend.smsCode("13912345678");
        // Picks whichever of the two codes differs from the real SMS code, so the server must
        // refuse it.
        type(sign, R.id.signUpFragment_et_verificationCode, code.equals("000000") ? "000001" : "000000");
        type(sign, R.id.signUpFragment_et_password, "a");
        type(sign, R.id.signUpFragment_et_passwordConfirm, "a");
        click(sign, R.id.signUpFragment_checkBox_protocol);
        click(sign, R.id.signUpFragment_btn_submit);
        TestSupport.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal empties the SMS code field.
        assertEquals("", ((TextView) sign.findViewById(R.id.signUpFragment_et_verificationCode)).getText().toString());
    }
}
