// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// the base of the face auth processors.
package com.alibaba.security.biometrics.face;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

public abstract class FaceBaseProcessor {
    protected abstract boolean canProcess(AuthContext context);

    protected abstract LivenessDetector getLivenessDetector(AuthContext context);
}
