/*
 * Tests PaymentActivity's order types and each payment channel against a local BackendServer. The
 * SDK classes PayTask, MobileSecurePayer and SuperPaymentPlugin return whatever their static
 * fields hold. open builds the activity with a fixed order number and sign name, plus an optional
 * preselected paymentType. submit clears the last toast and taps pay; assertPaid waits until the
 * activity finishes with RESULT_OK. Static fields outlive a test, so tearDown sets each back to a
 * result that leaves the order unpaid. Every channel test relies on that when its first submit
 * fails.
 */
package com.galmetra.qmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;
import com.galmetra.qmsd.function.utils.MobileSecurePayer;
import com.galmetra.qmsd.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yiji.superpayment.SuperPaymentPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // aliPay mutates the map in PayTask.nextResult, so without this reset later tests would
        // inherit a successful payment.
        PayTask.nextResult = PayTask.unpaid();
        MobileSecurePayer.nextResult = "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}";
        SuperPaymentPlugin.resultCode = 12;
    }

    private static PaymentActivity open(int orderType, String paymentType) {
        Intent intent = new Intent().putExtra("orderType", orderType).putExtra("orderNo", "S1002").putExtra("signName", "王小明");
        if (paymentType != null) {
            intent.putExtra("paymentType", paymentType);
        }
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private static void submit(PaymentActivity activity) {
        // Clearing first keeps a toast from an earlier round from satisfying a later waitFor, or
        // from breaking bankPay's check that no toast appeared.
        ShadowToast.reset();
        activity.findViewById(R.id.paymentActivity_btn_submit).performClick();
    }

    private static void awaitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertPaid(PaymentActivity activity) {
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void orderTypeBranches() {
        // With no paymentType extra, a pay-back order offers four options and preselects the
        // LianLianPay button. The fee in each label is part of the text, and the bank option's fee
        // is colored by the label's first ForegroundColorSpan.
        PaymentActivity payback = open(PaymentActivity.ORDER_PAYBACK, null);
        RadioGroup group = payback.findViewById(R.id.paymentActivity_rg_paymentType);
        assertEquals(R.id.paymentActivity_rb_paymentTypeLianLianPay, group.getCheckedRadioButtonId());
        assertEquals(4, group.getChildCount());
        RadioButton bank = payback.findViewById(R.id.paymentActivity_rb_paymentTypeBank);
        assertEquals("快捷支付 (手续费2.0元)", bank.getText().toString());
        ForegroundColorSpan fee = ((Spanned) bank.getText()).getSpans(0, bank.length(), ForegroundColorSpan.class)[0];
        assertEquals(ContextCompat.getColor(payback, R.color.red_darker), fee.getForegroundColor());
        assertEquals("支付宝支付 (手续费1.0元)",
                ((RadioButton) payback.findViewById(R.id.paymentActivity_rb_paymentTypeAliPay)).getText().toString());

        // A bank-card fee order offers three options, preselects the AliPay button and shows the
        // bank-card prompt.
        PaymentActivity card = open(PaymentActivity.ORDER_BANK_CARD, null);
        RadioGroup cardGroup = card.findViewById(R.id.paymentActivity_rg_paymentType);
        assertEquals(3, cardGroup.getChildCount());
        assertEquals(R.id.paymentActivity_rb_paymentTypeAliPay, cardGroup.getCheckedRadioButtonId());
        assertEquals(android.view.View.VISIBLE, card.findViewById(R.id.paymentActivity_ll_bankCardPayPrompt).getVisibility());

        // An unknown order type is rejected on creation: a toast, then the activity finishes.
        PaymentActivity broken = open(-1, null);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());

        // An order names one of the user's schedule items; the card fee names none.
        submit(card);
        // The server refuses the card-fee order, and the activity stays open for another try.
        awaitToast("订单不存在");
        assertFalse(card.isFinishing());
    }

    @Test
    public void aliPay() {
        PaymentActivity activity = open(PaymentActivity.ORDER_RENEW, PaymentActivity.PAYMENT_TYPE_ALIPAY);
        submit(activity);
        awaitToast("支付失败");
        // lastRequest holds the parameters of the latest payment-info call; the order number and
        // sign name from open are passed through unchanged.
        Map<String, String> request = backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_PAYMENT_INFO);
        assertEquals("alipay", request.get("type"));
        assertEquals("12", request.get("code"));
        assertEquals("S1002", request.get("schedule_order_no"));
        assertEquals("王小明", request.get("sign_name"));
        // The first submit failed on the unpaid default; setting resultStatus to "9000" makes the
        // second one succeed.
        PayTask.nextResult.put("resultStatus", "9000");
        submit(activity);
        assertPaid(activity);
    }

    @Test
    public void weChatPay() {
        PaymentActivity activity = open(PaymentActivity.ORDER_PAYBACK, PaymentActivity.PAYMENT_TYPE_WECHAT);
        submit(activity);
        // The request is awaited and the app settled before broadcasting, so the pending payment
        // is in place when the results arrive.
        TestSupport.waitFor(() -> backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_PAYMENT_INFO) != null);
        TestSupport.settle();
        // A broadcast from outside the app is no payment result.
        activity.sendBroadcast(new Intent("com.qmsd.ction.weChatPay.result").putExtra("resultCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // A real result is delivered through WXPayEntryActivity.onResp. The main looper is idled
        // after each call so the delivery reaches PaymentActivity: errCode -1 shows the failure
        // toast, and 0 pays.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -1;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        resp.errCode = 0;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertPaid(activity);
    }

    @Test
    public void bankPay() {
        PaymentActivity activity = open(PaymentActivity.ORDER_PAYBACK, PaymentActivity.PAYMENT_TYPE_BANK);
        // The same activity goes through three rounds. Code 12 shows a not-finished toast, 11
        // shows no toast and keeps the screen open, and 10 pays, which assertPaid checks after the
        // loop.
        int[] codes = {12, 11, 10};
        for (int code : codes) {
            SuperPaymentPlugin.resultCode = code;
            submit(activity);
            // The plugin is started only after the asynchronous payment-info call returns, so the
            // test polls for it.
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The order carries the schedule item's amount and the channel.
            assertTrue(started.intent.getStringExtra("tradeNo").endsWith("&total_fee=1030.5&type=yxt&code=11"));
            // The plugin activity sets its result from SuperPaymentPlugin.resultCode; that code
            // and intent are handed back to PaymentActivity as if the plugin had returned.
            Activity plugin = Robolectric.buildActivity(SuperPaymentPlugin.PayActivity.class, started.intent).setup().get();
            shadowOf(activity).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
            if (code == 12) {
                assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
            } else if (code == 11) {
                assertEquals(null, ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());
            }
        }
        assertPaid(activity);
    }

    @Test
    public void lianLianPay() {
        PaymentActivity activity = open(PaymentActivity.ORDER_PAYBACK, null);
        submit(activity);
        awaitToast("支付失败");
        // ret_code 2008 is treated as still processing: the toast begins with the message and then
        // the status code. String.valueOf turns a missing toast into "null", so the poll keeps
        // going instead of throwing.
        MobileSecurePayer.nextResult = "{\"ret_code\":\"2008\",\"ret_msg\":\"处理中\",\"result_pay\":\"PROCESSING\"}";
        submit(activity);
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("处理中交易状态码：2008"));
        // ret_code "0000" is the success case that finishes the activity.
        MobileSecurePayer.nextResult = "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}";
        submit(activity);
        assertPaid(activity);
    }
}
