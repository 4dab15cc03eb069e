/*
 * Robolectric tests of the member's coupon screens against TestServer: the list and its tabs, a
 * coupon's detail, redeeming codes from the list and from the exchange page, used coupons and time
 * cards. Screens are opened from the intents the app starts. next checks the target class, and
 * open builds whatever class the intent names, recording each controller in started so destroy
 * tears them down newest first. next takes the intent without waiting, so a screen must already
 * have been started when it is called.
 */
package cn.lorleto.core.trade.coupon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.main.MainActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The member's coupons (seeded for 13900000100), their detail, redeeming codes, time cards. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CouponTest {

    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * The target class is read from the intent itself, so any activity the app starts can be
     * opened this way.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            .also { started.add(it) }.get()

    private fun <T : Activity> next(from: Activity, cls: Class<T>): Activity {
        // No wait here: if nothing was started the intent is null and the test fails on it.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return open(intent)
    }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()

    /** The coupons as the Mine tab opens them. */
    private fun couponList(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true } // the home page's answers are in: a card's bonus coupons given
        Screens.click(Screens.find(main.findViewById(R.id.bottom_navigation_bar), main.getString(R.string.title_mine))!!)
        // Runs what the tab click posted to the main looper, so the Mine page exists before its
        // coupon entry is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_mine_coupons).performClick()
        return next(main, CouponListActivity::class.java)
    }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    /** Turns the pager to the page, as its tab does (without the scroll, which needs frames drawn). */
    private fun Activity.page(pager: Int, index: Int) {
        findViewById<ViewPager>(pager).setCurrentItem(index, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The button of the list row that shows text. */
    private fun Activity.clickInRow(list: Int, text: String, button: Int) {
        // Only rows laid out as children are searched, so the row must be on screen; first() fails
        // the test if no row shows the text.
        val rows = findViewById<RecyclerView>(list)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { Screens.find(it, text) != null }
            .findViewById<View>(button).performClick()
    }

    /**
     * Always eight random digits after 137, so almost every call logs in a member no earlier test
     * used.
     */
    private fun newMobile() = "137" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    @Test
    fun unusedCouponsShowWithThoseToComeAndTheirDetail() {
        TestServer.login("13900000100")
        val list = couponList()
        // Both the coupon and the notice of one coupon still to come must show; the prize coupon
        // 饮料兑换券 is kept off this tab.
        TestServer.waitFor { list.shows("充值满100送10元") && list.shows("你有1张券即将发放，点击查看") }
        assertFalse(list.shows("饮料兑换券"))
        list.click("充值满100送10元")
        val detail = next(list, CouponDetailActivity::class.java)
        TestServer.waitFor { detail.shows("使用说明：充值时选择本券，到账时加赠10元") }

        list.click("你有1张券即将发放，点击查看")
        val future = next(list, CouponWillProviderListActivity::class.java)
        TestServer.waitFor { future.shows("下月充值券") }
    }

    @Test
    fun prizeCouponsHaveTheirOwnTab() {
        TestServer.login("13900000100")
        val list = couponList()
        list.page(R.id.view_pager, 1)
        TestServer.waitFor { list.shows("饮料兑换券") && list.shows("复制券码") }
    }

    @Test
    fun aCodeIsRedeemedOnceFromTheList() {
        TestServer.login(newMobile())
        val list = couponList()
        TestServer.waitFor { list.shows("新人充值券") } // only the bonus coupons of a new card
        list.findViewById<EditText>(R.id.edt_exchange).setText("welcome10")
        list.findViewById<View>(R.id.btn_exchange).performClick()
        // The exchange starts the success screen only after the server answers, hence the wait.
        // The intent is peeked rather than taken, so it can be handed back together with the
        // result.
        TestServer.waitFor { shadowOf(list).peekNextStartedActivity() != null }
        val request = shadowOf(list).peekNextStartedActivity()
        val success = next(list, CouponExchangeSuccessActivity::class.java)
        success.findViewById<View>(R.id.btn_exchange_success_confirm).performClick()
        // Delivers the success screen's result to the list as if that screen had closed, after
        // which the list is expected to show the newly redeemed coupon.
        shadowOf(list).receiveResult(request, shadowOf(success).resultCode, shadowOf(success).resultIntent)
        TestServer.waitFor { list.shows("充值满50送10元") }

        // The field still holds welcome10, so this is a second redeem of the same code.
        list.findViewById<View>(R.id.btn_exchange).performClick()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "兑换码已被使用" }
        list.findViewById<EditText>(R.id.edt_exchange).setText("NOSUCHCODE")
        list.findViewById<View>(R.id.btn_exchange).performClick()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "兑换码不存在，请核对后重新输入" }
    }

    @Test
    fun theExchangePageRedeemsAndLeadsToTheCoupons() {
        TestServer.login(newMobile())
        val from = host()
        CouponExchangeActivity.launch(from)
        val page = next(from, CouponExchangeActivity::class.java) as FragmentActivity
        page.findViewById<EditText>(R.id.edt_exchange).setText("TIME300")
        page.findViewById<View>(R.id.btn_exchange).performClick()
        // The redeem answer arrives later, so the wait is for a shown dialog and not just for the
        // fragment.
        TestServer.waitFor { page.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first().dialog!!
        // The dialog's own window is searched, as its views are not part of the activity's window.
        val view = dialog.window!!.decorView as ViewGroup
        assertFalse(Screens.find(view, "已放入您的账户：5小时时长卡") == null)
        Screens.click(Screens.find(view, "立即查看")!!)
        val list = next(page, CouponListActivity::class.java)
        // Page 2 of the list holds time cards, where the redeemed five hours should appear.
        list.page(R.id.view_pager, 2)
        TestServer.waitFor { list.shows("5小时") }
    }

    @Test
    fun anEmployeeCouponIsUsedAndThenListedAsUsed() {
        TestServer.login("13900000100")
        val list = couponList()
        TestServer.waitFor { list.shows("员工餐券") }
        // The row's employee button uses the coupon; the wait then checks that it has left the
        // unused list.
        list.clickInRow(R.id.rv_coupon, "员工餐券", R.id.btn_use_employee)
        TestServer.waitFor { !list.shows("员工餐券") }
        list.findViewById<View>(R.id.tv_coupon_invalid_tip).performClick()
        val invalid = next(list, CouponInvalidListActivity::class.java)
        TestServer.waitFor { invalid.shows("员工餐券") }
        // Page 1 of the used list holds another kind of coupon, where 网费抵扣券 is expected.
        invalid.page(R.id.view_pager, 1)
        TestServer.waitFor { invalid.shows("网费抵扣券") }
    }

    @Test
    fun aTimeCardShowsWhatIsLeftAndItsRecords() {
        TestServer.login("13900000100")
        val from = host()
        TimeCouponListActivity.launch(from)
        val cards = next(from, TimeCouponListActivity::class.java)
        // Both cards show how much time is left on them.
        TestServer.waitFor { cards.shows("6小时30分钟") && cards.shows("10小时") }
        cards.click("使用记录")
        val records = next(cards, TimeCouponRecordActivity::class.java)
        // The record gives the store, the time used and what remains on the card.
        TestServer.waitFor { records.shows("示例二号店") && records.shows("使用1小时30分钟") && records.shows("剩余6小时30分钟") }
    }
}
