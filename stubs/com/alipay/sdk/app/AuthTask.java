/*
 * Stand-in for com.alipay.sdk.app.AuthTask of the Alipay SDK (an AAR no registry serves). No Alipay
 * app or server is reached: every sign-in succeeds (resultStatus 9000, result_code 200) for a
 * stand-in identity, the Alipay user 2088000000000001.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=standin_ali_code&user_id=2088000000000001");
        result.put("memo", "");
        return result;
    }
}
