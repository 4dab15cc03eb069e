/*
 * Checks the invite reward screen for the seeded member: the totals and friends on its two tabs,
 * the once-a-day reminder to a friend who has not finished, and the rules and QR code dialogs
 * reached from the bottom of the list. rewards() logs in and lets a bare activity call
 * InviteRewardActivity.start with the tab to open. It then builds the screen from the recorded
 * intent, keeping controllers in started for teardown in reverse order. The dialog helpers search
 * one level below the activity's fragments, in their child managers, as well as the activity's own
 * manager.
 */
package cn.lorleto.core.setting

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.setting.invite.InviteRewardActivity
import cn.lorleto.core.setting.invite.RewardWillFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The friends the member invited (seeded for 13900000100), their rewards, the invite's rules and QR code. */
@RunWith(RobolectricTestRunner::class)
class InviteTest {

    /**
     * Controllers in start order, destroyed in reverse after each test.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /** The invite rewards on a tab, opened as the Mine tab opens them, with the totals it was given. */
    private fun rewards(tab: Int): InviteRewardActivity {
        TestServer.login("13900000100")
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()
        // The two totals passed here are zeros; the tests then wait for the server's figures, such
        // as 10 yuan and 2 people, to show.
        InviteRewardActivity.start(from, tab, 0, 0)
        // Read without waiting, so this relies on start having recorded the intent by the time it
        // returns.
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(InviteRewardActivity::class.java, intent).setup().also { started.add(it) }.get()
    }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun FragmentActivity.dialogView(): View {
        // Rebuilt on each call because the fragments change as dialogs show. It covers the
        // activity's fragments and their direct children.
        val all = { supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments } }
        TestServer.waitFor { all().any { it is DialogFragment && it.dialog?.isShowing == true } }
        return all().filterIsInstance<DialogFragment>().first { it.dialog?.isShowing == true }.dialog!!.window!!.decorView
    }

    @Test
    fun tabsShowTheTotalsAndTheFriendsOfEach() {
        val page = rewards(InviteRewardActivity.TAB_GIVEN)
        // The header totals: 10 yuan already rewarded and 2 friends still to finish.
        TestServer.waitFor { page.shows("10元 已获奖励") && page.shows("2人 待完成") }
        // The given tab lists a rewarded friend by masked name, an amount of 5.00 and a friend
        // refused under the rules.
        TestServer.waitFor { page.shows("王**") && page.shows("5.00") && page.shows("不符合活动规则") }
        // TAB_WILL is used directly as the pager index of the pending friends' tab.
        page.findViewById<ViewPager>(R.id.view_pager_reward).setCurrentItem(InviteRewardActivity.TAB_WILL, false)
        TestServer.waitFor { page.shows("赵**") && page.shows("孙**") }
    }

    @Test
    fun aFriendNotDoneYetIsRemindedOnceADay() {
        val page = rewards(InviteRewardActivity.TAB_WILL)
        TestServer.waitFor { page.shows("孙**") }
        // The single pending-tab fragment's list; its rows are reached through view holders by
        // adapter position.
        val list = page.supportFragmentManager.fragments.filterIsInstance<RewardWillFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv_reward)
        // Position 1 is the second pending friend. The same button is tapped twice to show that a
        // second tap on the same day is refused.
        val remind = { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btn_tip_user).performClick() }
        remind()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "已提醒好友" }
        remind()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "今天已经提醒过TA了" }
    }

    @Test
    fun rulesAndQrCodeOpenFromTheBottomOfTheList() {
        val page = rewards(InviteRewardActivity.TAB_GIVEN)
        TestServer.waitFor { page.shows("活动规则") }
        Screens.click(Screens.find(page.window.decorView, "活动规则")!!)
        val rules = page.dialogView()
        TestServer.waitFor { Screens.find(rules, "1. 好友通过你的邀请码注册并完成首次上网，即为邀请成功。\n2. 每邀请成功一位好友，奖励5元网费，每月最多奖励10位。\n3. 同一设备、同一身份证仅计一次。") != null }
        rules.findViewById<View>(R.id.layout_rule_close).performClick()
        // Waits for the rules dialog to close so the QR dialog opened next is the one dialogView()
        // finds.
        TestServer.waitFor { !page.dialogShowing() }
        Screens.click(Screens.find(page.window.decorView, "面对面邀请")!!)
        val qrCode = page.dialogView().findViewById<ImageView>(R.id.iv_qrcode)
        TestServer.waitFor { qrCode.drawable != null }
        // A drawable of positive width shows that a QR image was actually produced.
        assertEquals(true, qrCode.drawable.intrinsicWidth > 0)
    }

    /**
     * Unlike dialogView(), this looks only in each fragment's child manager, not the activity's
     * own.
     */
    private fun FragmentActivity.dialogShowing() = supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        .any { it is DialogFragment && it.dialog?.isShowing == true }
}
