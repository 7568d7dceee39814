/*
 * Drives the loan summary screen (PayBackInfoActivity) and the pay-back and renew screens it
 * opens, under Robolectric, against a local BackendServer. Each test starts the server in setUp,
 * signs in, and stops the server in tearDown. Each case queues the payback-info JSON with reply
 * before open builds the activity, because the activity fetches that data on setup. open then
 * polls until the date label is filled. The tests check the summary text, each row's color and
 * arrow, and which buttons each data case shows. They also check that both pay-back and renew hand
 * off to PaymentActivity with the order's extras.
 */
package com.galmetra.qmsd;

import static com.galmetra.qmsd.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PaybackItem;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackInfoActivity;
import com.galmetra.qmsd.function.ui.loan.RenewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaybackTest {

    /**
     * The format arguments are, in order: status text, numeric status, paid sum, and the order
     * number's digits. The paid sum goes in unquoted, as a JSON number. For example,
     * String.format(ITEM, ..., 2) gives orderNo "S2", which summaryAndRows expects on the clicked
     * row's intent.
     */
    private static final String ITEM = "{\"date\":\"2027-01-17\",\"needPayBackSum\":500,\"statusStr\":\"%s\",\"status\":%d,\"paiedSum\":%s,\"orderNo\":\"S%d\"}";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Polls until the date label holds more than three characters. A failed load leaves only the
     * three-character prefix, so a test that expects failure cannot use this helper and would wait
     * forever.
     */
    private static PayBackInfoActivity open(int operationType) {
        PayBackInfoActivity activity = Robolectric.buildActivity(PayBackInfoActivity.class,
                new Intent().putExtra("operationType", operationType)).setup().get();
        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.paybackInfoActivity_tv_paybackDateLimit)).length() > 3);
        return activity;
    }

    /**
     * The sum is concatenated as a double, so reply(500, ...) sends 500.0, and the screen shows it
     * as "500.0". productId 7 is the value the renew flow must copy into its intent. The items are
     * joined with commas into paybackItemList.
     */
    private void reply(double sum, int periods, String... items) {
        backend.reply(NetworkInterfaceMethod.GET_METHOD_PAYBACK_INFO, "{\"paybackSum\":" + sum + ",\"dateLimit\":\"2027-01-17\","
                + "\"totalSum\":500,\"totalPeriods\":" + periods + ",\"serveRate\":0.02,\"interestRate\":0.01,\"productId\":7,"
                + "\"paybackItemList\":[" + String.join(",", items) + "]}");
    }

    @Test
    public void summaryAndRows() {
        // Three rows with statuses 0, 1 and 4; only the third is fully paid.
        reply(500, 3, String.format(ITEM, "待还款", 0, "0", 1), String.format(ITEM, "逾期", 1, "0", 2),
                String.format(ITEM, "已还清", 4, "500", 3));
        PayBackInfoActivity activity = open(1);
        assertEquals("500.0", text(activity, R.id.paybackInfoActivity_tv_paybackSum));
        assertEquals("还款日 2027-01-17", text(activity, R.id.paybackInfoActivity_tv_paybackDateLimit));
        // Zero periods over out of totalPeriods 3.
        assertEquals("0期/3期", text(activity, R.id.paybackInfoActivity_tv_paybackOverInfo));
        RecyclerView list = activity.findViewById(R.id.paybackInfoActivity_recyclerView);
        // RecyclerView creates its rows only during layout, so the list is measured and laid out
        // by hand at 480x800 before its children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        // Status 1 is the only red row. The arrow shows only on the two unpaid rows (i < 2); the
        // paid row's arrow stays INVISIBLE.
        int[] colors = {R.color.green, R.color.red, R.color.green};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(ContextCompat.getColor(activity, colors[i]),
                    ((TextView) row.findViewById(R.id.itemPaybackInfo_tv_state)).getCurrentTextColor());
            assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.itemPaybackInfo_iv_more).getVisibility());
        }
        // Tapping the paid row starts nothing. Tapping row 1 starts a for-result activity carrying
        // that row's PaybackItem.
        list.getChildAt(2).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.getChildAt(1).performClick();
        Intent payBack = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("S2", ((PaybackItem) payBack.getSerializableExtra("paybackItem")).getOrderNo());
    }

    @Test
    public void buttonRules() {
        String unpaid = String.format(ITEM, "待还款", 0, "0", 1);
        // Columns: paybackSum, totalPeriods, item, expected pay-back button visibility, expected
        // renew visibility. A sum of 0.0 hides both controls. A sum of 500 with one untouched
        // unpaid period shows both. Any paid amount (0.01) or a second period hides only renew.
        Object[][] cases = {{0.0, 1, unpaid, View.INVISIBLE, View.INVISIBLE}, {500.0, 1, unpaid, View.VISIBLE, View.VISIBLE},
                {500.0, 1, String.format(ITEM, "部分还款", 0, "0.01", 1), View.VISIBLE, View.INVISIBLE},
                {500.0, 2, unpaid, View.VISIBLE, View.INVISIBLE}};
        for (Object[] c : cases) {
            reply((Double) c[0], (Integer) c[1], (String) c[2]);
            PayBackInfoActivity activity = open(2);
            assertEquals(c[3], activity.findViewById(R.id.paybackInfoActivity_btn_payback).getVisibility());
            assertEquals(c[4], activity.findViewById(R.id.paybackInfoActivity_tv_renew).getVisibility());
        }
        // The activity is built directly, because open would wait on a date label that a failed
        // load never fills. The waitFor for the server's error toast ensures the failure path has
        // run before the fallback "0期/0期" and the hidden button are checked.
        backend.fail(NetworkInterfaceMethod.GET_METHOD_PAYBACK_INFO, 500, "还款信息加载失败");
        PayBackInfoActivity failed = Robolectric.buildActivity(PayBackInfoActivity.class,
                new Intent().putExtra("operationType", 1)).setup().get();
        TestSupport.waitFor(() -> "还款信息加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0期/0期", text(failed, R.id.paybackInfoActivity_tv_paybackOverInfo));
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.paybackInfoActivity_btn_payback).getVisibility());
    }

    @Test
    public void payBackAndRenewGoThroughPayment() {
        reply(500, 1, String.format(ITEM, "待还款", 0, "0", 9));
        PayBackInfoActivity info = open(1);
        info.findViewById(R.id.paybackInfoActivity_btn_payback).performClick();
        // The intent is kept so it can be used later to hand PayBackActivity's result back to the
        // summary screen.
        ShadowActivity.IntentForResult toPayBack = shadowOf(info).getNextStartedActivityForResult();
        PayBackActivity payBack = Robolectric.buildActivity(PayBackActivity.class, toPayBack.intent).setup().get();
        payBack.findViewById(R.id.payBackActivity_btn_submit).performClick();
        ShadowActivity.IntentForResult toPayment = shadowOf(payBack).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), toPayment.intent.getComponent().getClassName());
        assertEquals(PaymentActivity.ORDER_PAYBACK, toPayment.intent.getIntExtra("orderType", 0));
        assertEquals("S9", toPayment.intent.getStringExtra("orderNo"));
        // A RESULT_OK from PaymentActivity makes PayBackActivity finish and pass RESULT_OK on.
        shadowOf(payBack).receiveResult(toPayment.intent, Activity.RESULT_OK, null);
        assertTrue(payBack.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payBack).getResultCode());

        // Back in the summary: it reloads and refreshes the user.
        backend.reply(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, "{\"balance\":77}");
        // Both replies are queued before the result is delivered, because the summary reloads as
        // soon as it receives the result.
        reply(0, 1, String.format(ITEM, "已还清", 4, "500", 9));
        shadowOf(info).receiveResult(toPayBack.intent, Activity.RESULT_OK, null);
        // Waits for both refreshes: the summary sum drops to "0.0" and the user's balance becomes
        // the 77 served by auth-state.
        TestSupport.waitFor(() -> "0.0".equals(text(info, R.id.paybackInfoActivity_tv_paybackSum))
                && ClientApplication.getInstance().getUserInfo().getBalance() == 77);

        reply(500, 1, String.format(ITEM, "待还款", 0, "0", 9));
        // operationType 2 is the mode in which the renew link is visible for a single unpaid
        // period.
        PayBackInfoActivity renewInfo = open(2);
        renewInfo.findViewById(R.id.paybackInfoActivity_tv_renew).performClick();
        Intent toRenew = shadowOf(renewInfo).getNextStartedActivityForResult().intent;
        assertEquals(7, toRenew.getIntExtra("productId", 0));
        RenewActivity renew = Robolectric.buildActivity(RenewActivity.class, toRenew).setup().get();
        // RenewActivity reuses the pay-back layout's view ids. An empty sign name is refused with
        // a toast and starts nothing; once a name is typed, the submit starts payment with
        // ORDER_RENEW and that name.
        renew.findViewById(R.id.payBackActivity_btn_submit).performClick();
        assertEquals("请输入签约名称", ShadowToast.getTextOfLatestToast());
        ((EditText) renew.findViewById(R.id.payBackActivity_et_signName)).setText("王小明");
        renew.findViewById(R.id.payBackActivity_btn_submit).performClick();
        Intent renewPayment = shadowOf(renew).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.ORDER_RENEW, renewPayment.getIntExtra("orderType", 0));
        assertEquals("王小明", renewPayment.getStringExtra("signName"));
    }
}
