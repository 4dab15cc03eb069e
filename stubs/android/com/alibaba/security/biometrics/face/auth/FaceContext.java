// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// the state of the current face auth.
package com.alibaba.security.biometrics.face.auth;

import android.os.Bundle;

import java.io.Serializable;

public final class FaceContext {
    /** The result of a liveness check, handed back to the caller. */
    public static class LivenessResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private long et;
        private int r;
        private int rt;

        public void setEt(long et) {
            this.et = et;
        }

        public void setR(int r) {
            this.r = r;
        }

        public void setRt(int rt) {
            this.rt = rt;
        }
    }

    /** The result of one action of a check. */
    public static class ActionResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private long et;
        private int r;

        public void setEt(long et) {
            this.et = et;
        }

        public void setR(int r) {
            this.r = r;
        }
    }

    public static class FlowState {
        private int state;

        public void setState(int state) {
            this.state = state;
        }
    }

    private static final FaceContext INSTANCE = new FaceContext();

    private int screenWidth;
    private int screenHeight;
    private int retryTimes;
    private Bundle resultExtras;
    private LivenessResult livenessResult;
    private ActionResult actionResult;
    private final FlowState flowState = new FlowState();

    public static FaceContext getInstance() {
        return INSTANCE;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Bundle getResultExtras() {
        return resultExtras;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    /** Null: no check ran. */
    public LivenessResult getLivenessResult() {
        return livenessResult;
    }

    public ActionResult getActionResult() {
        return actionResult;
    }

    public FlowState getFlowState() {
        return flowState;
    }
}
