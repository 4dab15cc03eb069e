package cn.lorleto.core.manager.helper

import android.content.Context
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.webview.CustomFullScreenWebViewActivity
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.message.MessageUpdateEvent
import cn.lorleto.core.manager.UserManager2
import com.app.uicomponent.AppContextHolder
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import org.greenrobot.eventbus.EventBus

/**
 * Starts the SDKs that may run only after the user accepted the privacy terms.
 */
class ManagerHelper private constructor() {

    private var initialized = false

    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        // No report server is set: the analytics events stay on the device.
        SensorsDataAPI.startWithConfigOptions(context, SAConfigOptions(""))
        PushAgent.getInstance(context).setNotificationClickHandler(PushClickHandler())
        bindDeviceToken()
    }

    /**
     * Registers this device for push and binds its token to the member on the server, once logged in; the
     * token is kept for the unbind at logout.
     */
    fun bindDeviceToken() {
        PushAgent.getInstance(AppContextHolder.getApplicationContext()!!).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                if (!UserManager2.lazyInstance.isLoggedIn()) return
                UserApi.updateDeviceToken(deviceToken, "ANDROID", true).subscribeWith(object : ApiSubscriber<Any>(false) {
                    override fun onSuccess(t: Any?) = SpHelper.instance.setDeviceToken(deviceToken)
                })
            }

            override fun onFailure(code: String?, message: String?) {}
        })
    }

    /** An opened push: its link opens in the app, and the message badge counts again. */
    private class PushClickHandler : UmengNotificationClickHandler() {
        override fun openUrl(context: Context, msg: UMessage) {
            CustomFullScreenWebViewActivity.startInNewTask(context, msg.url)
            EventBus.getDefault().post(MessageUpdateEvent(true))
        }
    }

    companion object {
        val helper: ManagerHelper by lazy { ManagerHelper() }
    }
}
