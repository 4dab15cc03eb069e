// Stand-in for the Alipay SDK's authorization (com.alipay.sdk.app, not served), written for this project:
// Alipay sign-in is not available here, so every authorization ends as cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /** The result map of a cancelled authorization: resultStatus 6001. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付宝登录不可用");
        return result;
    }
}
