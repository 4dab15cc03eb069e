package cn.lorleto.core.trade.recharge

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.trade.coupon.CouponListActivity
import cn.lorleto.core.wxapi.WXPayEntryActivity
import cn.lorleto.stubserver.TestBilling
import java.util.concurrent.atomic.AtomicReference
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Recharge: a store, an amount, an activity or a coupon, then WeChat or Alipay, whose billing answers unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class RechargeTest {

    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() {
        started.reversed().forEach { it.pause().stop().destroy() }
        TestBilling.answerPaid(TestServer.start(), false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity, cls: Class<out Activity>): Activity {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls as Class<Activity>, intent).setup().also { started.add(it) }.get()
    }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()

    /** The recharge page as the wallet opens it. */
    private fun recharge(): Activity = host().let { AppLinkRouter.openRecharge(it, true); next(it, RechargeActivity::class.java) }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun newMobile() = "138" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    private fun balance(): Double {
        val answer = AtomicReference<Any>()
        UserApi.getUserCenterCombineApi().subscribe({ answer.set(it) }, { answer.set(it) })
        TestServer.waitFor { answer.get() != null }
        return (answer.get() as UserCenterCombine).amountCash!!
    }

    @Test
    fun aWeChatRechargeStaysUnpaidAndTheBalanceAsItWas() {
        TestServer.login(newMobile())
        val page = recharge()
        TestServer.waitFor { page.shows("示例一号店") && page.shows("充值送网费") && page.shows("100元\n送15元") }
        page.click("100元\n送15元")
        page.click("立即充值 ¥100")
        // WeChat's stand-in answers on the app's WXPayEntryActivity: not paid
        val app = shadowOf(RuntimeEnvironment.getApplication())
        TestServer.waitFor { app.peekNextStartedActivity()?.component?.className == WXPayEntryActivity::class.java.name }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, app.nextStartedActivity).setup().also { started.add(it) }
        TestServer.waitFor { toast() == "支付未完成，余额未变动" }
        assertEquals(0.0, balance(), 0.001)
    }

    @Test
    fun aPaidRechargeIsCreditedWithItsActivityReward() {
        TestBilling.answerPaid(TestServer.start(), true)
        TestServer.login(newMobile())
        val page = recharge()
        TestServer.waitFor { page.shows("50元\n送5元") }
        page.click("50元\n送5元")
        page.findViewById<View>(R.id.rb_pay_alipay).performClick()
        page.click("立即充值 ¥50")
        TestServer.waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val done = next(page, RechargeWaitActivity::class.java)
        assertFalse(Screens.find(done.window.decorView, "¥50") == null)
        assertEquals(55.0, balance(), 0.001)
    }

    @Test
    fun aCouponFromTheListIsChosenAndHoldsFromItsMinimum() {
        TestServer.login("13900000100")
        val from = host()
        CouponListActivity.start(from)
        val list = next(from, CouponListActivity::class.java)
        TestServer.waitFor { list.shows("充值满100送10元") }
        val rows = list.findViewById<RecyclerView>(R.id.rv_coupon)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { Screens.find(it, "充值满100送10元") != null }
            .findViewById<View>(R.id.btn_use_recharge).performClick()
        val page = next(list, RechargeActivity::class.java)
        TestServer.waitFor { page.shows("100元\n用充值满100送10元") && page.shows("50元") }
        assertEquals("充值满100送10元", page.findViewById<TextView>(R.id.tv_recharge_discount).text.toString())
        page.click("50元")
        page.click("立即充值 ¥50")
        TestServer.waitFor { toast() == "未达到该优惠券的充值金额" }
    }

    /** Opens the discount choice, lets choose() pick, and hands its answer back to the recharge page. */
    private fun chooseDiscount(page: Activity, choose: (FragmentActivity) -> Unit) {
        page.findViewById<View>(R.id.tv_recharge_discount).performClick()
        val request = shadowOf(page).peekNextStartedActivity()
        val choice = next(page, SelectDiscountActivity::class.java) as FragmentActivity
        choose(choice)
        shadowOf(page).receiveResult(request, shadowOf(choice).resultCode, shadowOf(choice).resultIntent)
    }

    @Test
    fun theDiscountChoiceShowsRulesAndTakesNoActivityOrACoupon() {
        TestServer.login("13900000100")
        val page = recharge()
        TestServer.waitFor { page.shows("充值送网费") }
        chooseDiscount(page) { choice ->
            TestServer.waitFor { choice.shows("  娱乐卡会员充值加赠") }
            choice.findViewById<RecyclerView>(R.id.rv_select_activity).getChildAt(0).findViewById<View>(R.id.tv_activity_name).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val rules = choice.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first()
            assertEquals("活动期间充值指定金额，到账时加赠网费。",
                rules.requireView().findViewById<TextView>(R.id.dialog_rule_content).text.toString().trim())
            rules.dismiss()
            choice.click("不参与活动")
            choice.findViewById<View>(R.id.btn_select_activity_confirm).performClick()
        }
        TestServer.waitFor { page.shows("不使用优惠") && page.shows("100元") }

        chooseDiscount(page) { choice ->
            choice.findViewById<ViewPager>(R.id.view_pager_discount).setCurrentItem(0, false)
            shadowOf(Looper.getMainLooper()).idle()
            val rows = choice.findViewById<RecyclerView>(R.id.rv_select_coupon)
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { Screens.find(it, "充值满100送10元") != null }
                .findViewById<View>(R.id.layout_bottom).performClick()
            choice.findViewById<View>(R.id.btn_select_coupon_confirm).performClick()
        }
        TestServer.waitFor { page.shows("100元\n用充值满100送10元") }
        assertEquals("充值满100送10元", page.findViewById<TextView>(R.id.tv_recharge_discount).text.toString())
    }

    @Test
    fun anotherAmountIsTypedIn() {
        TestServer.login(newMobile())
        val page = recharge() as FragmentActivity
        TestServer.waitFor { page.shows("其他金额") }
        page.click("其他金额")
        shadowOf(Looper.getMainLooper()).idle()
        val input = page.supportFragmentManager.findFragmentByTag(RechargeMoneyInputDialog::class.java.simpleName) as DialogFragment
        input.dialog!!.findViewById<EditText>(R.id.edt_recharge_money).setText("88")
        input.dialog!!.findViewById<View>(R.id.btn_recharge_money_confirm).performClick()
        TestServer.waitFor { page.shows("立即充值 ¥88") }
    }
}
