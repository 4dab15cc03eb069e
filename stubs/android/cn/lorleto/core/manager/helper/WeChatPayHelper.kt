// Stand-in for the app's WeChat pay helper over WeChat's pay SDK (not part of this build), written for
// this project: WeChat is a billing service that cannot be had here. The WeChat app is looked for as the
// SDK would; without it the screens show their "no WeChat" path, and a request handed on ends unpaid.
package cn.lorleto.core.manager.helper

import cn.lorleto.core.data.WeChatPrePayResponse
import cn.lorleto.core.login.WxPayFailEvent
import com.app.uicomponent.AppContextHolder
import org.greenrobot.eventbus.EventBus

class WeChatPayHelper {
    var isWeChatInstalled = false
        private set

    fun register() {
        isWeChatInstalled = AppContextHolder.getApplicationContext()?.packageManager
            ?.getLaunchIntentForPackage("com.tencent.mm") != null
    }

    fun pay(request: WeChatPrePayResponse) {
        EventBus.getDefault().post(WxPayFailEvent())
    }
}
