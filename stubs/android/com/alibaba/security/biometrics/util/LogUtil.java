// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// the SDK's log, to android.util.Log.
package com.alibaba.security.biometrics.util;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "biometrics";

    private LogUtil() {}

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
