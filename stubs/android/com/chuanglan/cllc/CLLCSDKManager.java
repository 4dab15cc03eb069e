// Stand-in for the Chuanglan face-check SDK (com.chuanglan.cllc, not served), written for this project:
// the service is not available here, so no check ever starts or passes.
package com.chuanglan.cllc;

import android.content.Context;

public final class CLLCSDKManager {
    /** The code the SDK gives when init succeeded. */
    public static final int CODE_SUCCESS = 1000;
    /** The code of this stand-in: the service is not available. */
    public static final int CODE_NOT_AVAILABLE = 1001;

    private static final CLLCSDKManager INSTANCE = new CLLCSDKManager();

    private CLLCSDKManager() {}

    public static CLLCSDKManager getInstance() {
        return INSTANCE;
    }

    /** Answers at once that the service is not available. */
    public void init(Context context, String appId, String appKey, InitListener listener) {
        listener.getInitStatus(CODE_NOT_AVAILABLE, "实人认证服务不可用");
    }

    /** Answers at once that the check did not take place: no bizId. */
    public void startAuthentication(Context context, String name, String idCardNo, AuthenticationListener listener) {
        listener.onResult(CODE_NOT_AVAILABLE, null, "实人认证服务不可用");
    }
}
