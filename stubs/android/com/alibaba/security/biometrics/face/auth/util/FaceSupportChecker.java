// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// face detection is not supported here.
package com.alibaba.security.biometrics.face.auth.util;

public final class FaceSupportChecker {
    private FaceSupportChecker() {}

    public static boolean isSupported() {
        return false;
    }
}
