// Stand-in for Umeng's analytics SDK. Maven Central serves it (com.umeng.umsdk:analytics), but its
// Java 6 classes fail bytecode verification once Robolectric loads them ("Expecting a stackmap frame").
// Written for this project: it logs each event on the device log; nothing is uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {}

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, eventId + " " + params);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, eventId + " " + label);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        Log.i(TAG, eventId + " " + params + " = " + value);
    }

    /** Ends the signed-in profile that later events are counted under. */
    public static void onProfileSignOff() {
        Log.i(TAG, "profile signed off");
    }
}
