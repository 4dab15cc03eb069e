// Stand-in for the Alibaba real-person face SDK (com.alibaba.security.biometrics, not served), written for this project:
// a processor holds the auth request it runs.
package com.alibaba.security.biometrics;

import android.content.Context;

public abstract class BaseAuthProcessor {
    protected AuthContext authContext;

    public Context getContext() {
        return authContext == null ? null : authContext.getContext();
    }

    protected abstract boolean startAuthActivity(AuthContext context);
}
