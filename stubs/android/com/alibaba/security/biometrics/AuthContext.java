// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// what the app's auth processors read of an auth request.
package com.alibaba.security.biometrics;

import android.content.Context;
import android.os.Bundle;

public class AuthContext {
    public enum AuthType { BIO_FACE }

    /** The caller's callback for the result of an auth. */
    public interface AuthCallback {
        void onSuccess(Context context, Bundle bundle);

        void onError(Context context, int errorCode, Bundle bundle);

        void onMessage(Context context, String message, Bundle bundle);
    }

    private final Context context;
    private final AuthType authType;
    private final Bundle authParams;
    private final AuthCallback authCallback;
    private BaseAuthProcessor actualProcessor;

    public AuthContext(Context context, AuthType authType, Bundle authParams, AuthCallback authCallback) {
        this.context = context;
        this.authType = authType;
        this.authParams = authParams;
        this.authCallback = authCallback;
    }

    public Context getContext() {
        return context;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public Bundle getAuthParams() {
        return authParams;
    }

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    public void setActualProcessor(BaseAuthProcessor processor) {
        this.actualProcessor = processor;
    }
}
