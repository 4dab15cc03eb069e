/*
 * Drives MainActivity and the pages it opens under Robolectric, against TestServer, to check the
 * home tab for visitors and members. main() and next() build each activity with setup() and record
 * its controller in started, so destroy() can tear them all down after each test. The tests find
 * views by their shown text with the recursive find, and take dialogs from ShadowDialog's latest
 * showing one. They read started activities from shadowOf(...).nextStartedActivity, and next()
 * rebuilds that same intent as the real page. Server answers arrive later than the clicks that ask
 * for them, so each check on the screen first goes through TestServer.waitFor.
 */
package cn.lorleto.core.main

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import camera.ScanCaptureActivity
import cn.lorleto.core.R
import cn.lorleto.core.trade.coupon.CouponListActivity
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.home.AdultTipActivity
import cn.lorleto.core.main.home.PayInvalidEvent
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.setting.authcard.AuthCardActivity
import cn.lorleto.core.trade.code.ScanQrCodeOnlineActivity
import cn.lorleto.core.trade.offline.OfflineNewActivity
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity
import cn.lorleto.core.trade.order.online.OnlineOrderDetailActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicReference

/** The home tab as the program opens it: its page, the member's cards, its dialogs and the scan. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Controllers of every activity a test built, in the order they were started.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() {
        TestServer.start()
        TestServer.resetApp()
    }

    /**
     * Teardown runs in reverse of start order, so a page opened from another is destroyed before
     * the page that opened it.
     */
    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Appends an eight-digit number from 10,000,000 to 99,999,998, because Math.random() stays
     * below 1. For example, 0.5 gives 10,000,000 + 44,999,999, which makes "13454999999". The
     * number is random, so runs rarely reuse a mobile.
     */
    private fun newMobile() = "134" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    /**
     * setup() takes the activity through create, start and resume, so its views exist when the
     * controller is returned.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent from Robolectric's queue, so a second call gets
        // the activity started after it.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The page is built from the very intent that was started, so its extras reach the new
        // activity as the app set them.
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    /** The shown view with this text, on the screen or scrolled off it. */
    private fun View.find(text: String): View? = when {
        // contentEquals compares characters, so styled or spanned text still matches a plain
        // String. isShown is false if this view or any of its parents is not visible.
        this is TextView && text.contentEquals(this.text) && isShown -> this
        // Searches depth first in child order and returns the first match, so the earlier of two
        // views with the same text wins.
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    private fun Activity.shows(text: String) = window.decorView.find(text) != null

    /**
     * The !! fails the test at once if no shown view has this text.
     */
    private fun Activity.click(text: String) = Screens.click(window.decorView.find(text)!!)

    /** The page a link names: as the intent's data, or in its extras. */
    private fun Intent.opens(url: String) = dataString == url || extras?.keySet()?.any { extras!!.get(it) == url } == true

    /**
     * takeIf turns a dialog that has been dismissed but is still the latest one into null.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Waits for the dialog with this button, and taps it. */
    private fun tapInDialog(id: Int) {
        // The id must first appear in the showing dialog before it can be tapped.
        TestServer.waitFor { dialog()?.findViewById<View>(id) != null }
        dialog()!!.findViewById<View>(id).performClick()
        // Waits until that button is gone, so the following tapInDialog cannot find the same
        // dialog again before it closes.
        TestServer.waitFor { dialog()?.findViewById<View>(id) == null }
    }

    private fun agreeToTheVisitorsAgreements() {
        // The privacy dialog comes before the service one, and tapInDialog waits for each in turn.
        tapInDialog(R.id.btnPrivacyConfirm)
        tapInDialog(R.id.btnUserConfirm)
    }

    @Test
    fun visitorAgreesToPrivacyThenServiceOnceAndIsNotAskedAgain() {
        main()
        agreeToTheVisitorsAgreements()
        // UserManager2 reports both agreements after the taps, each at version "2.0".
        assertEquals("2.0", UserManager2.lazyInstance.policyAgreement?.version)
        assertEquals("2.0", UserManager2.lazyInstance.getServiceAgreement()?.version)

        // A second MainActivity in the same app state should see the agreements already kept and
        // show no dialog.
        val again = main()
        TestServer.waitFor { again.shows("鼠标垫") }
        // A dialog could still open after the goods appear, so the test lets pending calls answer
        // before asserting there is none.
        settle()
        assertNull(dialog())
    }

    /** Lets the server calls under way answer. */
    private fun settle() {
        // The condition only turns true 500 ms from now, so waitFor keeps going for at least that
        // long.
        val end = System.currentTimeMillis() + 500
        TestServer.waitFor { System.currentTimeMillis() > end }
    }

    @Test
    fun homePageShowsTheServersIconsBannersAndGoodsAndOpensThem() {
        val main = main()
        TestServer.waitFor { main.shows("预约订座") && main.shows("新人专享") && main.shows("意见反馈") && main.shows("鼠标垫") }
        // the banner row, then the three goods
        assertEquals(4, main.findViewById<RecyclerView>(R.id.rv_home).adapter!!.itemCount)
        assertTrue(main.findViewById<View>(R.id.home_banner).isShown)
        main.click("预约订座")
        // opens() accepts the link either as the intent's data or as the value of any extra.
        assertTrue(shadowOf(main).nextStartedActivity.opens("http://h5.example/home/book-seat"))
        main.click("鼠标垫")
        // Tapping a goods row opens its detail page, and next() asserts the class.
        next(main, MallGoodsDetailActivity::class.java)
    }

    @Test
    fun membersReservationAndMealOrderShowAsCardsThatOpenThem() {
        TestServer.login("13900000200")
        val main = main()
        // The member's reservation and meal cards are filled from the server, so both texts are
        // awaited first.
        TestServer.waitFor { main.shows("示例一号店") && main.shows("待支付") }
        assertTrue(main.findViewById<TextView>(R.id.text_reservation_tip).text.contains("5566"))
        main.findViewById<View>(R.id.home_reservation_layout).performClick()
        next(main, OnlineOrderDetailActivity::class.java)
        main.findViewById<View>(R.id.home_ordermeal_state_layout).performClick()
        next(main, MealOrderDetailActivity::class.java)
        // A logged-in member sees the cards instead of the login prompt.
        assertFalse(main.shows("登录后查看上机、点餐与预约信息"))

        // the order can no longer be paid: the card goes, as the server has no meal order under way
        val cancelled = AtomicReference<Any>()
        // Both success and error are stored, so the wait below ends whichever way the cancel
        // answers.
        UserApi.cancelMealOrder("C0101", "").subscribe({ cancelled.set(it) }, { cancelled.set(it) })
        TestServer.waitFor { cancelled.get() != null }
        // The event is posted only after the cancel has answered, so when the home reloads, the
        // server no longer has that order.
        EventBus.getDefault().post(PayInvalidEvent())
        TestServer.waitFor { !main.shows("待支付") }
        assertTrue(main.shows("示例一号店"))
    }

    @Test
    fun onlineMemberLogsOffFromTheHomeCard() {
        TestServer.login(newMobile())
        val online = AtomicReference<Any>()
        // The session at a machine starts on the server before main() opens, so the home shows the
        // online card with its log-off button.
        UserApi.startQrLoginClient("S0001", "A007", "", null).subscribe({ online.set(it) }, { online.set(it) })
        TestServer.waitFor { online.get() != null }
        val main = main()
        TestServer.waitFor { main.findViewById<View>(R.id.btn_online_offline)?.isShown == true }
        main.findViewById<View>(R.id.btn_online_offline).performClick()
        // The offline page is only started after the click's server call answers, so the test
        // waits for it before consuming the intent.
        TestServer.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        next(main, OfflineNewActivity::class.java)
    }

    @Test
    fun membersDialogsComeOneAtATimeByPriorityAndOnlyOnce() {
        TestServer.login(newMobile())
        val main = main()
        // Each tapInDialog waits for its own dialog, so the order of these calls is the order the
        // dialogs must come in. Any other order stalls the wait.
        agreeToTheVisitorsAgreements()
        tapInDialog(R.id.btnMemberInitConfirm)
        tapInDialog(R.id.iv_confirm) // the bonus coupons given: to the coupon list
        // Confirming the coupon dialog has started the coupon list. Consuming that intent here
        // keeps it from being mistaken for a later page.
        assertEquals(CouponListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tapInDialog(R.id.iv_bind_card_coupon_close)
        tapInDialog(R.id.iv_push_advertise_close)
        assertEquals("1.1", UserManager2.lazyInstance.agreement?.version)

        // another device of the member: the server knows what the member agreed to and was shown
        SpHelper.instance.setPolicyAgreement(null)
        SpHelper.instance.setServiceAgreement(null)
        SpHelper.instance.setAgreement(null)
        val again = main()
        TestServer.waitFor { again.shows("鼠标垫") }
        settle()
        assertNull(dialog())
    }

    @Test
    fun refusingTheMemberAgreementLogsOut() {
        TestServer.login(newMobile())
        main()
        agreeToTheVisitorsAgreements()
        // Cancelling the member agreement dialog ends the login.
        tapInDialog(R.id.btnMemberInitCancel)
        assertFalse(UserManager2.lazyInstance.isLoggedIn())
    }

    /** Taps the scan, types the code into the camera's stand-in and hands its answer back. */
    private fun scan(main: MainActivity, code: String) {
        main.findViewById<View>(R.id.txv_home_scan).performClick()
        // peek leaves the camera intent queued for next() and keeps it as the request that the
        // result must answer.
        val request = shadowOf(main).peekNextStartedActivity()
        val camera = next(main, ScanCaptureActivity::class.java)
        camera.findViewById<EditText>(R.id.edt_scan_code).setText(code)
        camera.findViewById<View>(R.id.btn_scan_code).performClick()
        // The camera page finishes once the code is entered, so its result code and intent are
        // set.
        assertTrue(camera.isFinishing)
        // Hands the camera's result back to main, paired with the request it was started for.
        shadowOf(main).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    @Test
    fun scanWithoutACardKeepsTheCodeForTheRealNamePage() {
        val main = main()
        // The visitor is not logged in, so the scan has no card to go with.
        scan(main, "QR-S0001-A003")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AuthCardActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra(AuthCardActivity.KEY_FROM_QR_SCAN, false))
        // The scanned code is kept in SpHelper, so the real-name page can use it after the card is
        // made.
        assertEquals("QR-S0001-A003", SpHelper.instance.getQrScanParameter())
    }

    @Test
    fun memberScansAPcAndItsPageOpens() {
        TestServer.login(newMobile())
        val main = main()
        scan(main, "QR-S0001-A006")
        // The scanned PC's page starts only after the server answers, so the test waits for it
        // before next() consumes the intent.
        TestServer.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val page = next(main, ScanQrCodeOnlineActivity::class.java)
        TestServer.waitFor { page.shows("A006号机") }
    }

    @Test
    fun memberWithACardMadeForAMinorSeesTheNoticeAndCanOnlyLogOut() {
        TestServer.login("13900000007")
        val merged = AtomicReference<Any>()
        // The card check runs before main(), so the home's first load already finds the member's
        // card.
        UserApi.checkIdCard("310101201201011237").subscribe({ merged.set(it) }, { merged.set(it) })
        TestServer.waitFor { merged.get() != null }
        val main = main()
        // The notice page opens only after the home's server calls answer.
        TestServer.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val notice = next(main, AdultTipActivity::class.java)
        // The notice leaves the member no way forward but logging out, which clears the login.
        notice.findViewById<View>(R.id.btn_logout).performClick()
        assertFalse(UserManager2.lazyInstance.isLoggedIn())
    }
}
