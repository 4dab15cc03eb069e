/*
 * Follows the app's entry points and push messages under Robolectric against TestServer. It covers
 * the splash screen, a wake-up link, binding the device's push token at login, and a notification
 * broadcast that is opened. The tests read started activities through Robolectric shadows, either
 * of an activity or of the application, and read logs through ShadowLog. Only the MainActivity
 * instances go into started, so only they are destroyed by destroy().
 */
package cn.lorleto.core.manager

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.webview.CustomFullScreenWebViewActivity
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.helper.ManagerHelper
import cn.lorleto.core.splash.PushSplashActivity
import com.umeng.message.NotificationProxyBroadcastReceiver
import com.umeng.message.PushAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Read again on every use, so each access gets the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private val started = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.forEach { it.pause().stop().destroy() }

    @Test
    fun laterStartsGoThroughTheSplashMessageToTheMainScreen() {
        // With the permission notice marked as shown and all three permissions granted, the splash
        // has nothing to ask and goes on to the main screen.
        SpHelper.instance.setPermissionNoticeShown(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(PushSplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The splash finishes itself after starting MainActivity.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun wakeUpLinkHandsItsChannelToTheSplash() {
        // The link carries channelCode and bindData as query parameters. The splash is expected to
        // log both under the tag "debug".
        val link = Intent(app, PushSplashActivity::class.java).setData(Uri.parse("lorleto://open?channelCode=store12&bindData=invite9"))
        Robolectric.buildActivity(PushSplashActivity::class.java, link).setup()
        assertTrue(ShadowLog.getLogsForTag("debug").any { it.msg == "channel Code = store12; bind Data = invite9" })
    }

    @Test
    fun loginBindsThisDevicesPushTokenOnTheServer() {
        // The push setup is initialised before MainActivity is built, so the push agent can
        // register this device.
        ManagerHelper.helper.initialize(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()
        Screens.click(Screens.find(main.findViewById(R.id.bottom_navigation_bar), main.getString(R.string.title_mine))!!)
        // The Mine tab needs a login, so tapping it while logged out starts LoginActivity, which
        // is built from that intent.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The mobile ends in three random digits from 100 to 998. For example, 0.5 gives 100 + 449
        // = 549, which makes "13700000549".
        val mobile = "13700000" + (100 + (Math.random() * 899).toInt())
        login.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        login.findViewById<View>(R.id.btn_get_code).performClick()
        // The verification code is read back from the server once it has sent one to this mobile.
        TestServer.waitFor { TestServer.start().lastCode(mobile) != null }
        login.findViewById<EditText>(R.id.edt_verification).setText(TestServer.start().lastCode(mobile))
        login.findViewById<View>(R.id.btn_bind).performClick()
        TestServer.waitFor { SpHelper.instance.getDeviceToken().isNotEmpty() }
        // The token kept after login is the registration id that the push agent gave this device.
        assertEquals(PushAgent.getInstance(app).registrationId, SpHelper.instance.getDeviceToken())
        // This LoginActivity is not recorded in started, so the test finishes it here.
        login.finish()
    }

    @Test
    fun openedPushOpensItsLinkAndCountsTheMessagesAgain() {
        TestServer.login("13800000001")
        ManagerHelper.helper.initialize(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()
        // The message asks for a URL to be opened, and gives the page to open.
        val push = "{\"body\":{\"title\":\"活动\",\"after_open\":\"go_url\",\"url\":\"http://h5.example/push.html\"}}"
        // The broadcast goes to the push library's notification receiver, with the message in its
        // "MSG" extra.
        app.sendBroadcast(Intent(app, NotificationProxyBroadcastReceiver::class.java).putExtra("MSG", push))
        // Idling the main looper delivers the broadcast and runs what it sets off.
        shadowOf(Looper.getMainLooper()).idle()
        // The page is started from the application's context, so it is read from the application's
        // shadow rather than MainActivity's.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(CustomFullScreenWebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://h5.example/push.html", page.getStringExtra("url"))
        // Opening the push also refreshes the unread count, and the bar shows this member's 4
        // again.
        TestServer.waitFor { Screens.find(main.findViewById<View>(R.id.bottom_navigation_bar), "4") != null }
    }
}
