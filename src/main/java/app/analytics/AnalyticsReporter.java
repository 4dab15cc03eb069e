/*
 * Sends events to the Umeng analytics SDK through MobclickAgent. The map-based paths add the
 * current user id under user_id when one is known.
 */
package app.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import cn.lorleto.core.manager.UserManager2;

public class AnalyticsReporter {

    /**
     * Builds a fresh map, so the event carries only user_id, or an empty map when getUserId
     * returns null.
     */
    public static void reportEventWithUser(Context context, String event) {
        Map<String, String> params = new HashMap<>();
        if (UserManager2.Companion.getLazyInstance().getUserId() != null) {
            params.put("user_id", UserManager2.Companion.getLazyInstance().getUserId());
        }
        MobclickAgent.onEvent(context, event, params);
    }

    public static void reportEvent(Context context, String event, String detail) {
        MobclickAgent.onEvent(context, event, detail);
    }

    public static void reportEvent(Context context, String event) {
        reportEvent(context, event, "");
    }

    /**
     * Writes user_id into the caller's own map, replacing any value already there. A null map is
     * passed on as is.
     */
    public static void reportEventWithParams(Context context, String event, Map<String, String> params) {
        if (params != null) {
            if (UserManager2.Companion.getLazyInstance().getUserId() != null) {
                params.put("user_id", UserManager2.Companion.getLazyInstance().getUserId());
            }
        }
        MobclickAgent.onEvent(context, event, params);
    }

    public static void reportEventValue(Context context, String event, Map<String, String> params, int val) {
        MobclickAgent.onEventValue(context, event, params, val);
    }
}
