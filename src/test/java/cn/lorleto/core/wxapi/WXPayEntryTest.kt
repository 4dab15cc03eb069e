package cn.lorleto.core.wxapi

import android.app.Activity
import android.os.Looper
import cn.lorleto.core.data.WeChatPrePayResponse
import cn.lorleto.core.login.WxPayEvent
import cn.lorleto.core.login.WxPayFailEvent
import cn.lorleto.core.manager.helper.WeChatPayHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXPayEntryTest {

    private val heard = mutableListOf<Any>()

    @Subscribe
    fun paid(event: WxPayEvent) { heard.add(event) }

    @Subscribe
    fun failed(event: WxPayFailEvent) { heard.add(event) }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun stop() = EventBus.getDefault().unregister(this)

    @Test
    fun weChatAnswersUnpaidAndTheOrderScreensHearIt() {
        val helper = WeChatPayHelper()
        helper.register()
        assertTrue(helper.isWeChatInstalled)
        helper.pay(WeChatPrePayResponse("wx1", "p1", "prepay-9", "Sign=WXPay", "n", "1700000000", "s"))
        val answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, answer.component!!.className)
        val entry: Activity = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WxPayFailEvent::class.java), heard.map { it.javaClass })
        assertTrue(entry.isFinishing)
    }
}
