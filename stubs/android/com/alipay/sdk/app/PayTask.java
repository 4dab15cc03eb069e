// Stand-in for the Alipay SDK's payment (com.alipay.sdk.app, not served), written for this project:
// Alipay is a billing service that cannot be had here, so every payment ends unpaid, as cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The result map of a payment the payer cancelled: resultStatus 6001. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
