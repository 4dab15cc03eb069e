/*
 * Gathers the app package name, the SDK version, the device model and the OS version into a flat
 * JSON string, adds fixed detectionType and platform values, and logs the result before returning
 * it.
 */
package app.liveness.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.liveness.AppHolder;

public class ExtraDataBuilder {
    private static final String logTag = "DataUtils";

    private static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The entries come from a HashMap, so the key order in the JSON text is not the order of the
     * put calls.
     */
    public static String buildExtraData() {
        Map<String, String> params = new HashMap<>();
        params.put("bundleId", getBundleId());
        params.put("sdkVersion", getSdkVersion());
        params.put("deviceModel", getDeviceModel());
        params.put("osVersion", getOsVersion());
        params.put("detectionType", "liveness");
        params.put("platform", "Android");
        String extraData = new JSONObject(params).toString();
        LogUtil.log("extraData:" + extraData);
        return extraData;
    }

    private static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Returns the text null when AppHolder.context is unset, and a null reference when the package
     * lookup throws NameNotFoundException. Otherwise it returns the package name from PackageInfo.
     */
    private static synchronized String getBundleId() {
        Context context = AppHolder.context;
        if (context == null) {
            return "null";
        }

        PackageManager mPackageManager = context.getPackageManager();
        String bundleId = null;

        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(AppHolder.context.getPackageName(), 0);
            bundleId = mPackageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bundleId;
    }

    private static String getSdkVersion() {
        return AppHolder.sdkVersion;
    }
}
