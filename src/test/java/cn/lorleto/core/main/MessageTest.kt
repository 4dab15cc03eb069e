/*
 * Checks the message tab of MainActivity under Robolectric against TestServer: the unread badge on
 * the bottom navigation bar, the lists of each kind, and how a refused session is handled. main()
 * records every built MainActivity so that destroy() can end it after the test. Counts are checked
 * by looking for the digit's text inside the bar that bar() returns.
 */
package cn.lorleto.core.main

import android.view.View
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.main.message.MessageUpdateEvent
import cn.lorleto.core.manager.UserManager2
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /**
     * Every MainActivity built in a test, destroyed in the order they were started.
     */
    private val started = ArrayList<ActivityController<MainActivity>>()

    private fun main(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()

    /** Activities left alive would still hear EventBus in the next test. */
    @After
    fun destroy() = started.forEach { it.pause().stop().destroy() }

    private fun MainActivity.bar(): View = findViewById(R.id.bottom_navigation_bar)

    private fun MainActivity.shows(text: String): Boolean = Screens.find(window.decorView, text) != null

    @Before
    fun newInstall() = TestServer.resetApp()

    @Test
    fun unreadCountShowsOnTheMessageTab() {
        TestServer.login("13800000001")
        val main = main()
        // Posting the update makes MainActivity ask for the unread count again, and the member's
        // count of 4 then shows in the bar.
        EventBus.getDefault().post(MessageUpdateEvent(true))
        TestServer.waitFor { Screens.find(main.bar(), "4") != null }
    }

    @Test
    fun messageTabShowsEachKindAndReadingClearsItsCount() {
        TestServer.login("13800000002")
        val main = main()
        // Switches tabs by tapping the bar's view that carries the message tab's title.
        Screens.click(Screens.find(main.bar(), main.getString(R.string.title_message))!!)
        TestServer.waitFor { main.shows("欢迎加入会员") }
        assertEquals(true, main.shows("账号安全提醒"))
        // The system messages are read once shown: their tab loses its count, the badge keeps the activities'.
        TestServer.waitFor { main.shows("系统通知") && Screens.find(main.bar(), "2") != null }

        // The activities' tab shows its unread count in its label. Opening it reads them and
        // clears the bar's badge.
        Screens.click(Screens.find(main.window.decorView, "活动消息(2)")!!)
        TestServer.waitFor { main.shows("新会员充值有礼") && main.shows("系统通知") }
        TestServer.waitFor { Screens.find(main.bar(), "2") == null }
    }

    @Test
    fun refusedSessionLogsOutAndAsksToLogIn() {
        val login = TestServer.login("13800000003")
        // A token the server refuses is saved in place of the real one, so the message tab's
        // request fails.
        UserManager2.lazyInstance.saveLoginResponse(login.copy(token = "expired"))
        val main = main()
        Screens.click(Screens.find(main.bar(), main.getString(R.string.title_message))!!)
        TestServer.waitFor { !UserManager2.lazyInstance.isLoggedIn() }
        // Logging out clears the stored token as well as the login state.
        assertNull(UserManager2.lazyInstance.getToken())
        val next = shadowOf(main).nextStartedActivity
        // LoginActivity is checked by name, without a class reference.
        assertEquals("cn.lorleto.core.login.LoginActivity", next.component!!.className)
        // Once the session is refused, none of the member's messages is shown.
        assertFalse(main.shows("欢迎加入会员"))
    }
}
