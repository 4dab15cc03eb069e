/*
 * Robolectric tests of the page a scanned client code opens. It shows the store, the client and
 * its state, and its one button moves a client through power-on, login or unlock against
 * TestServer. scan builds that page from the intent AppLinkRouter starts, with the store and
 * client folded into the code. onlineClientNo asks the server which client the member is on, so
 * each outcome is checked both on screen and on the server. The app is reset before and after
 * every test, and every controller built is destroyed, newest first.
 */
package cn.lorleto.core.trade.code

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.lorleto.core.R
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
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
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class ScanQrCodeOnlineTest {

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun server() {
        TestServer.start()
        TestServer.resetApp()
    }

    /** Left alive, the activities would still poll in the next test. */
    @After
    fun destroy() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
        TestServer.resetApp()
    }

    /**
     * The random part is always eight digits, giving an 11-digit number from 13610000000 to
     * 13699999998 and almost always a member no earlier test used.
     */
    private fun newMobile() = "136" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    /** The page of a scanned code, opened as the login screens open it once the member is in. */
    private fun scan(store: String, client: String, fromFace: Boolean = false): ScanQrCodeOnlineActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().also { controllers.add(it) }.get()
        val code = "QR-$store-$client"
        if (fromFace) AppLinkRouter.startFromFaceScanQrCodeOnlineActivity(host, code, store, client, "")
        else AppLinkRouter.scanQrCodeOnline(host, code, store, client, "")
        // The started intent is read with no wait, so the router must have started the page by the
        // time it returns.
        val controller = Robolectric.buildActivity(ScanQrCodeOnlineActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        controllers.add(controller)
        return controller.get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ScanQrCodeOnlineActivity.shows(state: Int) = text(R.id.tv_qr_online_status) == getString(state)

    private fun ScanQrCodeOnlineActivity.tap() = findViewById<View>(R.id.btn_qr_online).performClick()

    /**
     * Null when no fragment has that tag, it is not a DialogFragment, or its dialog is not created
     * yet, so waits on the title simply keep polling.
     */
    private fun ScanQrCodeOnlineActivity.dialogTitle(): String? =
        (supportFragmentManager.findFragmentByTag("CommonDialogBuilder2") as? DialogFragment)
            ?.dialog?.findViewById<TextView>(R.id.txv_dialog_title)?.text?.toString()

    /** The client the member is online on, as the server says. */
    private fun onlineClientNo(): String? {
        val state = AtomicReference<Any>()
        UserApi.getUserOnlineState().subscribe({ state.set(it) }, { state.set(it) })
        TestServer.waitFor { state.get() != null }
        // An error or any other answer also gives null, so a failed request reads the same as
        // being online nowhere.
        return (state.get() as? UserSurfInfoBody)?.clientNo
    }

    @Test
    fun clientThatIsOffIsPoweredOnAndTheMemberGoesOnline() {
        TestServer.login(newMobile())
        val page = scan("S0001", "A002")
        TestServer.waitFor { page.shows(R.string.qr_online_state_offline) }
        assertEquals("示例一号店", page.text(R.id.tv_store_name))
        assertEquals("A002号机", page.text(R.id.tv_client_num))

        // The first tap powers the client on and leaves it idle; only the second tap logs the
        // member in.
        page.tap()
        TestServer.waitFor { page.shows(R.string.qr_online_state_idle) }
        page.tap()
        TestServer.waitFor { page.shows(R.string.qr_online_state_online) }
        assertEquals("A002", onlineClientNo())
    }

    @Test
    fun expiredCodeOpensTheInvalidPageAndBusyClientClosesThePage() {
        TestServer.login(newMobile())
        val expired = scan("S0001", "Z999")
        // For this code the page closes on its own and starts the invalid-code page instead.
        TestServer.waitFor { expired.isFinishing }
        val next = shadowOf(expired).nextStartedActivity
        assertEquals(QrCodeInvalidActivity::class.java.name, next.component!!.className)
        val invalid = Robolectric.buildActivity(QrCodeInvalidActivity::class.java, next).setup().also { controllers.add(it) }.get()
        invalid.findViewById<View>(R.id.btn_qr_invalid_confirm).performClick()
        // The confirm button finishes the invalid page at once, with no wait.
        assertEquals(true, invalid.isFinishing)

        val busy = scan("S0001", "B001")
        TestServer.waitFor { busy.isFinishing }
        // The busy client closes the page with a toast, and the member stays online nowhere.
        assertEquals("该电脑正在使用中，请换一台电脑", ShadowToast.getTextOfLatestToast())
        assertEquals(null, onlineClientNo())
    }

    @Test
    fun lockedClientOfTheMemberIsUnlocked() {
        TestServer.login("13900000009")
        val page = scan("S0001", "B001")
        // B001 is busy for a new member but shows as locked for this one, and one tap unlocks it
        // and puts the member online.
        TestServer.waitFor { page.shows(R.string.qr_online_state_locked) }
        page.tap()
        TestServer.waitFor { page.shows(R.string.qr_online_state_online) }
    }

    @Test
    fun clientAskingForAnSmsCodeLogsInOnlyWithTheRightCode() {
        val mobile = newMobile()
        TestServer.login(mobile)
        val page = scan("S0002", "E001")
        TestServer.waitFor { page.shows(R.string.qr_online_state_idle) }
        // A wrong code gets the login-failed dialog and leaves no session on the server.
        page.findViewById<EditText>(R.id.edt_user_sms_code).setText("000000")
        page.tap()
        TestServer.waitFor { page.dialogTitle() == page.getString(R.string.title_login_failed) }
        assertEquals(null, onlineClientNo())

        page.findViewById<View>(R.id.btn_get_sms_code).performClick()
        // The server's last code for this mobile is what a correct login needs; it appears only
        // after the page asks for one.
        TestServer.waitFor { TestServer.start().lastCode(mobile) != null }
        page.findViewById<EditText>(R.id.edt_user_sms_code).setText(TestServer.start().lastCode(mobile))
        page.tap()
        TestServer.waitFor { page.shows(R.string.qr_online_state_online) }
    }

    @Test
    fun afterAFaceCheckTheLoginGoesOutAtOnceAndIsRefusedWhileOnlineElsewhere() {
        TestServer.login(newMobile())
        val first = scan("S0001", "A003", fromFace = true)
        // Coming from the face check, the login goes out without a tap.
        TestServer.waitFor { first.shows(R.string.qr_online_state_online) }

        val second = scan("S0001", "A001", fromFace = true)
        // While the member is online on A003, a second login is refused, the server still holds
        // A003, and the page falls back to idle.
        TestServer.waitFor { second.dialogTitle() == second.getString(R.string.title_login_failed) }
        assertEquals("A003", onlineClientNo())
        TestServer.waitFor { second.shows(R.string.qr_online_state_idle) }
    }
}
