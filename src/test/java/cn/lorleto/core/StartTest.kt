/*
 * Drives the app's start under Robolectric against the shared test server: the splash's notice and
 * permission request lead either to the main screen with its four tabs or to a dialog naming what
 * was denied, and the Mine tab sends a logged-out member to login. Each test begins from a fresh,
 * logged-out app state, and posted work runs only when idle() drives the paused main looper.
 */
package cn.lorleto.core

import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.MainFragment
import cn.lorleto.core.main.message.MessageFragment
import cn.lorleto.core.splash.PushSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun server() {
        TestServer.start()
        TestServer.resetApp()
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; with the default 0
     * it runs only what is already due, such as work posted by a click.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun splashAsksForPermissionsThenMainShowsFourTabs() {
        val splash = Robolectric.buildActivity(PushSplashActivity::class.java).setup().get()
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        notice.findViewById<Button>(R.id.btn_confirm).performClick()

        // Robolectric shows no system permission prompt, so the test grants the requested
        // permissions to the application and then hands the splash a result with one
        // PERMISSION_GRANTED per requested name.
        val request = shadowOf(splash).lastRequestedPermission
        shadowOf(splash.application).grantPermissions(*request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The 300 ms let what the splash posts after the result run before the started activity is
        // read.
        idle(300)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Building MainActivity from the intent the splash started keeps any extras it passed.
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        idle()
        val titles = listOf(R.string.title_home, R.string.title_find_store, R.string.title_message, R.string.title_mine)
            .map { main.getString(it) }
        // Screens.tree prints a text view's text in quotes and leaves out views that aren't
        // VISIBLE, so each title must sit on a shown label; the title doubles as the failure
        // message.
        titles.forEach { title -> assertTrue(title, Screens.tree(main.window.decorView).contains("\"$title\"")) }

        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // titles[2] is the message tab's label; Screens.click climbs from it to the clickable tab.
        Screens.click(Screens.find(main.window.decorView, titles[2])!!)
        idle()
        assertEquals(2, pager.currentItem)
        val page = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(2)
        assertTrue(page is MessageFragment)
        // requireView throws when the fragment has no view, so this also proves the page was
        // created.
        assertTrue(page.requireView().isShown)
        // Left alive, it would still hear EventBus in the next test.
        controller.pause().stop().destroy()
    }

    @Test
    fun deniedPermissionsShowWhatIsMissingAndLeadToSettings() {
        val splash = Robolectric.buildActivity(PushSplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_confirm).performClick()
        val request = shadowOf(splash).lastRequestedPermission
        // Nothing is granted to the application here, so both this result and the app's own
        // permission checks see every permission denied.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle(200)

        val grant = ShadowDialog.getLatestDialog()
        assertTrue(grant.isShowing)
        assertTrue(grant.findViewById<android.view.View>(R.id.layout_device).isShown)
        assertTrue(grant.findViewById<android.view.View>(R.id.layout_storage).isShown)
        grant.findViewById<Button>(R.id.btnSetting).performClick()
        // The settings button opens the system's details screen for this app and finishes the
        // splash.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).nextStartedActivity.action)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mineTabAsksALoggedOutMemberToLogInAndFallsBackToHome() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Searching only the bottom bar makes the match the tab's label rather than other text
        // with the same words.
        val bar = main.findViewById<android.view.View>(R.id.bottom_navigation_bar)
        Screens.click(Screens.find(bar, main.getString(R.string.title_mine))!!)
        idle()
        assertEquals("cn.lorleto.core.login.LoginActivity", shadowOf(main).nextStartedActivity.component!!.className)

        // Stopping and resuming the main screen plays a return from the login screen without
        // logging in; the pager must then be back on the home page.
        controller.pause().stop().restart().resume()
        idle()
        assertEquals(MainFragment.HOME_INDEX, main.findViewById<ViewPager>(R.id.view_pager).currentItem)
        controller.pause().stop().destroy()
    }
}
