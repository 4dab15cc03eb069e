/*
 * Checks the member's order-list tabs against orders seeded on the test server, opening each
 * kind's detail and acting on it. Each test resets the app, logs in, opens TradeOrderListActivity
 * on one page from a bare launcher, and follows the intents that clicks start. Each activity is
 * built with setup and its controller recorded, so destroy can tear them down in reverse order.
 * Here next reads the started intent at once, without waiting, so each click must start its
 * activity synchronously. confirm presses a button in the dialog fragment that asks before a
 * release, a receipt, a cancel or a revoke.
 */
package cn.lorleto.core.trade

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.mall.MallOrderDetailActivity
import cn.lorleto.core.trade.order.mall.MallRejectedDetailActivity
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity
import cn.lorleto.core.trade.order.membercard.MemberCardOrderDetailActivity
import cn.lorleto.core.trade.order.online.OnlineOrderDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The member's orders of each kind (seeded for 13900000100), their details and what they offer. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    /**
     * Holds the controllers in creation order, so destroy can tear the newest screen down first.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Reads the next intent without waiting. If nothing was started, it is null, and
        // intent.component throws.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // setup takes the activity to resumed and visible before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    /** The order list on a page, opened as the other screens open it. */
    private fun orderList(page: Int): TradeOrderListActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        // startWithPage chooses the tab the list opens on.
        TradeOrderListActivity.startWithPage(from, page)
        return next(from, TradeOrderListActivity::class.java)
    }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    /** The open dialog's button with this text. */
    private fun Activity.confirm(text: String) {
        // Waits until a dialog fragment is showing before looking for its button.
        TestServer.waitFor { (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
                .any { it is androidx.fragment.app.DialogFragment && it.dialog?.isShowing == true } }
        val dialog = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
                .filterIsInstance<androidx.fragment.app.DialogFragment>().first().dialog!!
        Screens.click(Screens.find(dialog.window!!.decorView, text)!!)
    }

    @Test
    fun reservationsShowAndAWaitingOneIsReleased() {
        TestServer.login("13900000100")
        // The online page holds the reservations.
        val list = orderList(TradeOrderListActivity.getOnlinePageId())
        TestServer.waitFor { list.shows("示例二号店") }
        list.click("示例二号店")
        val detail = next(list, OnlineOrderDetailActivity::class.java)
        // The detail has loaded once 8866 is shown.
        TestServer.waitFor { detail.shows("8866") }
        detail.click("释放预约")
        detail.confirm("确定")
        // After the confirmation, the reservation's detail shows it as cancelled.
        TestServer.waitFor { detail.shows("已取消") }
    }

    @Test
    fun onlyAWaitingReservationOffersRelease() {
        TestServer.login("13900000100")
        val list = orderList(TradeOrderListActivity.getOnlinePageId())
        TestServer.waitFor { list.shows("示例一号店") }
        list.click("示例一号店")
        val detail = next(list, OnlineOrderDetailActivity::class.java)
        TestServer.waitFor { detail.shows("已完成") }
        // Checked only after the completed state is shown, so the missing release button is not
        // read from a page still loading.
        assertFalse(detail.shows("释放预约"))
    }

    @Test
    fun mallOrderIsCancelledFromItsDetailAndAnotherReceivedFromTheList() {
        TestServer.login("13900000100")
        val list = orderList(TradeOrderListActivity.mallPageId)
        TestServer.waitFor { list.shows("鼠标垫") }
        // Scrolls the order RecyclerView by 300 pixels, so lower rows get laid out and become
        // visible to shows and click.
        list.findViewById<RecyclerView>(R.id.rv_mall_order).scrollBy(0, 300)
        TestServer.waitFor { list.shows("电竞耳机") }
        // Clicks the first visible 确认收货, found depth-first.
        list.click("确认收货")
        list.confirm("确定")
        TestServer.waitFor { list.shows("交易完成") }

        // Back at the top, the 鼠标垫 row is laid out and visible again.
        list.findViewById<RecyclerView>(R.id.rv_mall_order).scrollToPosition(0)
        TestServer.waitFor { list.shows("鼠标垫") }
        list.click("鼠标垫")
        val detail = next(list, MallOrderDetailActivity::class.java)
        // The unpaid mall order offers cancelling from its detail.
        TestServer.waitFor { detail.shows("待支付") && detail.shows("取消订单") }
        detail.click("取消订单")
        detail.confirm("确定")
        TestServer.waitFor { detail.shows("订单已取消") }
    }

    @Test
    fun memberCardPurchaseShowsItsDetail() {
        TestServer.login("13900000100")
        val list = orderList(TradeOrderListActivity.getMemberCardPageId())
        TestServer.waitFor { list.shows("新版鱼乐卡") }
        list.click("新版鱼乐卡")
        val detail = next(list, MemberCardOrderDetailActivity::class.java)
        // The detail shows the card's type and price.
        TestServer.waitFor { detail.shows("年卡") && detail.shows("¥299.00") }
    }

    @Test
    fun unpaidMealOrderIsCancelled() {
        TestServer.login("13900000100")
        val list = orderList(TradeOrderListActivity.mealPageId)
        // Both stores' meal orders are listed before one of them is opened.
        TestServer.waitFor { list.shows("示例二号店") && list.shows("示例一号店") }
        list.click("示例二号店")
        val detail = next(list, MealOrderDetailActivity::class.java)
        // The detail shows the ordered item and its quantity.
        TestServer.waitFor { detail.shows("蛋炒饭") && detail.shows("x1") }
        detail.click("取消订单")
        detail.confirm("确定")
        TestServer.waitFor { detail.shows("已取消") }
    }

    @Test
    fun afterSaleApplicationIsRevoked() {
        TestServer.login("13900000100")
        val list = orderList(TradeOrderListActivity.MALL_REJECTED_PAGE_ID)
        TestServer.waitFor { list.shows("仅退款") }
        // Clicks the first visible refund-only application.
        list.click("仅退款")
        val detail = next(list, MallRejectedDetailActivity::class.java)
        TestServer.waitFor { detail.shows("撤销申请") }
        detail.click("撤销申请")
        detail.confirm("确定")
        // A revoked application shows as closed.
        TestServer.waitFor { detail.shows("售后关闭") }
    }
}
