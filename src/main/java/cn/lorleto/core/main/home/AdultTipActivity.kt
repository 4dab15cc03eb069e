/*
 * Shows a notice screen that the back key cannot close, with a link to the member agreement page
 * and a logout button. Logout reports the SET_SIGNOUT event, starts a request that unbinds the
 * stored device token, and then posts LogoutEvent on the default EventBus for other components to
 * act on.
 */
package cn.lorleto.core.main.home

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.data.event.LogoutEvent
import org.greenrobot.eventbus.EventBus

class AdultTipActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_adult_tip
    }

    override fun initView() {
        initTitleBar("星舟会员公告", false)
        findViewById<TextView>(R.id.txv_tip_member_content).setOnClickListener {
            AppLinkRouter.openWebPage(
                this,
                "http://static.example/agreement/memberxy.html",
                null,
                false
            )

        }
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "SET_SIGNOUT")
            unbindDeviceToken()
            EventBus.getDefault().post(LogoutEvent())

        }
    }


    override fun initData() {

    }

    private fun unbindDeviceToken() {
        val deviceToken = SpHelper.SharedPrefs.getInstance().getDeviceToken()
        // Nothing is sent when no token is stored. Otherwise the request sends platform "ANDROID",
        // the response is ignored, and the subscription is passed to register.
        if (!TextUtils.isEmpty(deviceToken)) {
            val disposable =
                UserApi.updateDeviceToken(deviceToken, "ANDROID", false)
                    .subscribeWith(object : ApiSubscriber<Any>(false) {
                        override fun onSuccess(t: Any?) {

                        }
                    })
            register(disposable)
        }
    }


    companion object {
        fun start(context: Context?) {
            // A null context is ignored silently instead of throwing.
            if (null == context) {
                return
            }
            val starter = Intent(context, AdultTipActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * 禁止后退键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes KEYCODE_BACK, so the back key does not close the screen; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
