/*
 * The page WeChat opens with a payment result. It hands the Intent to the WeChat API, which calls
 * onResp, and then closes. Only pay responses are relayed: ERR_OK becomes WxPayEvent and any other
 * code becomes WxPayFailEvent.
 */
package cn.lorleto.core.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.lorleto.core.login.WxPayEvent
import cn.lorleto.core.login.WxPayFailEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/** WeChat's answer to a payment: the order screens hear it as WxPayEvent (paid) or WxPayFailEvent. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, null)
        // An Intent the API cannot handle closes the page at once.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The page can be reused, so a new Intent is handled the same way.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(if (resp.errCode == BaseResp.ErrCode.ERR_OK) WxPayEvent() else WxPayFailEvent())
        }
        // Every response closes the page, whether it is a payment or not.
        finish()
    }
}
