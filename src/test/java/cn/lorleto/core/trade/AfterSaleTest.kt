/*
 * Runs the mall after-sale screens under Robolectric, with @Config making every screen 1600dp
 * tall, for a seeded member whose orders the test server holds. Each test resets the app and opens
 * the order list, or the after-sale list, from a bare launcher activity. From there it walks
 * screen to screen with next, which waits for the started intent, checks its class, builds the
 * activity with setup and records its controller for teardown in reverse order. Text lookups and
 * clicks go through Screens, and dialog choices go through clickInDialog. submit is shared by the
 * apply flow and the modify flow, and it ends on the application's detail awaiting review.
 */
package cn.lorleto.core.trade

import android.app.Activity
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.mall.MallOrderDetailActivity
import cn.lorleto.core.trade.order.mall.MallRejectedApplyActivity
import cn.lorleto.core.trade.order.mall.MallRejectedDetailActivity
import cn.lorleto.core.trade.order.mall.MallRejectedListActivity
import cn.lorleto.core.trade.order.mall.MallRejectedSubmitActivity
import cn.lorleto.core.trade.order.mall.MallRejectedTransportEditActivity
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
import org.robolectric.annotation.Config

/** After-sale applications of the seeded member 13900000200: applied for, modified, goods sent back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class AfterSaleTest {

    /**
     * Holds the controllers in creation order. destroy walks the list backwards, so later screens
     * are torn down before the screens that launched them.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // A screen may be started only after a server answer, so this polls instead of reading the
        // intent at once.
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // setup takes the activity to resumed and visible, so its views can be searched.
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    /** A view with this text in the dialog fragment on top of the screen. */
    private fun FragmentActivity.clickInDialog(text: String) {
        // Waits until any dialog fragment is showing, then takes the last fragment added as the
        // one on top.
        TestServer.waitFor { supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
        Screens.click(Screens.find(dialog.window!!.decorView, text)!!)
    }

    private fun orderList(page: Int): TradeOrderListActivity {
        // Every list here is opened logged in as the seeded member.
        TestServer.login("13900000200")
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        // startWithPage chooses the tab the list opens on, and the list is then built from the
        // intent it started.
        TradeOrderListActivity.startWithPage(from, page)
        return next(from, TradeOrderListActivity::class.java)
    }

    /** Chooses a reason and sends the application: its detail opens, waiting for review. */
    private fun submit(submit: MallRejectedSubmitActivity) {
        TestServer.waitFor { submit.shows("请选择售后原因") }
        submit.click("请选择售后原因")
        submit.clickInDialog("质量问题")
        // The reason is chosen first, then confirmed in the same dialog.
        submit.clickInDialog("确定")
        submit.click("提交")
        val detail = next(submit, MallRejectedDetailActivity::class.java)
        // A new or modified application shows as awaiting review and offers revoking.
        TestServer.waitFor { detail.shows("待审核") && detail.shows("撤销申请") }
    }

    @Test
    fun completedOrderGoodsAreReturned() {
        val list = orderList(TradeOrderListActivity.mallPageId)
        TestServer.waitFor { list.shows("机械键盘") }
        list.click("机械键盘")
        val order = next(list, MallOrderDetailActivity::class.java)
        TestServer.waitFor { order.shows("申请售后") }
        order.click("申请售后")
        val apply = next(order, MallRejectedApplyActivity::class.java)
        // Waits until the apply page reports that one unit of the goods can be applied for.
        TestServer.waitFor { apply.shows("可申请1件") }
        // Ticks the goods' checkbox, so 下一步 carries that goods to the submit page.
        apply.findViewById<android.view.View>(R.id.ct_car_goods).performClick()
        apply.click("下一步")
        val submit = next(apply, MallRejectedSubmitActivity::class.java)
        // The submit page shows the application type and the goods' ¥199.
        TestServer.waitFor { submit.shows("退货退款") && submit.shows("¥199") }
        submit(submit)
    }

    @Test
    fun anOrdersAfterSalesAreItsOwn() {
        TestServer.login("13900000200")
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        // Opens the after-sale list for one order, identified by 302, rather than for every order.
        MallRejectedListActivity.start(from, 302)
        val list = next(from, MallRejectedListActivity::class.java)
        TestServer.waitFor { list.shows("电竞耳机") }
        // Checked only after 电竞耳机 appears, so 鼠标垫's absence is not read from a list still loading.
        assertFalse(list.shows("鼠标垫"))
    }

    @Test
    fun refusedApplicationIsModifiedAndSentAgain() {
        val list = orderList(TradeOrderListActivity.MALL_REJECTED_PAGE_ID)
        TestServer.waitFor { list.shows("鼠标垫") }
        list.click("鼠标垫")
        val detail = next(list, MallRejectedDetailActivity::class.java)
        // Waits until the refused application offers modifying.
        TestServer.waitFor { detail.shows("修改申请") }
        detail.click("修改申请")
        submit(next(detail, MallRejectedSubmitActivity::class.java))
    }

    @Test
    fun approvedReturnGetsItsWaybill() {
        val list = orderList(TradeOrderListActivity.MALL_REJECTED_PAGE_ID)
        TestServer.waitFor { list.shows("电竞耳机") }
        list.click("电竞耳机")
        val detail = next(list, MallRejectedDetailActivity::class.java)
        TestServer.waitFor { detail.shows("填写快递单号") }
        detail.click("填写快递单号")
        val edit = next(detail, MallRejectedTransportEditActivity::class.java)
        edit.click("请选择快递公司")
        edit.clickInDialog("顺丰快递")
        edit.clickInDialog("确定")
        // Writes the waybill number straight into the field, without key events.
        edit.findViewById<EditText>(R.id.et_transport_sn).setText("SF1234567890")
        edit.click("提交")
        // The edit page finishes once the server accepts the waybill.
        TestServer.waitFor { edit.isFinishing }
        // The detail started the edit page for a result. Handing back RESULT_OK makes it reload,
        // and it then shows the return in progress.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        TestServer.waitFor { detail.shows("退货中") }
    }
}
