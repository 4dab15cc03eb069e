package com.alibaba.security.biometrics.auth.processor;

/**
 * A screen that answers an auth request: 0 is success, any other value an error code.
 */
public interface AuthResponder {
    void sendResponse(int callbackType);
}
