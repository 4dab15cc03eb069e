// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// a face liveness detector.
package com.alibaba.security.biometrics.liveness.face;

import android.content.Context;
import android.os.Bundle;

public interface LivenessDetector {
    enum DetectType { AIMLESS }

    interface DetectListener {
        void onDetectStateChanged(int state, Bundle bundle);

        void onDetectFinished(int resultCode, Bundle bundle);

        void onDetectResult(int resultCode, Bundle bundle);
    }

    void setDetectListener(DetectListener listener);

    boolean init(Context context, Bundle bundle);

    void reset();

    void changeDetectType(DetectType type);
}
