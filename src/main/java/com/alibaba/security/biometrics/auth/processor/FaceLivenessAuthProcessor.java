/*
 * Handles face authentication that needs face detection only. It accepts BIO_FACE contexts whose
 * params set K_FACEDETECT_ONLY to true. It builds a liveness detector lazily with a fixed
 * configuration, caches it, and ignores every detector callback.
 */
package com.alibaba.security.biometrics.auth.processor;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.detector.DefaultLivenessDetector;
import com.alibaba.security.biometrics.face.FaceBaseProcessor;
import com.alibaba.security.biometrics.face.auth.util.FaceSupportChecker;
import com.alibaba.security.biometrics.liveness.face.DetectConfig;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

/**
 * face验证
 */
public class FaceLivenessAuthProcessor extends FaceBaseProcessor implements LivenessDetector.DetectListener {
    /**
     * 活体检测器
     */
    protected LivenessDetector livenessDetector;

    @Override
    protected boolean canProcess(AuthContext context) {
        // When K_FACEDETECT_ONLY is missing, getBoolean returns false, so the context is rejected.
        return context != null && context.getAuthParams() != null
                && context.getAuthType() == AuthContext.AuthType.BIO_FACE
                && context.getAuthParams().getBoolean("K_FACEDETECT_ONLY");
    }

    @Override
    protected LivenessDetector getLivenessDetector(AuthContext context) {
        // On unsupported devices null is returned and any cached detector is left alone.
        if (FaceSupportChecker.isSupported()) {
            if (livenessDetector == null) {
                DetectConfig detectConfig = new DetectConfig();
                detectConfig.setMinFaceSize(100);
                detectConfig.setTimeout(60000);
                livenessDetector = new DefaultLivenessDetector(detectConfig);
                livenessDetector.setDetectListener(FaceLivenessAuthProcessor.this);
                Bundle bundle = new Bundle();
                bundle.putFloat("validRegionTop", 0.15F);
                bundle.putFloat("validRegionBottom", 0.85F);
                // Init is tried a second time only if the first attempt returns false.
                boolean init = livenessDetector.init(context.getContext(), bundle);
                if (!init) {
                    init = livenessDetector.init(context.getContext(), bundle);
                }
                if (init) {
                    // Reset and the AIMLESS detect type are applied only to a newly built
                    // detector; a cached one is returned as it is.
                    livenessDetector.reset();
                    livenessDetector.changeDetectType(LivenessDetector.DetectType.AIMLESS);
                    return livenessDetector;
                } else {
                    // The field is cleared before throwing so the next call builds a new detector.
                    livenessDetector = null;
                    throw new RuntimeException("Unable to init FaceLivenessDetector");
                }
            } else {
                return livenessDetector;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onDetectStateChanged(int state, Bundle bundle) {
    }

    @Override
    public void onDetectFinished(int resultCode, Bundle args) {

    }

    @Override
    public void onDetectResult(int resultCode, Bundle args) {

    }
}
