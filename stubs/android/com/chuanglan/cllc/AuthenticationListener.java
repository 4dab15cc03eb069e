// Stand-in for the Chuanglan face-check SDK (com.chuanglan.cllc, not served), written for this project.
package com.chuanglan.cllc;

public interface AuthenticationListener {
    /** code is CLLCSDKManager.CODE_SUCCESS when the check passed; bizId names the check for the server. */
    void onResult(int code, String bizId, String message);
}
