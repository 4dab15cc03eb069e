/*
 * Drives the point centre, its earned and spent detail pages and the point task list through
 * Robolectric against the test server, with a fresh install for each test. Each screen is reached
 * the way the app reaches it. A bare host activity calls the screen's start method, then next()
 * takes the recorded intent and builds the real activity from it. Every controller built goes into
 * started so destroy() can tear them down in reverse. The screens load from the server, so most
 * checks are wrapped in TestServer.waitFor rather than asserted straight after a click.
 */
package cn.lorleto.core.point

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.util.FileUtils
import java.io.File
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The member's points (seeded for 13900000100), their records and the point tasks. */
@RunWith(RobolectricTestRunner::class)
class PointTest {

    /**
     * Every activity controller set up during the test, in start order. destroy() reverses it so
     * later screens are paused, stopped and destroyed before the ones that opened them.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * A random 11-digit mobile, so each run gets a new member. The eight digits after 139 run from
     * 20,000,000 to 99,999,998: a random of 0.5 gives 20,000,000 + 39,999,999 = "13959999999".
     * Being at least 20,000,000, they never match the seeded 13900000100.
     */
    private fun newMobile() = "139" + (20_000_000 + (Math.random() * 79_999_999).toLong())

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Peeking leaves the intent recorded, so the wait does not consume it before the next line
        // takes it.
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once if the screen opened is not the one expected, instead of building the
        // wrong class from its intent.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().also { started.add(it) }.get()

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun FragmentActivity.dialogView(): View {
        // Finds the first DialogFragment in the activity's own fragment manager whose dialog is
        // showing and returns its window's root view for text searches. Fragments held in child
        // managers are not looked at.
        TestServer.waitFor { supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
        return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first { it.dialog?.isShowing == true }
            .dialog!!.window!!.decorView
    }

    /** The task list, as the mall's and the web pages' credit-city links open it. */
    private fun tasks(): PointTaskActivity {
        val from = host()
        PointTaskActivity.start(from)
        val page = next(from, PointTaskActivity::class.java)
        // The daily sign-in row showing is taken as the sign that the task list has loaded.
        TestServer.waitFor { page.shows("每日签到") }
        return page
    }

    /** The task's row, scrolled into view. */
    private fun PointTaskActivity.row(name: String): View {
        val list = findViewById<RecyclerView>(R.id.rv_point_task)
        // Looks the task up by name in the adapter's data, then scrolls there and waits for the
        // holder, since the RecyclerView only binds rows near the visible area.
        val at = (list.adapter as PointTaskRecommendAdapter).data.indexOfFirst { it.taskName == name }
        list.scrollToPosition(at)
        TestServer.waitFor { list.findViewHolderForAdapterPosition(at) != null }
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The point centre, as the Mine tab opens it. */
    private fun center(): PointCenterActivity {
        // The seeded member whose totals the tests below check.
        TestServer.login("13900000100")
        val from = host()
        PointCenterActivity.start(from)
        val center = next(from, PointCenterActivity::class.java)
        // 125 is the seeded total, so waiting for it means the centre's server data has arrived.
        TestServer.waitFor { center.text(R.id.txv_point_all) == "125" }
        return center
    }

    @Test
    fun centreShowsThePointsSoonToExpireAndOpensThePointMall() {
        val center = center()
        // of the 100 points given 340 days ago, 30 were spent: 70 expire a year after they were given
        assertEquals("70", center.text(R.id.txv_point_expire_num))
        // The date is computed the same way as the seed places the grant, 340 days back, so the
        // check holds on whatever day the test runs.
        assertEquals(LocalDate.now().minusDays(340).plusYears(1).toString(), center.text(R.id.txv_point_expire_date))
        center.findViewById<View>(R.id.point_recode_layout).performClick()
        TestServer.waitFor { shadowOf(center).peekNextStartedActivity() != null }
        // Only the prefix is checked; whatever follows uid= is left open.
        assertTrue(shadowOf(center).nextStartedActivity.getStringExtra("url")!!.startsWith("https://points.example/mall?uid="))
    }

    @Test
    fun detailListsThePointsEarnedAndThoseSpent() {
        val center = center()
        center.findViewById<View>(R.id.point_detail_layout).performClick()
        val detail = next(center, PointUsedDetailActivity::class.java)
        // The first page lists earnings only: the new-member gift of +100 shows while the
        // redemption does not.
        TestServer.waitFor { detail.shows("新人礼包") && detail.shows("+100") && detail.shows("上网奖励") }
        assertFalse(detail.shows("兑换 可乐一瓶"))
        // Page 1 of the pager lists what was spent; false turns to it without a smooth scroll.
        detail.findViewById<ViewPager>(R.id.view_pager_point).setCurrentItem(1, false)
        TestServer.waitFor { detail.shows("兑换 可乐一瓶") && detail.shows("-30") }
    }

    @Test
    fun finishedTaskGivesItsRewardOnce() {
        // A fresh member, so the total starts at zero and the daily sign-in has not been claimed.
        TestServer.login(newMobile())
        val page = tasks()
        assertEquals("0", page.findViewById<TextView>(R.id.txv_task_point).text.toString())
        // Claiming opens a congratulation dialog for 5 coins and lifts the total from 0 to 5.
        Screens.click(Screens.find(page.row("每日签到"), "领取")!!)
        TestServer.waitFor { Screens.find(page.dialogView(), "恭喜获得5点币") != null }
        TestServer.waitFor { page.findViewById<TextView>(R.id.txv_task_point).text.toString() == "5" }
        TestServer.waitFor { Screens.find(page.row("每日签到"), "已完成") != null }
        // With the row marked done, its status button is disabled, so the reward cannot be claimed
        // a second time.
        assertFalse(page.row("每日签到").findViewById<View>(R.id.btn_task_status).isEnabled)
    }

    @Test
    fun unfinishedTaskTellsHowAndARuleOpensFromItsTitle() {
        TestServer.login("13900000100")
        val page = tasks()
        // two of the three friends invited have finished
        TestServer.waitFor { Screens.find(page.row("邀请3位好友"), "去邀请") != null }
        // The progress list holds one item for each of the three friends the task asks for.
        assertEquals(3, page.row("邀请3位好友").findViewById<RecyclerView>(R.id.rv_progress).adapter!!.itemCount)
        Screens.click(Screens.find(page.row("关注公众号"), "去关注")!!)
        // The follow task's button does not finish the task; it opens a tip dialog telling how.
        TestServer.waitFor { Screens.find(page.dialogView(), "长按图片保存二维码，在微信中识别关注") != null }
        // with the permissions granted and the storage there, a long press saves the picture
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        page.dialogView().findViewById<View>(R.id.iv_task_tip_image).performLongClick()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // The saved picture must exist with some content under the app directory's Task folder,
        // not only the toast.
        assertTrue(File(FileUtils.APP_DIR + "Task", TaskTipDialog.IMAGE_FILE_NAME).length() > 0)
        page.dialogView().findViewById<View>(R.id.iv_bonus_close).performClick()
        // Waits for the tip dialog to close so the birthday rule dialog below is the only one
        // showing and dialogView() returns it.
        TestServer.waitFor { page.supportFragmentManager.fragments.none { it is DialogFragment && it.dialog?.isShowing == true } }
        // The row's title, not its button, opens the task's rule.
        page.row("完善生日").findViewById<View>(R.id.txv_task_title).performClick()
        TestServer.waitFor { Screens.find(page.dialogView(), "生日设置后不可修改，设置后即可领取。") != null }
    }
}
