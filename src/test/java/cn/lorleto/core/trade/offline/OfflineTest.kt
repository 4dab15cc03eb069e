/*
 * Robolectric tests of logging off. Each test gets a member online, either by calling the login
 * API as goOnline does or from seeded data. It then opens a log-off page with the resulting online
 * state, confirms through the page's dialog, and asks the server whether a session is left. open
 * builds whatever activity an intent names and records its controller, so destroy can tear it down
 * newest first before the app is reset. call here hands back errors as values instead of failing,
 * so a test can read the server's refusal message.
 */
package cn.lorleto.core.trade.offline

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.TestServer
import cn.lorleto.core.data.CouponCnt
import cn.lorleto.core.data.OfflineFeeType
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.UserOnlineCostInfoBody
import cn.lorleto.core.data.UserOnlineStatus
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.MainActivity
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun server() {
        TestServer.start()
        TestServer.resetApp()
    }

    @After
    fun destroy() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
        TestServer.resetApp()
    }

    private fun newMobile() = "135" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().also { controllers.add(it) }.get()

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): AppCompatActivity {
        // Every page opened here is treated as an AppCompatActivity, as confirmOffline needs its
        // supportFragmentManager.
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        return Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()
    }

    /**
     * Returns the emitted value or the Throwable itself. Callers cast the answer, so an unexpected
     * error surfaces as a failed cast unless, as with the coupon refusal, the Throwable is what
     * the test expects.
     */
    private fun <T> call(request: io.reactivex.Flowable<T>): Any {
        val answer = AtomicReference<Any>()
        request.subscribe({ answer.set(it) }, { answer.set(it) })
        TestServer.waitFor { answer.get() != null }
        return answer.get()
    }

    /** The member logs in on a free client, as the scan page does. */
    private fun goOnline(store: String, client: String): UserSurfInfoBody {
        // The login's answer is ignored; what counts is the state the server reports afterwards,
        // and the !! fails the test if the member is not online.
        call(UserApi.startQrLoginClient(store, client, "", null))
        return onlineState()!!
    }

    /**
     * as? turns an error or any other answer into null, which the tests read as no session left.
     */
    private fun onlineState(): UserSurfInfoBody? = call(UserApi.getUserOnlineState()) as? UserSurfInfoBody

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the confirm button, then the dialog's confirm. */
    private fun AppCompatActivity.confirmOffline() {
        findViewById<View>(R.id.btn_offline_confirm).performClick()
        // The dialog comes up as a fragment found by tag, so the tag is polled until the fragment
        // is there before its button is clicked.
        TestServer.waitFor { supportFragmentManager.findFragmentByTag("CommonDialogBuilder2") != null }
        (supportFragmentManager.findFragmentByTag("CommonDialogBuilder2") as DialogFragment)
            .dialog!!.findViewById<View>(R.id.btn_dialog_positive).performClick()
    }

    @Test
    fun logOffEndsTheSessionAndTheSuccessPageGoesHome() {
        TestServer.login(newMobile())
        val state = goOnline("S0001", "A004")
        val host = host()
        // The not-on-seat page shows the store's name and address without any wait.
        OfflineNotOnSeatNewActivity.start(host, state)
        val page = open(shadowOf(host).nextStartedActivity)
        assertEquals("示例一号店", page.text(R.id.tv_store_name))
        assertEquals("示例市示例区一号路 1 号", page.text(R.id.tv_store_address))

        page.confirmOffline()
        TestServer.waitFor { page.isFinishing }
        assertNull(onlineState())
        val success = open(shadowOf(page).nextStartedActivity)
        // Logged off straight after logging on, the bill on the success page is ¥0.
        assertEquals("¥0", success.text(R.id.tv_offline_cost))
        success.findViewById<View>(R.id.btn_offline_success_confirm).performClick()
        // The success page's confirm button leads to the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(success).nextStartedActivity.component!!.className)
    }

    @Test
    fun billOfTheNewSystemIsShownWithItsDetailBeforeLoggingOff() {
        TestServer.login(newMobile())
        val state = goOnline("S0001", "A005")
        assertEquals(UserOnlineStatus.OnlineNew, state.userStatus)
        val host = host()
        OfflineNewActivity.start(host, state)
        val page = open(shadowOf(host).nextStartedActivity)
        // The bill loads after the page opens, hence the wait; ¥0 and 0小时0分钟 follow from logging
        // off straight away.
        TestServer.waitFor { page.text(R.id.tv_offline_pay_amount) == "¥0" }
        assertEquals("0小时0分钟", page.text(R.id.tv_online_total_time))
        page.findViewById<View>(R.id.btn_offline_cost_detail).performClick()
        // The cost detail opens a PopupWindow rather than a screen, so it is found through the
        // application's shadow as the latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals("¥0", popup.findViewById<TextView>(R.id.tv_offline_cost_fee).text.toString())

        page.confirmOffline()
        TestServer.waitFor { page.isFinishing }
        assertNull(onlineState())
    }

    @Test
    fun oldSystemStoreLogsOffOnItsOwnPageAndAnotherStoreRefuses() {
        TestServer.login(newMobile())
        val state = goOnline("S0002", "E002")
        assertEquals(UserOnlineStatus.Online, state.userStatus)
        val host = host()
        // Copying the state with commonCode S0001 makes the page log off at a store the member is
        // not on. The server refuses this with a toast, and the page stays open.
        OfflineNotOnSeatNewActivity.start(host, state.copy(commonCode = "S0001"))
        val other = open(shadowOf(host).nextStartedActivity)
        other.confirmOffline()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "您当前未在该门店上机" }
        assertFalse(other.isFinishing)

        // OfflineActivity takes no state; once loaded it shows the member's store, 示例二号店.
        OfflineActivity.start(host)
        val page = open(shadowOf(host).nextStartedActivity)
        TestServer.waitFor { page.text(R.id.tv_store_name) == "示例二号店" }
        page.confirmOffline()
        TestServer.waitFor { page.isFinishing }
        assertNull(onlineState())
        assertEquals(OfflineSuccessActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    /** The n-th row of a list, laid out. */
    private fun RecyclerView.row(position: Int): View {
        // Rows are created when the list lays out, which can come after the data arrives, so the
        // position is polled first.
        TestServer.waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.checked() = findViewById<CheckedTextView>(R.id.ct_coupon_select).isChecked

    @Test
    fun couponsAndTimeCardOnTheLogOffPageComeOffTheBillAndAreUsed() {
        // Online on S0001's A008 for five hours (¥30 so far), with a one-hour time card (¥6) and coupons of ¥5
        // from ¥20, ¥3, and ¥10 from ¥50.
        TestServer.login("13900000400")
        val host = host()
        // This member is already online, so its state is read straight from the server.
        OfflineNewActivity.start(host, onlineState()!!)
        val page = open(shadowOf(host).nextStartedActivity)
        val fees = page.findViewById<RecyclerView>(R.id.rv_offline_cost)
        val couponLine = fees.row(0).findViewById<AutoPaddingHeightLayout>(R.id.layout_offline_cost_coupon_amount)
        // The ¥5 coupon on ¥20 is picked by default, and the one-hour card takes ¥6 off.
        assertEquals("-¥5.00", couponLine.content)
        val timeLine = fees.row(1).findViewById<AutoPaddingHeightLayout>(R.id.layout_offline_cost_amount)
        assertEquals("-¥6", timeLine.content)

        // Tapping the coupon line opens the coupon list on the page.
        couponLine.performClick()
        val coupons = page.findViewById<RecyclerView>(R.id.rv_offline_coupon)
        assertEquals(View.VISIBLE, coupons.visibility)
        assertTrue(coupons.row(0).checked())
        // The ¥10 coupon needs ¥50 but the bill is ¥30, so its row is covered and cannot be
        // picked; the click below leaves it unchecked.
        assertEquals(View.VISIBLE, coupons.row(2).findViewById<View>(R.id.view_trans).visibility)
        coupons.row(1).findViewById<View>(R.id.layout_bottom).performClick()
        // Picking the ¥3 coupon as well raises the amount taken off from ¥5 to ¥8.
        TestServer.waitFor { couponLine.content == "-¥8.00" }
        assertTrue(coupons.row(1).checked())
        coupons.row(2).findViewById<View>(R.id.layout_bottom).performClick()
        assertFalse(coupons.row(2).checked())

        val bill = call(UserApi.getUserOnlineCostNewInfo("S0001")) as UserOnlineCostInfoBody
        // Index 2 is the ¥10 coupon. Asking the server to recalculate with it alone comes back as
        // an error carrying the refusal text.
        val tenYuan = bill.couponList!![2].code!!
        assertEquals("该优惠券不可用", (call(UserApi.reCalculateUserOnlineCostInfo("S0001", listOf(tenYuan))) as Throwable).message)
        page.confirmOffline()
        TestServer.waitFor { page.isFinishing }
        // The bill less ¥6 and ¥8 was paid (a minute more if one passed meanwhile); only the ¥10 coupon is left.
        val paid = 100 - (call(UserApi.getUserCenterCombineApi()) as UserCenterCombine).amountCash!!
        // With the normal fee at ¥30, the expected payment is 30 − 6 − 8 = 16. ¥30 for five hours
        // is ¥0.1 a minute, which is the one extra minute the check also allows.
        val expected = bill.getFeeListItemAmount(OfflineFeeType.Normal) - 6 - 8
        assertTrue("paid $paid", Math.abs(paid - expected) < 0.001 || Math.abs(paid - expected - 0.1) < 0.001)
        val left = (call(UserApi.getUnusedCntCoupon(0)) as CouponCnt).list!!.map { it.code }
        // Only this bill's coupons are compared, so other coupons the member holds do not matter;
        // the two picked are gone and the ¥10 one is left.
        assertEquals(listOf(tenYuan), left.filter { it in bill.couponList!!.map { c -> c.code } })
    }
}
