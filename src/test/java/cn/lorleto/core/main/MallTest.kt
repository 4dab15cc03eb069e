package cn.lorleto.core.main

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.main.mall.MallCarListActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.mall.MallOrderDetailActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The mall: goods, cart, buying and paying. */
@RunWith(RobolectricTestRunner::class)
class MallTest {

    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    private fun host(): Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { started.add(it) }.get()

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    /** A view with this text in the sheet or dialog shown last. */
    private fun clickInDialog(text: String) {
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        Screens.click(Screens.find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!)
    }

    @Test
    fun goodsOfAnOrderGoIntoTheCart() {
        TestServer.login("13900000200")
        val from = host()
        TradeOrderListActivity.startWithPage(from, TradeOrderListActivity.mallPageId)
        val list = next(from, TradeOrderListActivity::class.java)
        TestServer.waitFor { list.shows("机械键盘") }
        list.click("机械键盘")
        val order = next(list, MallOrderDetailActivity::class.java)
        TestServer.waitFor { order.shows("机械键盘") }
        order.click("机械键盘")
        val goods = next(order, MallGoodsDetailActivity::class.java)
        TestServer.waitFor { goods.shows("¥199") }
        goods.click("加入购物车")
        clickInDialog("加入购物车")
        TestServer.waitFor { goods.findViewById<TextView>(R.id.txv_car_badge).text.isNotEmpty() }
        goods.findViewById<android.view.View>(R.id.layout_goods_car).performClick()
        val cart = next(goods, MallCarListActivity::class.java)
        TestServer.waitFor { cart.shows("机械键盘") }
    }
}
