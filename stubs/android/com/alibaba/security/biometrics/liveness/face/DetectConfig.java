// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// the settings of a liveness detector.
package com.alibaba.security.biometrics.liveness.face;

public class DetectConfig {
    private int minFaceSize;
    private int timeout;

    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
