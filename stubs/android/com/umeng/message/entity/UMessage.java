// Stand-in for the Umeng push SDK (see PushAgent): one push message, read from its JSON body.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String title;
    public String text;
    public String after_open;
    public String url;
    public String custom;
    public Map<String, String> extra = new HashMap<>();

    /** {"body": {title, text, after_open, url, custom}, "extra": {…}} */
    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body == null) body = new JSONObject();
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open", NOTIFICATION_GO_APP);
        url = body.optString("url");
        custom = body.optString("custom");
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ext.optString(key));
            }
        }
    }
}
