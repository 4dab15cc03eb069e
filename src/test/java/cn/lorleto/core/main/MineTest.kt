/*
 * Opens MainActivity's Mine tab for a freshly logged-in member under Robolectric against
 * TestServer. The test checks the masked mobile, the account figures and the pages that the order,
 * card and points entries start. After the tab switch, the main looper is idled so pending work
 * runs. Values that come from the server are awaited with TestServer.waitFor before they are
 * asserted.
 */
package cn.lorleto.core.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.point.PointCenterActivity
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.yulecard.YuLeCardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Mine tab's user centre, as a logged-in member opens it. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * Controllers of every activity built, destroyed in reverse order after the test.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Before
    fun newInstall() {
        TestServer.start()
        TestServer.resetApp()
    }

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Each account row holds its value in a child view with the id tvContent. This reads that
     * child as a String.
     */
    private fun text(main: Activity, id: Int) = main.findViewById<View>(id).findViewById<TextView>(R.id.tvContent).text.toString()

    @Test
    fun mineShowsTheMemberTheirAccountAndOpensTheirOrdersAndCards() {
        // "133" followed by eight random digits gives an 11-digit mobile.
        val mobile = "133" + (10_000_000 + (Math.random() * 89_999_999).toLong())
        TestServer.login(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()
        Screens.click(Screens.find(main.findViewById(R.id.bottom_navigation_bar), main.getString(R.string.title_mine))!!)
        // Runs the main looper's pending tasks, so the tab switch completes before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Keeps the first three and last four digits, so "13345678901" becomes "133****8901".
        val masked = mobile.take(3) + "****" + mobile.takeLast(4)
        TestServer.waitFor { main.findViewById<TextView>(R.id.tv_mine_mobile).text.toString() == masked
                && main.findViewById<View>(R.id.mine_banner).isShown }
        assertEquals(masked, main.findViewById<TextView>(R.id.tv_mine_name).text.toString())
        // A new member has a balance of 0.00 and 0 points.
        assertEquals("0.00", text(main, R.id.layout_mine_balance))
        assertEquals("0", text(main, R.id.layout_mine_point))
        TestServer.waitFor { UserManager2.lazyInstance.canModifyBirthday() } // the member's flags are kept

        main.findViewById<View>(R.id.tv_mine_orders).performClick()
        // nextStartedActivity consumes each intent, so every assert sees only the page started by
        // the click just before it.
        assertEquals(TradeOrderListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.tv_mine_member_card).performClick()
        assertEquals(YuLeCardActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.tv_mine_points).performClick()
        assertEquals(PointCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
