package app.liveness;

import android.content.Context;

/**
 * What the liveness helpers know of the app: its context and the liveness SDK's version. Null and ""
 * until set.
 */
public class AppHolder {
    public static Context context;
    public static String sdkVersion = "";
}
