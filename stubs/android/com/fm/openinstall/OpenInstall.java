// Stand-in for the OpenInstall SDK (install attribution, not served by the registries), written for this project.
// A wake-up is an intent whose data link carries the query parameters "channelCode" and "bindData".
package com.fm.openinstall;

import android.content.Intent;
import android.net.Uri;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.listener.AppWakeUpAdapter;

public final class OpenInstall {
    private OpenInstall() {}

    /** Hands the wake-up parameters of the intent's link to the callback; an intent without a link is no wake-up. */
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter callback) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || callback == null || uri.isOpaque()) return false;
        callback.onWakeUp(new AppData(uri.getQueryParameter("channelCode"), uri.getQueryParameter("bindData")));
        return true;
    }

    /** Reports a conversion event; attribution is not rebuilt, so it goes nowhere. */
    public static void reportEffectPoint(String pointId, long pointValue) {
    }
}
