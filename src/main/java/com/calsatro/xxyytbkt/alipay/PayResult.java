package com.calsatro.xxyytbkt.alipay;

import java.util.Map;

/**
 * The answer of an Alipay payment (PayTask.payV2): resultStatus "9000" means paid, any other
 * status that it was not.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
