/*
 * Hosts an authentication flow in its own Activity and sends the outcome back to the processor
 * that launched it. onCreate records the screen size in the shared FaceContext singleton, reads
 * the broadcast action from the launch intent, and takes the AuthContext stored under this class's
 * name. It also starts the background thread used for sending. sendResponse turns a numeric
 * outcome plus FaceContext state into a result bundle and a stat record, then calls
 * broadcastResult. broadcastResult posts an intent with that action on the background thread, and
 * the receiver registered on the same action turns it into callbacks. onCreate must run first,
 * because the handler only exists after it.
 */
package com.alibaba.security.biometrics.auth.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.broadcast.LocalBroadcastHelper;
import com.alibaba.security.biometrics.face.auth.FaceContext;
import com.alibaba.security.biometrics.face.auth.stat.StatReporter;
import com.alibaba.security.biometrics.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 加载响应activity
 */
public class AuthActivity extends Activity implements AuthResponder {

    /**
     * 处理器的结果广播action
     */
    protected String processorName;

    /**
     * 透传的认证请求内容
     */
    protected AuthContext authContext;
    /**
     * 后台处理线程
     */
    protected HandlerThread handlerThread;
    /**
     * 后台线程的handler
     */
    protected Handler handler;

    /**
     * 本地广播
     */
    protected LocalBroadcastHelper localBroadcaster;

    /**
     * 获取认证传参的bundle，可能为null
     *
     * @return 认证传参的bundle
     */
    protected Bundle getAuthParams() {
        // Null when no AuthContext was stored for this activity's class name before launch.
        return authContext != null ? authContext.getAuthParams() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel width and height of the default display are written into the FaceContext singleton
        // so other face code can read them.
        Display defaultDisplay = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        FaceContext.getInstance().setScreenWidth(defaultDisplay.getWidth());
        FaceContext.getInstance().setScreenHeight(defaultDisplay.getHeight());
        // Hardware volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Stays null when the intent has no extras; this value becomes the action of the
            // result broadcast.
            processorName = getIntent().getExtras().getString("K_PROCESSOR_NAME");
        }
        // The entry is removed, so each stored context is handed out only once; a second instance
        // of the same class gets null, and broadcastResult then sends nothing.
        authContext = AuthActivityProcessor.removeAuthContext(this.getClass().getName());
        handlerThread = new HandlerThread("AuthActivity");
        handlerThread.start();
        // Result broadcasts are posted to this handler, so it must exist before sendResponse is
        // called.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void sendResponse(int callbackType) {
        try {
            Bundle resultBundle = new Bundle();
            if (FaceContext.getInstance().getResultExtras() != null) {
                // Extras are copied here and again after the result keys, so an extras key with
                // the same name as a key set below replaces it.
                resultBundle.putAll(FaceContext.getInstance().getResultExtras());
            }
            if (callbackType == 0) {
                resultBundle.putInt("K_CALLBACK_TYPE", 1);

                Bundle recordData = new Bundle();
                recordData.putInt("succ", 1);
                recordData.putInt("reason", callbackType);
                recordData.putInt("retry_tt", FaceContext.getInstance().getRetryTimes());
                StatReporter.getInstance()
                        .record("10031", recordData);
            } else {
                resultBundle.putInt("K_CALLBACK_TYPE", 2);
                resultBundle.putInt("K_CALLBACK_ERRORCODE", callbackType);

                Bundle recordData = new Bundle();
                recordData.putInt("succ", 0);
                recordData.putInt("reason", callbackType);
                recordData.putInt("retry_tt", FaceContext.getInstance().getRetryTimes());
                StatReporter.getInstance()
                        .record("10031", recordData);
            }

            // One timestamp is shared so the liveness and action results carry the same end time.
            long currentTime = System.currentTimeMillis();
            // Without a liveness result the bundle has no K_RESULT_DATA or retry count, and the
            // action result is not updated either.
            if (FaceContext.getInstance().getLivenessResult() != null) {
                FaceContext.getInstance().getLivenessResult().setEt(currentTime);
                FaceContext.getInstance().getLivenessResult().setR(callbackType);
                FaceContext.getInstance().getLivenessResult().setRt(FaceContext.getInstance().getRetryTimes());
                if (FaceContext.getInstance().getActionResult() != null) {
                    FaceContext.getInstance().getActionResult().setEt(currentTime);
                    FaceContext.getInstance().getActionResult().setR(callbackType);
                }
                resultBundle.putSerializable("K_RESULT_DATA",
                        FaceContext.getInstance().getLivenessResult());
                // 增加重试次数
                resultBundle.putInt("K_RESULT_RETRYTIMES", FaceContext.getInstance().getRetryTimes());
            } else {
                LogUtil.e("sendResponse FaceContext.i().getLivenessResult() is null");
            }
            if (FaceContext.getInstance().getResultExtras() != null) {
                resultBundle.putAll(FaceContext.getInstance().getResultExtras());
            }

            // The flow is marked with state 7 before the result goes out.
            FaceContext.getInstance().getFlowState().setState(7);

            // Returns right away; the intent is sent later on the background thread.
            broadcastResult(resultBundle);

        } catch (Throwable e) {
            // Failures are recorded and logged but not rethrown, so the caller may get no result.
            StatReporter.getInstance().recordError(e);
            LogUtil.e("sendResponse error" + e.getMessage());
        } finally {
            // Only errors close the activity here; on success it stays open.
            if (callbackType != 0) {
                finish();
            }
        }
    }

    /**
     * 通过广播返回结果，通知调用方
     */
    public void broadcastResult(final Bundle resultBundle) {
        // Without an auth context nothing is posted, so the launching processor gets no callback.
        if (authContext == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // processorName is the action the launching processor registered its receiver
                    // for; a null name still builds an intent, but one with no action.
                    Intent intent = new Intent(processorName);
                    if (resultBundle != null) {
                        intent.putExtra("K_CALLBACK_RESULTDATA", resultBundle);
                    }
                    if (localBroadcaster == null) {
                        // Created lazily and only ever touched on the background thread.
                        localBroadcaster = LocalBroadcastHelper.getInstance(getApplicationContext());
                    }

                    // 本地广播发送失败时改用全局广播
                    if (!localBroadcaster.sendBroadcast(intent)) {
                        // The fallback global broadcast is limited to the auth context's own
                        // package.
                        intent.setPackage(authContext.getContext().getPackageName());
                        authContext.getContext().sendBroadcast(intent);
                    }
                } catch (Throwable throwable) {
                    StatReporter.getInstance().recordError(throwable);
                    LogUtil.e("sendResponse:" + throwable.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handlerThread != null) {
            // Lets an already queued result broadcast run before the thread ends.
            handlerThread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the analytics helper for tracking.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
