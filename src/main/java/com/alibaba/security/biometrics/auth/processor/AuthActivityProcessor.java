/*
 * Runs authentication in a separate Activity and receives the result as a broadcast.
 * startAuthActivity registers a receiver for this instance's action name and stores the
 * AuthContext in a static map keyed by the activity class name. It then starts the activity with
 * the action as an extra. The activity removes its context from the map and broadcasts its result
 * with that action. The receiver dispatches type 1, 2 or 3 to the auth callback and unregisters
 * itself on 1 or 2. The map is shared across all instances and holds one entry per class name, so
 * a second launch of the same class replaces a context that was not yet claimed.
 */
package com.alibaba.security.biometrics.auth.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.BaseAuthProcessor;
import com.alibaba.security.biometrics.broadcast.LocalBroadcastHelper;
import com.alibaba.security.biometrics.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

/**
 * 使用独立Activity加载认证的处理器
 */
public class AuthActivityProcessor extends BaseAuthProcessor {

    /**
     * 用于接收返回结果
     */
    protected AuthBroadCastReceiver receiver;
    /**
     * 执行器action
     */
    protected String actionName;
    /**
     * 执行activity的类名
     */
    protected String activityClassName;
    /**
     * Created on the first put and never cleared; entries leave only through removeAuthContext.
     */
    protected static ConcurrentHashMap<String, AuthContext> authContextMap;

    {
        // Each instance gets its own action, made of the class name plus the creation time in
        // milliseconds, and both the receiver filter and the launch extra use it.
        actionName = this.getClass().getName() + "." + System.currentTimeMillis();
    }

    /**
     * 用于加载Activity使用的context，通过classname取出
     *
     * @param className 触发认证的Activity的classname
     * @return 返回存储的AuthContext
     */
    public static AuthContext removeAuthContext(String className) {
        if (authContextMap != null) {
            // Removing the entry means a context is returned at most once per put.
            AuthContext ctx = authContextMap.remove(className);
            LogUtil.d("removeAuthContext return remove,ctx=" + ctx);
            return ctx;
        } else {
            LogUtil.d("removeAuthContext authContextMap is null");
            return null;
        }
    }

    /**
     * 用于存储加载Activity使用的context
     *
     * @param className Activity的classname
     * @param context   触发认证的authContext
     */
    public static void putAuthContext(String className, AuthContext context) {
        LogUtil.d("putAuthContext key=" + className);
        if (authContextMap == null) {
            authContextMap = new ConcurrentHashMap<String, AuthContext>();
        }
        // Replaces any context still stored under the same class name.
        authContextMap.put(className, context);
    }

    /**
     * 接收认证结果广播并回调
     */
    public class AuthBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Dereferences the outer authContext, so it must be set; intents without a result
            // bundle are ignored.
            if (authContext.getAuthCallback() != null && intent.hasExtra("K_CALLBACK_RESULTDATA")) {
                Bundle callbackBundle = intent.getBundleExtra("K_CALLBACK_RESULTDATA");
                // A missing type counts as 1, which is success.
                int callbackType = callbackBundle.getInt("K_CALLBACK_TYPE", 1);
                if (callbackType == 1 || callbackType == 2) {
                    // Terminal results unregister before the callback runs; type 3 messages keep
                    // the receiver registered for further intents.
                    releaseReceiver(context, this);
                }
                if (callbackType == 1) {
                    authContext.getAuthCallback().onSuccess(getContext(), callbackBundle);
                } else if (callbackType == 2) {
                    // A missing error code is reported as -1.
                    int errorCode = callbackBundle.getInt("K_CALLBACK_ERRORCODE", -1);
                    authContext.getAuthCallback().onError(getContext(), errorCode, callbackBundle);
                } else if (callbackType == 3) {
                    String message = callbackBundle.getString("K_CALLBACK_MESSAGE", null);
                    authContext.getAuthCallback().onMessage(getContext(), message, callbackBundle);
                }
            }
        }

        @Override
        @SneakyThrows
        protected void finalize() {
            // Unregisters when the receiver is collected, as a fallback in case no terminal result
            // ever arrived; @SneakyThrows lets the Throwable from super.finalize pass without a
            // throws clause.
            if (authContext != null && authContext.getContext() != null) {
                LocalBroadcastHelper.getInstance(authContext.getContext().getApplicationContext())
                        .unregisterReceiver(this);
            }
            super.finalize();
        }
    }

    private void releaseReceiver(Context context, AuthBroadCastReceiver target) {
        LocalBroadcastHelper.getInstance(context.getApplicationContext()).unregisterReceiver(target);
        // The field is cleared only if it still holds this receiver, so a newer receiver is not
        // dropped.
        if (receiver == target) {
            receiver = null;
        }
    }

    @Override
    protected boolean startAuthActivity(AuthContext context) {
        // Registered when absent; later launches reuse the same receiver and action until a
        // success or error result releases it.
        if (receiver == null) {
            receiver = new AuthBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter(actionName);
            LocalBroadcastHelper.getInstance(context.getContext().getApplicationContext())
                    .registerReceiver(receiver, intentFilter);
        }
        context.setActualProcessor(this);
        Intent intent = new Intent();
        intent.setClassName(context.getContext(), activityClassName);
        // Needed because the context that starts the activity may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("K_PROCESSOR_NAME", actionName);
        // Stored before the start so the activity's onCreate finds the context.
        AuthActivityProcessor.putAuthContext(activityClassName, context);
        getContext().startActivity(intent);
        return true;
    }
}
