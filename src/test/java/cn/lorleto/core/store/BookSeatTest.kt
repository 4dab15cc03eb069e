/*
 * Tests seat booking in a store against the test server: choosing seats, choosing a hold time in
 * the confirmation dialog, and paying the minutes beyond the free ones from the member's balance.
 * It also covers the held seats' detail and fee pages, releasing and booking again, and the
 * refusals for a low balance, a seat taken meanwhile and too many seats. member() creates a
 * signed-in member and can fund the balance through Balances, and booking() opens the booking
 * screen the way the store list does. book() and the click helpers then drive the screen by
 * visible text, while call() makes direct UserApi requests that set up state on the server, such
 * as another member's hold.
 */
package cn.lorleto.core.store

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.store.bookseat.BookSeatActivity
import cn.lorleto.core.store.bookseat.BookSeatDetailActivity
import cn.lorleto.core.store.bookseat.BookSeatExpenseActivity
import cn.lorleto.core.store.bookseat.BookSeatRepository
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.online.OnlineOrderDetailActivity
import cn.lorleto.stubserver.Balances
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Seat booking: choosing seats and a hold time, holding them paid from the balance, the held seats' page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BookSeatTest {

    /**
     * Controllers in start order, destroyed in reverse after each test.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() {
        TestServer.resetApp()
        TestServer.start()
    }

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    private fun View.shows(text: String) = Screens.find(this, text) != null

    private fun Activity.shows(text: String) = window.decorView.shows(text)

    /**
     * Waits for the text before clicking, so a label that appears after loading is not looked for
     * too early.
     */
    private fun View.click(text: String) {
        TestServer.waitFor { shows(text) }
        Screens.click(Screens.find(this, text)!!)
    }

    private fun Activity.click(text: String) = window.decorView.click(text)

    /** Turns to the area's page. */
    private fun BookSeatActivity.tab(area: String) {
        // Pages follow the order of the activity's areas list, so the index of the area's name is
        // the page to turn to.
        findViewById<ViewPager>(R.id.vp_seat_area).setCurrentItem(areas.indexOfFirst { it.areaName == area }, false)
        TestServer.waitFor { true }
    }

    /** The dialog over the page that shows the text. */
    private fun Activity.dialog(text: String): View {
        // Rebuilt on each poll, it takes the first showing DialogFragment dialog whose view
        // contains the text, so a confirmation and a later alert can be told apart.
        val shown = { (this as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
                .mapNotNull { it.dialog?.takeIf { d -> d.isShowing }?.window?.decorView }.firstOrNull { it.shows(text) } }
        TestServer.waitFor { shown() != null }
        return shown()!!
    }

    private fun Activity.tapInDialog(text: String) = dialog(text).click(text)

    /** A new member, signed in, with yuan in the balance. */
    private fun member(yuan: Long): String {
        // Eight random digits from 10,000,000 to 99,999,998 after 137 give a new member each time.
        val mobile = "137" + (10_000_000 + (Math.random() * 89_999_999).toLong())
        TestServer.login(mobile)
        // A zero amount skips the payment, leaving an empty balance.
        if (yuan > 0) Balances.payIn(TestServer.start(), mobile, yuan)
        return mobile
    }

    /** The store's seat booking as the store list opens it, with its seats shown. */
    private fun booking(code: String, name: String, seat: String): BookSeatActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        BookSeatActivity.start(from, Store(code, name, null, null, code, null, null, 1, 0, null, 1))
        // Waits until the named seat shows, so the seat map has loaded before any click.
        return next(from, BookSeatActivity::class.java).also { page -> TestServer.waitFor { page.shows(seat) } }
    }

    private fun <T> call(request: io.reactivex.Flowable<T>): Any {
        val answer = AtomicReference<Any>()
        // Both a value and an error go into answer, so a failed request also ends the wait and the
        // caller casts whichever came.
        request.subscribe({ answer.set(it) }, { answer.set(it) })
        TestServer.waitFor { answer.get() != null }
        return answer.get()
    }

    /** Books the chosen seats for minutes: the confirmation's hold time, then the order. */
    private fun BookSeatActivity.book(minutes: Int) {
        click("立即预订")
        // The hold-time options and the submit button sit in dialogs, each found by its own text.
        tapInDialog("${minutes}分钟")
        tapInDialog("提交订单")
    }

    @Test
    fun seatsHeldPayTheMinutesBeyondTheFreeOnesFromTheBalance() {
        val mobile = member(100)
        val page = booking("S0001", "示例一号店", "A009")
        page.click("A009")
        page.click("A010")
        // Both chosen seats show in one line, joined by " | ".
        assertTrue(page.shows("已选：A009 | A010"))
        page.click("立即预订")
        // The confirmation states 30 free minutes before the 60-minute hold is chosen.
        page.dialog("本次免费：30分钟")
        page.tapInDialog("60分钟")
        page.tapInDialog("提交订单")

        val detail = next(page, BookSeatDetailActivity::class.java)
        // Two seats held 60 minutes with 30 free leave 30 paid minutes per seat. At ¥3 a seat, as
        // the fee page shows, that is ¥6, and the balance falls from 100 to 94.
        TestServer.waitFor { detail.shows("待到店") && detail.shows("¥6 查看明细") }
        assertEquals(94.0, Balances.balance(TestServer.start(), mobile), 0.001)
        detail.click("¥6 查看明细")
        val fees = next(detail, BookSeatExpenseActivity::class.java)
        TestServer.waitFor { fees.shows("座位A009") && fees.shows("¥3.00") }
    }

    @Test
    fun aHoldIsReleasedFromItsPageAndBookedAgainWithoutTheDaysFreeMinutes() {
        member(0)
        val page = booking("S0005", "示例五号店", "A001")
        page.click("A001")
        page.book(30)
        val detail = next(page, BookSeatDetailActivity::class.java)
        // A 30-minute hold fits within the free minutes, so nothing is charged.
        TestServer.waitFor { detail.shows("待到店") && detail.shows("¥0") }
        detail.click("释放预约")
        detail.tapInDialog("确定")
        // After the release the page shows the hold as cancelled and offers to book again.
        TestServer.waitFor { detail.shows("已取消") }

        detail.click("再次预约")
        val again = next(detail, BookSeatActivity::class.java)
        TestServer.waitFor { again.shows("A001") }
        again.click("A001")
        assertTrue(again.shows("已选：A001"))
        again.click("立即预订")
        // The free minutes the released hold used still count for today, so the second booking
        // gets none.
        again.dialog("本次免费：今日免费时长已用完")
    }

    @Test
    fun theOrderListShowsAHoldAndBookingItAgainChoosesItsSeats() {
        member(0)
        // Made through the API rather than the screen; the cast fails if call() came back with an
        // error.
        val hold = call(UserApi.confirmReservation("S0005", listOf("A005", "A006"), 30)) as cn.lorleto.core.data.ReservationOrderInfo
        // Releasing the hold leaves a cancelled order in the online order list.
        call(UserApi.releaseHoldSeatOrder(hold.orderNo))
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        TradeOrderListActivity.startWithPage(from, TradeOrderListActivity.getOnlinePageId())
        val list = next(from, TradeOrderListActivity::class.java)
        TestServer.waitFor { list.shows("机位：A005 | A006") }
        list.click("示例五号店")
        val detail = next(list, OnlineOrderDetailActivity::class.java)
        TestServer.waitFor { detail.shows("已取消") && detail.shows("A006") }
        // The button is on the list row, so the list starts the new booking, with both seats
        // already chosen.
        list.click("再次预约")
        val again = next(list, BookSeatActivity::class.java)
        TestServer.waitFor { again.shows("已选：A005 | A006") }
    }

    @Test
    fun aBalanceThatCantPayTheFeeIsRefused() {
        val mobile = member(0)
        val page = booking("S0001", "示例一号店", "A001")
        // E003 is on this area's page, which must be turned to before the seat can be tapped.
        page.tab("电竞区")
        page.click("E003")
        page.book(60)
        // With nothing in the balance, a hold longer than the free time is refused outright.
        page.dialog("账户余额为0，超出免费时长的预订请先充值")
        page.tapInDialog("我知道了")

        Balances.payIn(TestServer.start(), mobile, 1)
        page.book(120)
        // With 1 yuan, a 120-minute hold that needs ¥12.00 is refused too, and the balance stays
        // at 1.
        page.dialog("余额不足，本次预订需支付¥12.00")
        assertEquals(1.0, Balances.balance(TestServer.start(), mobile), 0.001)
    }

    @Test
    fun aSeatHeldMeanwhileIsRefusedAndTheSeatsLoadAgain() {
        val mobile = member(0)
        val page = booking("S0001", "示例一号店", "A001")
        page.tab("电竞区")
        page.click("E004")
        // A second member signs in and holds E004 through the API, then the first signs back in.
        // The seat is now taken on the server but still chosen on screen.
        member(0)
        call(UserApi.confirmReservation("S0001", listOf("E004"), 30))
        TestServer.login(mobile)
        page.click("立即预订")
        page.dialog("座位E004已被占用，请重新选择")
        // The refusal reloads the seats and clears the choice.
        TestServer.waitFor { page.shows("请选择座位") }
        page.click("E004")
        // E004 can no longer be chosen, so the prompt to choose a seat stays.
        assertTrue(page.shows("请选择座位"))
    }

    @Test
    fun theSeatsChosenStopAtTheMembersLimitAndRoomSeatsComeInPairs() {
        member(0)
        val page = booking("S0004", "示例四号店", "A004")
        // Waits for the limit from the server to reach 2, so the clicks below do not run before it
        // applies.
        TestServer.waitFor { BookSeatRepository.instance.seatCanHoldNum == 2 }
        page.click("A004")
        page.tab("包间")
        page.click("B002")
        page.click("B003")
        // A third seat is refused with a toast, and the choice stays at A004 and B002.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "最多可选2个座位" }
        assertTrue(page.shows("已选：A004 | B002"))
        // Tapping a chosen seat again removes it from the choice.
        page.click("B002")
        assertTrue(page.shows("已选：A004"))
        assertFalse(page.shows("已选：A004 | B002"))
    }
}
