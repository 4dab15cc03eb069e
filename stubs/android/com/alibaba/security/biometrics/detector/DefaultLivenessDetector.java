// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// the detector needs the SDK's native models, which are not here: it never initializes.
package com.alibaba.security.biometrics.detector;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.security.biometrics.liveness.face.DetectConfig;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

public class DefaultLivenessDetector implements LivenessDetector {
    private final DetectConfig config;
    private DetectListener listener;

    public DefaultLivenessDetector(DetectConfig config) {
        this.config = config;
    }

    @Override
    public void setDetectListener(DetectListener listener) {
        this.listener = listener;
    }

    /** Not available: always false. */
    @Override
    public boolean init(Context context, Bundle bundle) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void changeDetectType(DetectType type) {
    }
}
