/*
 * Collects flags, timeouts, license file location and version, error codes and service endpoints
 * as compile-time constants.
 */
package liveness;

public class LivenessConstants {
    /**
     * Being static final and initialized with a literal, this flag is inlined into callers, so
     * flipping it only takes effect in code that is recompiled.
     */
    public static final boolean DEBUG_ENABLED = true;
    public static final int REQUEST_TIMEOUT = 5000;
    /**
     * The load timeout is one more than the request timeout, and both are inlined wherever they
     * are used.
     */
    public static final int LOAD_TIMEOUT = 5001;

    public static final String LICENSE_DIR = "liveness_license";
    /**
     * Resolved together with LICENSE_DIR, this names the license file inside that directory.
     */
    public static final String LICENSE_FILE_NAME = "LinkfaceID.lic";

    public static final int LICENSE_VERSION = 5;

    /**
     * The first three codes are consecutive negative numbers, and the last six run from 1002 to
     * 1007 in steps of one.
     */
    public static final int ERROR_CODE_1 = -2044447951;
    public static final int ERROR_CODE_2 = -2044447950;
    public static final int ERROR_CODE_3 = -2044447949;
    public static final int ERROR_CODE_4 = 1002;
    public static final int ERROR_CODE_5 = 1003;
    public static final int ERROR_CODE_6 = 1004;
    public static final int ERROR_CODE_7 = 1005;
    public static final int ERROR_CODE_8 = 1006;
    public static final int ERROR_CODE_9 = 1007;

    /** 状态查询接口 */
    public static final String CHECK_STATUS_URL = "https://api.vendor.example/data/faceSDK/checkStatus";
    public static final String REAL_NAME_URL = "https://api.vendor.example/open/wool/rxzh";
    public static final String HACK_DETECT_URL = "http://api.vendor.example/open/wool/hack-detect";

}
