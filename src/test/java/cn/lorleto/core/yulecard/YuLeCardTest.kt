package cn.lorleto.core.yulecard

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.mine.UserCenterViewModel
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.membercard.BuyMemberCardSuccessActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.stubserver.Balances
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicReference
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
import org.robolectric.shadows.ShadowToast

/** The YuLe card page as the member-card order opens it: buying a card, its rules, the birthday. */
@RunWith(RobolectricTestRunner::class)
class YuLeCardTest {

    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun newMobile() = "138" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    /** The card page, opened as a member-card order's detail opens it, with its cards shown. */
    private fun cardPage(): YuLeCardActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        AppLinkRouter.startMemberCardPage(from, false, false, false, false, "", "")
        val page = next(from, YuLeCardActivity::class.java)
        TestServer.waitFor { page.shows("黄金卡") && (page.findViewById<Button>(R.id.btn_buy).isEnabled
                || page.findViewById<View>(R.id.txv_buy_tip).visibility == View.VISIBLE) }
        return page
    }

    /** The page scrolls to the text, where it is on the page. */
    private fun Activity.shows(text: String): Boolean {
        val view = window.decorView.findViewsWithText(text) ?: return false
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        return Screens.find(window.decorView, text) != null
    }

    private fun View.findViewsWithText(text: String): View? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull { it is android.widget.TextView && it.text.toString() == text }
    }

    private fun Activity.click(text: String) {
        assertTrue(shows(text))
        Screens.click(Screens.find(window.decorView, text)!!)
    }

    /** Taps the n-th card, and waits until the server has said whether it can be bought. */
    private fun YuLeCardActivity.pick(position: Int, name: String) {
        val cards = findViewById<RecyclerView>(R.id.rv_yulecard)
        cards.scrollToPosition(position)
        TestServer.waitFor { cards.findViewHolderForAdapterPosition(position) != null }
        cards.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestServer.waitFor { shows(name) }
        TestServer.waitFor { supportFragmentManager.fragments.none { it is DialogFragment } }
    }

    private fun FragmentActivity.dialogView(): View {
        TestServer.waitFor { supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
        return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.dialog?.isShowing == true }
            .dialog!!.window!!.decorView
    }

    @Test
    fun cardIsBoughtFromTheBalanceWithACouponAndShowsAmongTheOrders() {
        TestServer.login("13900000100")
        Balances.payIn(TestServer.start(), "13900000100", 100)
        val page = cardPage()
        page.pick(2, "钻石卡")
        TestServer.waitFor { page.shows("钻石卡专享券") }
        page.click("钻石卡专享券")
        TestServer.waitFor { page.shows("¥80.00") }
        // Another card takes the chosen coupon back at once: its price and purchase don't use it.
        val cards = page.findViewById<RecyclerView>(R.id.rv_yulecard)
        cards.scrollToPosition(1)
        TestServer.waitFor { cards.findViewHolderForAdapterPosition(1) != null }
        cards.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue((page.findViewById<RecyclerView>(R.id.rv_yulecard_coupon).adapter as YuLeCardCouponAdapter).selectedItems.isEmpty())
        page.pick(2, "钻石卡")
        TestServer.waitFor { page.shows("钻石卡专享券") }
        page.click("钻石卡专享券")
        TestServer.waitFor { page.shows("¥80.00") }
        page.click("立即开通")
        val success = next(page, BuyMemberCardSuccessActivity::class.java)
        success.findViewById<View>(R.id.btn_confirm).performClick()
        val orders = next(success, TradeOrderListActivity::class.java)
        TestServer.waitFor { orders.shows("开卡时间：" + LocalDate.now()) }
    }

    @Test
    fun rightOfACardOpensItsDescription() {
        TestServer.login(newMobile())
        val page = cardPage()
        TestServer.waitFor { page.shows("免费饮品") }
        page.click("免费饮品")
        val dialog = page.dialogView()
        TestServer.waitFor { Screens.find(dialog, "每月可在门店吧台领取一杯饮品。") != null }
    }

    @Test
    fun shortBalanceAndWeChatLeaveTheCardUnbought() {
        val mobile = newMobile()
        TestServer.login(mobile)
        val page = cardPage()
        page.click("立即开通")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "余额不足，请先充值" }
        Balances.payIn(TestServer.start(), mobile, 100)
        page.findViewById<RadioButton>(R.id.rb_pay_wechat).isChecked = true
        page.click("立即开通")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun higherCardHeldLeavesLowerOnesUnavailable() {
        val mobile = newMobile()
        TestServer.login(mobile)
        Balances.payIn(TestServer.start(), mobile, 100)
        val page = cardPage()
        page.pick(1, "白金卡")
        page.click("立即开通")
        next(page, BuyMemberCardSuccessActivity::class.java)
        val again = cardPage()
        TestServer.waitFor { again.shows("有效期至 " + LocalDate.now().plusDays(30)) }
        assertFalse(again.findViewById<View>(R.id.btn_buy).isEnabled)
        TestServer.waitFor { again.shows("您已拥有更高等级的娱乐卡") }
    }

    @Test
    fun birthdayIsSetOnceFromTheCardPage() {
        TestServer.login(newMobile())
        // the member's flags come with the member, as the home and Mine tabs load them
        UserCenterViewModel(ApplicationProvider.getApplicationContext()).loadUserInfo()
        TestServer.waitFor { UserManager2.lazyInstance.canModifyBirthday() }
        val page = cardPage()
        page.findViewById<View>(R.id.layout_birthday).performClick()
        page.dialogView().findViewById<View>(R.id.dialog_set_btn_positive).performClick()
        val tip = page.dialogView()
        TestServer.waitFor { Screens.find(tip, "2000.01.01") != null }
        tip.findViewById<View>(R.id.dialog_tip_btn_positive).performClick()
        TestServer.waitFor { page.findViewById<View>(R.id.layout_birthday).visibility == View.GONE }
        val user = AtomicReference<UserInfo>()
        UserApi.getUserInfo().subscribe(user::set)
        TestServer.waitFor { user.get() != null }
        assertEquals("2000-01-01", user.get().birthday)
    }
}
