// Stand-in for the Umeng push SDK's in-app (splash) messages: an ad service, not rebuilt.
// Written for this project; it shows no message.
package com.umeng.message.inapp;

import android.content.Context;

public final class InAppMessageManager {
    private static InAppMessageManager instance;
    private String mainActivityPath;

    private InAppMessageManager() {}

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) instance = new InAppMessageManager();
        return instance;
    }

    /** The activity that the splash opens once its message (here: none) is done. */
    public void setMainActivityPath(String path) {
        mainActivityPath = path;
    }

    String getMainActivityPath() {
        return mainActivityPath;
    }
}
