// Stand-in for the Umeng push SDK (served, but it can't run here: it needs Umeng's common SDK, its push
// cloud and native channel libraries built for devices), written for this project. The push cloud is not
// rebuilt: registering gives this install its device token (kept by the SDK, as Umeng's is), the app-start
// report goes nowhere, and a push reaches the app only as an opened notification
// (NotificationProxyBroadcastReceiver).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public final class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    /** Counts the app's starts for the push cloud. */
    public void onAppStart() {
    }

    /** Gives this install its device token: made at the first registration, kept until the app's data is cleared. */
    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    /** The device token, "" before the first registration. */
    public String getRegistrationId() {
        return prefs().getString("device_token", "");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }
}
