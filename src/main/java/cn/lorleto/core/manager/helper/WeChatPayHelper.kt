package cn.lorleto.core.manager.helper

import cn.lorleto.core.data.WeChatPrePayResponse
import com.app.uicomponent.AppContextHolder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Pays a prepaid order in WeChat. WeChat answers on WXPayEntryActivity, which posts WxPayEvent or
 * WxPayFailEvent.
 */
class WeChatPayHelper {

    private val api = WXAPIFactory.createWXAPI(AppContextHolder.getApplicationContext()!!, null)

    val isWeChatInstalled: Boolean
        get() = api.isWXAppInstalled

    fun register() {
        api.registerApp(null)
    }

    fun pay(response: WeChatPrePayResponse) {
        api.sendReq(PayReq().apply {
            appId = response.appId
            partnerId = response.partnerId
            prepayId = response.prepayId
            packageValue = response.packageValue
            nonceStr = response.nonceStr
            timeStamp = response.timeStamp
            sign = response.sign
        })
    }

    // Under the names the meal order uses (WeChatHelper).
    val isInstalled: Boolean
        get() = isWeChatInstalled

    fun sendPrePay(response: WeChatPrePayResponse) = pay(response)
}
