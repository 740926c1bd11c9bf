// Stand-in for the Alipay SDK (com.alipay.sdk), which is not served: there is no wallet to pay
// with, so every payment answers "6001" (the user cancelled), unless a test has called
// setNextResult first; that status is answered once, then it is back to cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** The status the next payV2 call answers ("9000" paid), once. */
    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    private static synchronized String takeResult() {
        String status = nextResult == null ? "6001" : nextResult;
        nextResult = null;
        return status;
    }

    /** Runs off the main thread in the app, like the real call, which blocks until paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // The order text and showLoading are ignored here. The real SDK shows the payment page and
        // pays the order.
        String status = takeResult();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户取消" : "");
        return result;
    }
}
