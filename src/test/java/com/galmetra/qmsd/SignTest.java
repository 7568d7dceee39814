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
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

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

    @Test
    public void signUpFromProfileSavesUserAndShowsIt() {
        MainActivity main = TestSupport.profileTab();
        SignActivity sign = openSign(main, R.id.tabProfileFragment_btn_signUp);
        type(sign, R.id.signUpFragment_et_phone, "13912345678");
        type(sign, R.id.signUpFragment_et_verificationCode, "6688");
        type(sign, R.id.signUpFragment_et_password, "secret1");
        type(sign, R.id.signUpFragment_et_passwordConfirm, "secret1");
        type(sign, R.id.signUpFragment_et_inviteCode, "INV9");
        click(sign, R.id.signUpFragment_checkBox_protocol);
        click(sign, R.id.signUpFragment_btn_submit);
        View prompt = sign.findViewById(R.id.signUpFragment_ll_successPrompt);
        TestSupport.waitFor(() -> prompt.getVisibility() == View.VISIBLE);

        Map<String, String> request = backend.lastRequest(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP);
        assertEquals("13912345678", request.get("phone"));
        assertEquals("6688", request.get("vfcode"));
        assertEquals("secret1", request.get("password"));
        assertEquals("INV9", request.get("parent_code"));
        assertEquals("u1001", ClientApplication.getInstance().getUserInfo().getUserId());
        assertEquals("13912345678", AccountsPreference.getPreAccountInfo(sign).getLoginName());

        click(sign, R.id.signUpFragment_iv_successPrompt);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        shadowOf(main).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabProfileFragment_ll_userInfo).getVisibility());
        assertEquals("13912345678", ((TextView) main.findViewById(R.id.tabProfileFragment_tv_userName)).getText().toString());
    }

    @Test
    public void signInKeepsUserAcrossRestartUntilLogout() {
        MainActivity main = TestSupport.profileTab();
        SignActivity sign = openSign(main, R.id.tabProfileFragment_btn_signIn);
        type(sign, R.id.signInFragment_et_phone, "13800138000");
        type(sign, R.id.signInFragment_et_password, "pw123");
        click(sign, R.id.signInFragment_btn_submit);
        TestSupport.waitFor(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertEquals("pw123", backend.lastRequest(NetworkInterfaceMethod.SAVE_METHOD_SIGN_IN).get("password"));

        // A restart: the app starts again with the saved preferences.
        ClientApplication.getInstance().setUserInfo(null);
        ClientApplication.getInstance().onCreate();
        assertEquals("13800138000", ClientApplication.getInstance().getUserInfo().getLoginName());

        main = TestSupport.profileTab();
        click(main, R.id.tabProfileFragment_tv_logout);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogBottomConfirm_tv_confirm).performClick();
        assertNull(ClientApplication.getInstance().getUserInfo());
        ClientApplication.getInstance().onCreate();
        assertNull(ClientApplication.getInstance().getUserInfo());
    }

    @Test
    public void signInFailureShowsMessageAndLinksToSignUp() {
        backend.fail(NetworkInterfaceMethod.SAVE_METHOD_SIGN_IN, 1001, "密码错误");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(sign, R.id.signInFragment_et_phone, "13800138000");
        type(sign, R.id.signInFragment_et_password, "bad");
        click(sign, R.id.signInFragment_btn_submit);
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ClientApplication.getInstance().getUserInfo());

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
        assertNotNull(sign.findViewById(R.id.signInFragment_et_phone));
        assertNull(sign.findViewById(R.id.signUpFragment_et_phone));
    }

    @Test
    public void signUpValidation() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra(SignActivity.EXTRA_SIGN_TYPE, SignActivity.SIGN_UP)).setup().get();
        TextView getCode = sign.findViewById(R.id.signUpFragment_tv_getVfCode);
        String[][] codeCases = {{"", "x", "请输入手机号码"}, {"12345678901", "x", "请输入正确的11位手机号码"},
                {"13912345678", "", "请输入图片验证码"}};
        for (String[] c : codeCases) {
            type(sign, R.id.signUpFragment_et_phone, c[0]);
            type(sign, R.id.signUpFragment_et_verificationPic, c[1]);
            getCode.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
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
        assertEquals("", ((TextView) sign.findViewById(R.id.signUpFragment_et_password)).getText().toString());
        TestSupport.settle();
        assertNull(backend.lastRequest(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP));
        assertNull(backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE_4_REGISTER));

        // A good entry sends the code request and counts down; a failure shows the server's message.
        type(sign, R.id.signUpFragment_et_phone, "13912345678");
        type(sign, R.id.signUpFragment_et_verificationPic, "ab12");
        getCode.performClick();
        TestSupport.waitFor(() -> "60".equals(getCode.getText().toString()));
        assertEquals("ab12", backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE_4_REGISTER).get("imgVfCode"));
        backend.fail(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP, 1002, "验证码错误");
        type(sign, R.id.signUpFragment_et_password, "a");
        type(sign, R.id.signUpFragment_et_passwordConfirm, "a");
        click(sign, R.id.signUpFragment_checkBox_protocol);
        click(sign, R.id.signUpFragment_btn_submit);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) sign.findViewById(R.id.signUpFragment_et_verificationCode)).getText().toString());
    }
}
