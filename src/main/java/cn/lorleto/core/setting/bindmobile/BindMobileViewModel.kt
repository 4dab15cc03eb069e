/*
 * Runs the user API calls for the mobile binding flow and publishes their results as live data for
 * a view to observe. Each call subscribes an ApiSubscriber and hands the subscription to register.
 * changeMobile keeps the last response in bindCardResponse, and isMobileDifferent reads it later.
 * isMobileDifferent therefore returns false until a mobile change has succeeded.
 * verificationCodeLiveData is a SingleLiveEvent, while the other two are plain MutableLiveData.
 */
package cn.lorleto.core.setting.bindmobile

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.common.viewmodel.SingleLiveEvent
import cn.lorleto.core.data.BindCardResponse
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2

/**
 * 绑定手机号码viewModel
 *
 * 绑定手机号码的各种接口调用
 */
class BindMobileViewModel(application: Application): BaseViewModel(application) {

    /**
     * True when the confirm call succeeds and false on failure.
     */
    val selectMobileLiveData = MutableLiveData<Boolean>()
    val bindCardLiveData = MutableLiveData<BindCardResponse>()
    /**
     * Stays null until changeMobile succeeds, and it is null again if that success carries a null
     * response.
     */
    var bindCardResponse: BindCardResponse? = null
    val verificationCodeLiveData = SingleLiveEvent<Boolean>()

    /**
     * 绑定信息确认接口
     */
    fun bindCardSelectMobile() {
        // Sends the mobile number stored in UserManager2, not a caller-supplied one.
        val c = UserApi.bindCardSelectMobile(UserManager2.instance.mobile)
                .subscribeWith(object : ApiSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        selectMobileLiveData.value = true
                    }

                    override fun onFailure(e: Throwable) {
                        selectMobileLiveData.value = false
                    }
                })
        register(c)
    }

    /**
     * 获取短信验证码接口
     */
    fun getVerificationCode(mobile: String, type: String) {
        // If either argument is empty, the call fails at once with false and no request is sent.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(type)) {
            verificationCodeLiveData.value = false
            return
        }
        val c = UserApi.getVerificationCode(mobile, type)
                .subscribeWith(object : ApiSubscriber<Any>() {
                    // Success shows a toast only; the live data is set only on a blank number or
                    // a failure, with false.
                    override fun onSuccess(t: Any?) {
                        ToastUtils.showStringRes(R.string.verification_code_send)
                    }

                    override fun onFailure(e: Throwable) {
                        verificationCodeLiveData.value = false
                    }
                })
        register(c)
    }

    /**
     * 更换手机号接口
     */
    fun changeMobile(mobile: String, verificationCode: String) {
        val c = UserApi.changeMobile(mobile, verificationCode)
                .subscribeWith(object: ApiSubscriber<BindCardResponse>() {
                    // The order matters: the response is stored and UserManager2's mobile is
                    // updated before observers are notified, so they see the new number. Since
                    // there is no failure override, a failure never sets bindCardLiveData here.
                    override fun onSuccess(response: BindCardResponse?) {
                        bindCardResponse = response
                        UserManager2.instance.setMobile(mobile)
                        bindCardLiveData.value = bindCardResponse
                    }
                })
        register(c)
    }

    /**
     * 判断返回的手机号与 wyMobile 是否不同
     */
    fun isMobileDifferent(): Boolean {
        // For example, mobile "a" and wyMobile "b" give true. The result is false if either value
        // is empty, if the two are equal, or if there is no response.
        bindCardResponse?.let { response ->
            return !TextUtils.isEmpty(response.mobile)
                    && !TextUtils.isEmpty(response.wyMobile)
                    && !TextUtils.equals(response.mobile, response.wyMobile)
        }
        return false
    }
}
