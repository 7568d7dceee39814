/*
 * Stand-in for YiJi's SuperPayment SDK, which can't be had here. startPayment opens PayActivity
 * for the caller's result; it pays nothing and returns RESULT_OK with "resultCode" and
 * "resultMessage" of an unpaid order unless a test sets resultCode and resultMessage.
 */
package com.yiji.superpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SuperPaymentPlugin {

    public static int resultCode = 12;

    public static String resultMessage = "支付未完成";

    public static void startPayment(Activity activity, int environment, String tradeNo, int payType,
                                    String userId, String bankCardNo, String extra, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tradeNo", tradeNo), requestCode);
    }

    public static class PayActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("resultCode", resultCode).putExtra("resultMessage", resultMessage));
            finish();
        }
    }
}
