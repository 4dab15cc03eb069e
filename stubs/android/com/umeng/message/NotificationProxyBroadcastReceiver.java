// Stand-in for the Umeng push SDK (see PushAgent): a push's notification was opened; the message's JSON
// comes in the extra "MSG" and goes to the app's click handler.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.umeng.message.entity.UMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationProxyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("MSG");
        if (json == null) return;
        try {
            PushAgent.getInstance(context).getNotificationClickHandler().handleMessage(context, new UMessage(new JSONObject(json)));
        } catch (JSONException e) {
            android.util.Log.e("PushAgent", "unreadable push message", e);
        }
    }
}
