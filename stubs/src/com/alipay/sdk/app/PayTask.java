/*
 * Stand-in for Alipay's app pay SDK (com.alipay.sdk.app.PayTask), which Maven Central does not serve.
 * No Alipay app or service is here: every payment answers unpaid (resultStatus 4000, the pay failed).
 * Only a test's own call to answerForTest may change that answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "4000";
    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Alipay's result of paying orderInfo: resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        result.put("memo", UNPAID.equals(answer) ? "支付未完成" : "");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** For tests only: the resultStatus later payments answer; null restores unpaid. */
    public static void answerForTest(String resultStatus) {
        answer = resultStatus == null ? UNPAID : resultStatus;
    }
}
