/*
 * Writes each message to Android's debug log under one fixed tag.
 */
package app.liveness.util;

import android.util.Log;

/**
 * The liveness helpers' log.
 */
public class LogUtil {
    private static final String TAG = "liveness";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
