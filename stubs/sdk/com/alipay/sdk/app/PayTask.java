/*
 * Stand-in for the Alipay SDK's PayTask, which can't be had here. It pays nothing: payV2 answers
 * with the result map held in nextResult, an order left unpaid (the user cancelled) unless a test
 * sets another.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static Map<String, String> nextResult = unpaid();

    public PayTask(Activity activity) {
    }

    public static Map<String, String> unpaid() {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return new HashMap<>(nextResult);
    }
}
