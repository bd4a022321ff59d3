/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (an AAR no registry serves). No Alipay
 * app or server is reached: every payment answers as cancelled by the user (resultStatus 6001).
 * Only a test may set resultStatus to another answer, to follow another branch of the app.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer of every payment; set by tests only. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
