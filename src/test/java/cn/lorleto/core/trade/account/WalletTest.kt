/*
 * Robolectric tests that walk the wallet screens against TestServer. Each test starts from a reset
 * app, logs a member in, opens screens through the intents the app itself starts, and waits until
 * the server's answers appear as text. Every screen after the first comes from next, which takes
 * the intent the current screen queued, checks its target class and sets that class up. It records
 * the controller in started, so destroy can tear screens down newest first. call turns a one-shot
 * UserApi request into a plain value: memberWithBalance uses it to seed a paid recharge, and the
 * payment tests use it to read the balance back.
 */
package cn.lorleto.core.trade.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.setting.WalletActivity
import cn.lorleto.core.trade.BarCodeActivity
import cn.lorleto.core.trade.coupon.TimeCouponListActivity
import cn.lorleto.core.trade.recharge.RechargeActivity
import cn.lorleto.stubserver.TestBilling
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference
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

/** The wallet: the balance, its details by month and by direction, the pay code and what the till takes with it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class WalletTest {

    /**
     * Every controller built in a test, in build order; destroy walks it reversed so a screen is
     * paused, stopped and destroyed before the one that opened it.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * The wait is needed because screens start each other once server answers arrive.
     * nextStartedActivity then consumes the queued intent, which peek does not, so repeated calls
     * on one screen take its starts in order, and a wrong target fails on the class name.
     */
    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity, cls: Class<out Activity>): Activity {
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls as Class<Activity>, intent).setup().also { started.add(it) }.get()
    }

    /**
     * A bare activity with no layout, used only as the context the static start helpers launch
     * from, so that their intent can be picked up by next.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()

    private fun wallet(page: Int): Activity = host().let { WalletActivity.start(it, page); next(it, WalletActivity::class.java) }

    /** The wallet as the Mine tab opens it. */
    private fun walletFromMine(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()
        Screens.click(Screens.find(main.findViewById(R.id.bottom_navigation_bar), main.getString(R.string.title_mine))!!)
        // Runs what the tab click posted to the main looper, so the Mine page is in place before
        // its wallet entry is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_mine_wallet).performClick()
        return next(main, WalletActivity::class.java)
    }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    /**
     * A text Screens.find cannot match makes the !! throw, failing the test at that click.
     */
    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    /**
     * The value and the error both go into one reference, so the wait ends on either. An error is
     * rethrown as AssertionError with its cause, and a request that completes without a value
     * never ends the wait.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(request: io.reactivex.Flowable<T>): T {
        val answer = AtomicReference<Any>()
        request.subscribe({ answer.set(it) }, { answer.set(it) })
        TestServer.waitFor { answer.get() != null }
        (answer.get() as? Throwable)?.let { throw AssertionError(it) }
        return answer.get() as T
    }

    /** A new member who recharged 100 yuan in 示例一号店 with its activity (15 on top), paid. */
    private fun memberWithBalance() {
        // The number part runs from 10,000,000 to 99,999,998 and is always eight digits, so each
        // call gives an 11-digit mobile such as 13912345678 and almost always a member new to the
        // server.
        TestServer.login("139" + (10_000_000 + (Math.random() * 89_999_999).toLong()))
        // Billing answers paid only while the recharge goes through; it is switched back off right
        // after the status query.
        TestBilling.answerPaid(TestServer.start(), true)
        // orderNo is read from the untyped map answer, and the status query needs it.
        val order = call(UserApi.prePay("S0001", 100, 2, "A001", null)) as Map<*, *>
        call(UserApi.getAliPayStatus(order["orderNo"] as String))
        TestBilling.answerPaid(TestServer.start(), false)
    }

    @Test
    fun theBalanceShowsAndLeadsToItsDetailRechargeAndTimeCards() {
        memberWithBalance()
        val wallet = walletFromMine()
        // 115.00 is the 100 paid plus the 15 on top; all three figures must show before the test
        // moves on.
        TestServer.waitFor { wallet.shows("115.00") && wallet.shows("100.00") && wallet.shows("15.00") }
        wallet.click("余额明细")
        val detail = next(wallet, AccountRemainDetailActivity::class.java)
        TestServer.waitFor { detail.shows("充值") && detail.shows("+115.00") && detail.shows("充值 ¥115.00") }
        // The wallet still takes clicks while the detail screen lives, since each built activity
        // stays set up; every click's intent is checked by next in the order the clicks were made.
        wallet.findViewById<View>(R.id.account_recharge_layout).performClick()
        next(wallet, RechargeActivity::class.java)
        wallet.findViewById<View>(R.id.account_time_card_layout).performClick()
        next(wallet, TimeCouponListActivity::class.java)
    }

    @Test
    fun balanceDetailsGoByTheMonthChosen() {
        TestServer.login("13900000100")
        val from = host()
        AccountRemainDetailActivity.start(from)
        val detail = next(from, AccountRemainDetailActivity::class.java) as FragmentActivity
        // Forty days back always lands in an earlier month than today's, as no month has more than
        // 31 days, so the chosen month is never the current one.
        val fortyDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -40) }
        chooseMonth(detail, fortyDaysAgo.get(Calendar.YEAR), fortyDaysAgo.get(Calendar.MONTH))
        TestServer.waitFor { detail.shows("+240.00") }
        // The -18.50 entry belongs to another month, so it must not show in this one.
        assertFalse(detail.shows("-18.50"))

        // Calendar months count from 0, so month 0 is January, matching 2019年01月 in the
        // empty-month text.
        chooseMonth(detail, 2019, 0)
        TestServer.waitFor { detail.shows("2019年01月暂无余额明细") }
    }

    private fun chooseMonth(detail: FragmentActivity, year: Int, month: Int) {
        // Opening and confirming the dialog each post work to the main looper. Idling after the
        // first makes the dialog fragment present to find, and idling after the second lets the
        // new month's reload start.
        detail.findViewById<View>(R.id.tv_account_month).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // first() fails the test if the click opened no MonthSelectDialog.
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<MonthSelectDialog>().first().dialog!!
        // Day 1 exists in every month, so updateDate never rolls over into another month.
        dialog.findViewById<DatePicker>(R.id.dialog_user_month_picker).updateDate(year, month, 1)
        dialog.findViewById<View>(R.id.dialog_select_btn_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theLastMonthSplitsIntoRechargesAndSpending() {
        TestServer.login("13900000100")
        val from = host()
        AccountUsedDetailActivity.start(from)
        val detail = next(from, AccountUsedDetailActivity::class.java)
        // The first page mixes both directions for the last month: the 点餐 spending and the +115.00
        // recharge show, while the +240.00 from further back does not.
        TestServer.waitFor { detail.shows("点餐") && detail.shows("+115.00") && !detail.shows("+240.00") }
        // setCurrentItem without smooth scroll switches at once; page 1 holds only recharges and
        // page 2 only spending.
        detail.findViewById<ViewPager>(R.id.view_pager_account).setCurrentItem(1, false)
        TestServer.waitFor { detail.shows("+115.00") && !detail.shows("-18.50") }
        detail.findViewById<ViewPager>(R.id.view_pager_account).setCurrentItem(2, false)
        TestServer.waitFor { detail.shows("-18.50") && detail.shows("-20.00") && !detail.shows("+115.00") }
    }

    @Test
    fun aPaymentWithThePayCodeShowsItsSum() {
        memberWithBalance()
        val wallet = wallet(WalletActivity.PAYCODE_PAGE_ID)
        TestServer.waitFor { wallet.findViewById<TextView>(R.id.tv_pay_code).text.isNotEmpty() }
        val code = wallet.findViewById<TextView>(R.id.tv_pay_code).text.toString()
        // The till's amount is in fen: 1250 becomes ¥12.5 on the success page, and 115.00 − 12.50
        // leaves 102.50 on the balance.
        TestBilling.tillPays(TestServer.start(), code, 1250, "S0002")
        val success = next(wallet, PaySuccessActivity::class.java)
        assertFalse(Screens.find(success.window.decorView, "¥12.5") == null)
        assertEquals(102.5, call(UserApi.getUserCenterCombineApi()).amountCash!!, 0.001)
    }

    @Test
    fun theLargeBarcodeTakesAPaymentToo() {
        memberWithBalance()
        val wallet = wallet(WalletActivity.PAYCODE_PAGE_ID)
        TestServer.waitFor { wallet.findViewById<TextView>(R.id.tv_pay_code).text.isNotEmpty() }
        val code = wallet.findViewById<TextView>(R.id.tv_pay_code).text.toString()
        wallet.findViewById<View>(R.id.iv_barcode).performClick()
        // Pausing the wallet leaves the barcode screen in front, and the success page is then
        // expected to be started from the barcode screen, not from the wallet.
        started.last { it.get() === wallet }.pause()
        val barcode = next(wallet, BarCodeActivity::class.java)
        assertEquals(code, barcode.findViewById<TextView>(R.id.tv_barcode).text.toString())
        // 500 fen shows as ¥5.0.
        TestBilling.tillPays(TestServer.start(), code, 500, "S0001")
        val success = next(barcode, PaySuccessActivity::class.java)
        assertFalse(Screens.find(success.window.decorView, "¥5.0") == null)
    }
}
