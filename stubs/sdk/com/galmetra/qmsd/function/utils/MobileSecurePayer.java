/*
 * Stand-in for the LianLian pay SDK's bridge, which can't be had here. It pays nothing:
 * payRepayment posts `what` with the JSON result string held in nextResult to the handler, an
 * unpaid order unless a test sets another.
 */
package com.galmetra.qmsd.function.utils;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

    public static String nextResult = "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}";

    public boolean payRepayment(String orderInfo, Handler callback, int what, Activity activity, boolean isTestMode) {
        callback.obtainMessage(what, nextResult).sendToTarget();
        return true;
    }
}
