// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// the SDK's statistics, which go nowhere here.
package com.alibaba.security.biometrics.face.auth.stat;

import android.os.Bundle;

public final class StatReporter {
    private static final StatReporter INSTANCE = new StatReporter();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public void record(String code, Bundle data) {
    }

    public void recordError(Throwable error) {
    }
}
