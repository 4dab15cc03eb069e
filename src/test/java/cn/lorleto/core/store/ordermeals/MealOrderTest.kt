/*
 * Runs the meal-ordering screens end to end under Robolectric against TestServer. Each test resets
 * the app, logs in a member, and then opens activities one after another. Each activity is built
 * from the intent that the previous one started. open and next record every ActivityController in
 * started so that destroy can tear them down, and find, shows, click and add locate views by their
 * exact visible text. order and status call UserApi directly to make or inspect orders without
 * going through the screens, and waitFor polls until answers that arrive asynchronously are there.
 * Results passed between activities are handed back explicitly through receiveResult, or by
 * building the pay-result activity.
 */
package cn.lorleto.core.store.ordermeals

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.store.detail.StoreInfoActivity
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity
import cn.lorleto.core.trade.order.meal.MealPayWaitActivity
import cn.lorleto.core.trade.order.meal.MealSelectPayTypeActivity
import cn.lorleto.core.wxapi.WXPayEntryActivity
import cn.lorleto.stubserver.Balances
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicReference

/** Ordering meals at a store: its menu and cart, confirming with a coupon, paying, and the order's detail. */
@RunWith(RobolectricTestRunner::class)
class MealOrderTest {

    /**
     * Holds the controllers in the order their activities were created. destroy walks the list
     * backwards, so the newest screen is paused, stopped and destroyed before the screens that
     * launched it; confirmedOrderLeftUnpaidWaitsForItsPayment relies on the last entry being the
     * newest screen.
     */
    private val started = ArrayList<ActivityController<out Activity>>()
    /**
     * menu passes this store to StoreInfoActivity.launch. Its code S0001 is also the store that
     * order and aFullCartTakesNoMore use in their direct UserApi calls.
     */
    private val store = Store("", "示例一号店", "示例市示例区一号路 1 号", null, "S0001", "", "", 0, 0, null, 1)

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Builds an 11-digit number: 135 followed by 10_000_000 plus up to 89_999_999, which gives
     * eight digits from 10000000 to 99999998. For example, a random draw of 0.5 gives 10_000_000 +
     * 44_999_999, so the result is 13554999999.
     */
    private fun newMobile() = "135" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): T {
        // A plain Activity serves as the launcher, so static start helpers that need a calling
        // activity can run. The start lambda must start exactly cls, which next then checks and
        // builds.
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        start(from)
        return next(from, cls)
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // A screen may be started only after a network answer, so this polls until the launcher
        // has queued an intent instead of reading it at once.
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails the test when the screen started is not the expected class.
        assertEquals(cls.name, intent.component!!.className)
        // setup takes the new activity through create, start, resume and visible, so its views
        // exist and have been laid out before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    /**
     * Depth-first search that returns the first visible TextView (Buttons included) whose whole
     * text equals text. Partial matches are skipped, as are views that are hidden themselves or
     * sit under a hidden parent. Children are tried in layout order.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && text.contentEquals(this.text) && isShown -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    private fun Activity.shows(text: String) = window.decorView.find(text) != null

    /**
     * Throws a NullPointerException when no visible view carries the text, so callers first wait
     * with shows whenever the text comes from the server.
     */
    private fun Activity.click(text: String) = Screens.click(window.decorView.find(text)!!)

    /** The "+" of the goods or cart line named name. */
    private fun Activity.add(name: String) {
        TestServer.waitFor { shows(name) }
        var row: View = window.decorView.find(name)!!
        // Climbs from the name's label to the first ancestor whose subtree holds an addbutton,
        // which is that line's row. The name must therefore sit in a row that has its own +
        // button.
        while (row.findViewById<View>(R.id.addbutton) == null) row = row.parent as View
        row.findViewById<View>(R.id.addbutton).performClick()
    }

    /** The store's menu, opened from its detail. */
    private fun menu(): OrderMealsActivity {
        val detail = open(StoreInfoActivity::class.java) { StoreInfoActivity.launch(it, store) }
        // The order button is waited for before clicking, since the store detail loads
        // asynchronously.
        TestServer.waitFor { detail.shows("点餐") }
        detail.click("点餐")
        return next(detail, OrderMealsActivity::class.java)
    }

    /** An unpaid order of one 炒面 made through the app's calls. */
    private fun order(): MealOrderResult {
        // The AtomicReference carries the answer from the subscriber, which may run on another
        // thread, to the polling waitFor.
        val result = AtomicReference<MealOrderResult>()
        // Adds one of goods K110201 to the cart, then passes the cart call's answer on to
        // createMealOrder, along with an empty list, an empty string and 炒面.
        UserApi.addMealCar("S0001", "K110201", 1).flatMap { UserApi.createMealOrder(null, "S0001", it, emptyList(), "", "炒面") }
                .subscribe { result.set(it) }
        TestServer.waitFor { result.get() != null }
        return result.get()
    }

    /**
     * Opens the order detail for orderNo through its start helper, launched from open's bare
     * activity.
     */
    private fun detail(orderNo: String) = open(MealOrderDetailActivity::class.java) { MealOrderDetailActivity.start(it, orderNo) }

    private fun status(orderNo: String): Int? {
        val status = AtomicReference<Int>()
        // Reads the order's status from the server without going through any screen, and returns
        // it once the subscriber has set it.
        UserApi.checkMealOrderStatus(orderNo).subscribe { status.set(it.orderStatus) }
        TestServer.waitFor { status.get() != null }
        return status.get()
    }

    private fun confirmDialog(activity: Activity, text: String) {
        // This is a lambda rather than a value, so every check re-reads the fragment manager: the
        // dialog fragment may be added after this call. The last fragment added is taken as the
        // one on top.
        val dialog = { (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog }
        // Waits for both the dialog showing and the text inside it, because a dialog's list can
        // fill after the dialog opens.
        TestServer.waitFor { dialog()?.isShowing == true && dialog()!!.window!!.decorView.find(text) != null }
        Screens.click(dialog()!!.window!!.decorView.find(text)!!)
    }

    @Test
    fun menuFillsTheCartWithAndWithoutSpecs() {
        TestServer.login(newMobile())
        val menu = menu()
        // Waits for both an item and a category label, since the menu loads from the server.
        TestServer.waitFor { menu.shows("炒面") && menu.shows("饮品") }
        menu.add("炒面")
        // One 炒面 at ¥12 gives a count of 1 and a total of ¥12.
        TestServer.waitFor { menu.shows("购物车(1)") && menu.shows("¥12") }
        // 蛋炒饭 has specs, so clicking its name opens a spec dialog instead of adding it to the
        // cart.
        menu.click("蛋炒饭")
        // Takes the newest dialog still showing. last throws if the click opened none.
        val sku = ShadowDialog.getShownDialogs().last { it.isShowing }
        TestServer.waitFor { sku.window!!.decorView.find("大份") != null }
        Screens.click(sku.window!!.decorView.find("大份")!!)
        // The dialog's price changes to ¥18 once the large size is chosen.
        TestServer.waitFor { sku.window!!.decorView.find("¥18") != null }
        Screens.click(sku.window!!.decorView.find("加入购物车")!!)
        // ¥12 plus ¥18 makes ¥30 over two items.
        TestServer.waitFor { menu.shows("购物车(2)") && menu.shows("¥30") }

        // Opens the cart panel, where the large 蛋炒饭 line reads 大份 and has its own + button. One
        // more makes three items and ¥12 + 2 × ¥18 = ¥48.
        menu.click("购物车(2)")
        menu.add("大份")
        TestServer.waitFor { menu.shows("购物车(3)") && menu.shows("¥48") }
        menu.click("去结算")
        val confirm = next(menu, OrderMealConfirmActivity::class.java)
        // x2 is the doubled large line, and the confirm page also shows the total count and the
        // store's name.
        TestServer.waitFor { confirm.shows("共3件") && confirm.shows("示例一号店") && confirm.shows("x2") }
        // The keyboard's action in the comments box comes with no key event.
        confirm.findViewById<EditText>(R.id.edt_meal_comments).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The editor action must leave the page open rather than finishing it.
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun orderWithACouponIsPaidFromTheBalance() {
        val mobile = "13900000300"
        TestServer.login(mobile)
        // Tops up 100 before ordering, so the balance can pay.
        Balances.payIn(TestServer.start(), mobile, 100)
        val menu = menu()
        TestServer.waitFor { menu.shows("炒面") }
        menu.add("炒面")
        TestServer.waitFor { menu.shows("购物车(1)") }
        menu.add("炒面")
        TestServer.waitFor { menu.shows("购物车(2)") }
        menu.click("去结算")
        val confirm = next(menu, OrderMealConfirmActivity::class.java)
        // Waits until the confirm page reports one usable coupon for the two 炒面, which total ¥24.
        TestServer.waitFor { confirm.shows("1张可用") }

        confirm.click("1张可用")
        val coupons = next(confirm, MealSelectCouponActivity::class.java)
        coupons.click("点餐满20减5")
        coupons.click("确定")
        TestServer.waitFor { coupons.isFinishing }
        // Robolectric does not pass an activity's result back by itself. So the coupon page's
        // result code and intent are handed to confirm, matched against the intent confirm started
        // for a result.
        shadowOf(confirm).receiveResult(shadowOf(confirm).nextStartedActivityForResult.intent, shadowOf(coupons).resultCode,
                shadowOf(coupons).resultIntent)
        // ¥24 for two 炒面, after the chosen coupon, comes to ¥19.
        TestServer.waitFor { confirm.shows("¥19") }

        // Opens the pay-type dialog. Choosing 余额支付 makes the submit pay from the balance.
        confirm.findViewById<View>(R.id.layout_meal_order_pay_type).performClick()
        confirmDialog(confirm, "余额支付")
        confirm.click("提交订单")
        val detail = next(confirm, MealOrderDetailActivity::class.java)
        TestServer.waitFor { detail.shows("制作中") }
        // The 100 topped up less the ¥19 paid leaves 81, compared within 0.001.
        assertEquals(100.0 - 19, Balances.balance(TestServer.start(), mobile), 0.001)
        // back on the menu, the cart ordered is gone
        started.first { it.get() === menu }.pause().stop().restart().resume()
        TestServer.waitFor { menu.shows("购物车(0)") }
    }

    @Test
    fun unpaidOrderIsPaidFromItsDetail() {
        val mobile = newMobile()
        TestServer.login(mobile)
        // 50 covers the single ¥12 炒面 that order creates.
        Balances.payIn(TestServer.start(), mobile, 50)
        val order = order()
        val detail = detail(order.resultOrderNo)
        TestServer.waitFor { detail.shows("待支付") && detail.shows("请在15分钟内完成支付，超时订单将自动取消") }
        detail.click("去支付")
        val pay = next(detail, MealSelectPayTypeActivity::class.java)
        // A countdown starting at 14: shows that less than fifteen minutes remain, so the payment
        // time is already running.
        TestServer.waitFor { pay.shows("¥12") && (pay.findViewById<TextView>(R.id.txv_time_tip).text.startsWith("剩余支付时间 14:")) }
        pay.click("确认支付")
        val paid = next(pay, MealOrderDetailActivity::class.java)
        TestServer.waitFor { paid.shows("制作中") }
        // 50 less 12 leaves 38.
        assertEquals(50.0 - 12, Balances.balance(TestServer.start(), mobile), 0.001)
    }

    @Test
    fun alipayAndWeChatLeaveTheOrderUnpaid() {
        TestServer.login(newMobile())
        val order = order()
        // Opens the pay-type page directly with the MealOrderResult that order returned.
        val pay = open(MealSelectPayTypeActivity::class.java) { MealSelectPayTypeActivity.start(it, order) }
        TestServer.waitFor { pay.shows("支付宝") && pay.shows("微信支付") }
        pay.click("支付宝")
        pay.click("确认支付")
        // Alipay is not present, so choosing it only shows this toast.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "未安装支付宝" }
        pay.click("微信支付")
        pay.click("确认支付")
        // WeChat's stand-in answers on the app's WXPayEntryActivity: not paid
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The result activity is started from the application context, so the application's shadow
        // is watched rather than the pay page's.
        TestServer.waitFor { app.peekNextStartedActivity()?.component?.className == WXPayEntryActivity::class.java.name }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, app.nextStartedActivity).setup().also { started.add(it) }
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // The status still reads 0 after both attempts.
        assertEquals(0, status(order.resultOrderNo))
    }

    @Test
    fun confirmedOrderLeftUnpaidWaitsForItsPayment() {
        TestServer.login(newMobile())
        val menu = menu()
        TestServer.waitFor { menu.shows("可乐") }
        menu.add("可乐")
        TestServer.waitFor { menu.shows("购物车(1)") }
        menu.click("去结算")
        // Built here instead of through next, so the test keeps the controller and can pause and
        // resume the page. The intent is read at once, without waiting.
        val controller = Robolectric.buildActivity(OrderMealConfirmActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        started.add(controller)
        val confirm = controller.get()
        // Alipay is the way shown once the pay types have loaded.
        TestServer.waitFor { confirm.shows("支付宝支付") }
        confirm.click("提交订单")
        // Submitting creates the order and then tries Alipay, which is missing.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "未安装支付宝" }
        // Pausing and resuming plays the return from Alipay, after which confirm moves on to the
        // waiting page.
        controller.pause().resume()
        val wait = next(confirm, MealPayWaitActivity::class.java)
        // paid again from here, but cancelled meanwhile: back from Alipay it is not shown as paid
        ShadowToast.reset()
        wait.click("继续支付")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "未安装支付宝" }
        // The order made by the confirm page is read from the extra the waiting page was started
        // with.
        val orderNo = wait.intent.getParcelableExtra<MealOrderResult>("order_result")!!.resultOrderNo
        val cancelled = AtomicReference<Any>()
        UserApi.cancelMealOrder(orderNo, "").subscribe { cancelled.set(it) }
        TestServer.waitFor { cancelled.get() != null }
        // started's last entry is the waiting page. Pausing and resuming plays the return from
        // Alipay, this time for an order already cancelled.
        started.last().pause().resume()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // No further screen is opened for the unpaid order.
        assertEquals(null, shadowOf(wait).peekNextStartedActivity())
        wait.click("更换支付方式")
        next(wait, MealSelectPayTypeActivity::class.java)
    }

    @Test
    fun weChatLeftUnpaidOnTheConfirmPageOpensThePayWays() {
        TestServer.login(newMobile())
        val menu = menu()
        menu.add("可乐")
        TestServer.waitFor { menu.shows("购物车(1)") }
        menu.click("去结算")
        val confirm = next(menu, OrderMealConfirmActivity::class.java)
        // the server's pay ways have come (the dialog lists those the page holds when it opens)
        TestServer.waitFor { ReflectionHelpers.getField<List<*>>(confirm, "payTypeList").isNotEmpty() }
        confirm.findViewById<View>(R.id.layout_meal_order_pay_type).performClick()
        // Chooses WeChat in the pay-type dialog.
        confirmDialog(confirm, "微信支付")
        confirm.click("提交订单")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        TestServer.waitFor { app.peekNextStartedActivity()?.component?.className == WXPayEntryActivity::class.java.name }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, app.nextStartedActivity).setup().also { started.add(it) }
        // Once WeChat's answer is not paid, the confirm page moves on to choosing another pay way.
        next(confirm, MealSelectPayTypeActivity::class.java)
    }

    @Test
    fun shortBalanceLeavesTheOrderUnpaid() {
        TestServer.login(newMobile())
        val order = order()
        val pay = open(MealSelectPayTypeActivity::class.java) { MealSelectPayTypeActivity.start(it, order) }
        // Confirming at once uses the way the page shows first. With no top-up for this member,
        // that gets the balance-too-low toast.
        pay.click("确认支付")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "余额不足，请先充值" }
        assertEquals(0, status(order.resultOrderNo))
    }

    @Test
    fun cancelledOrderIsOrderedAgain() {
        TestServer.login(newMobile())
        val detail = detail(order().resultOrderNo)
        TestServer.waitFor { detail.shows("取消订单") }
        detail.click("取消订单")
        // Cancelling asks for confirmation in a dialog fragment.
        confirmDialog(detail, "确定")
        TestServer.waitFor { detail.shows("已取消") }
        // Ordering again leads back to the store's menu.
        detail.click("再来一单")
        val menu = next(detail, OrderMealsActivity::class.java)
        TestServer.waitFor { menu.shows("炒面") }
    }

    @Test
    fun aFullCartTakesNoMore() {
        TestServer.login(newMobile())
        val added = AtomicReference<Any>()
        // Puts 20 of goods K120201 in the cart through the API before the menu opens, so the menu
        // starts at the limit.
        UserApi.addMealCar("S0001", "K120201", 20).subscribe { added.set(it) }
        TestServer.waitFor { added.get() != null }
        val menu = menu()
        TestServer.waitFor { menu.shows("购物车(20)") }
        menu.add("可乐")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "购物车最多20件商品" }
        // After the refusal, the count label still reads 20; it is read directly here rather than
        // through shows.
        assertEquals("购物车(20)", menu.findViewById<TextView>(R.id.txv_car_count).text.toString())
    }
}
