/*
 * Walks the member flows of the login screens end to end against the shared test server: SMS login
 * from the Mine tab, wrong codes, merging an existing card through an ID number or through a code
 * sent to another mobile, real-name binding from the card gate, moving a real name between
 * mobiles, cancelling it, logging out, and the pages reached from a scan or from home. The server
 * answers off the main thread, so each step is followed by waitFor, which keeps running the main
 * looper until the screen or the user state shows the outcome. Fixed 1390000000x mobiles pick
 * members the server already knows, while newMobile gives a member with no history.
 */
package cn.lorleto.core.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.setting.authcard.AuthCardActivity
import cn.lorleto.core.setting.authcard.CancelAuthCardActivity
import cn.lorleto.core.trade.code.ScanQrCodeOnlineActivity
import cn.lorleto.core.setting.authcard.NoAuthCardActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Read through a getter on each use, so assertions always see the singleton's current login
     * state.
     */
    private val user get() = UserManager2.lazyInstance

    private val controllers = mutableListOf<ActivityController<Activity>>()

    @Before
    fun server() {
        TestServer.start()
        TestServer.resetApp()
    }

    /** Left alive, the activities would still hear EventBus in the next test. */
    @After
    fun destroy() {
        // Activities go first, last-started first; resetting afterwards clears the session this
        // test built.
        controllers.reversed().forEach { it.pause().stop().destroy() }
        TestServer.resetApp()
    }

    /** Runs the main looper until cond holds: the server answers on other threads. */
    private fun waitFor(what: String, cond: () -> Boolean) = TestServer.waitFor { cond() }

    /**
     * The view type is inferred at the call site; a wrong type only fails when the result is used
     * as that type.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = view<View>(id).performClick()

    /**
     * Takes the next started intent off the queue, so a second call returns a later one or null.
     */
    private fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        controllers.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /**
     * Same scheme as elsewhere: an 11-digit mobile the server has not seen, so a new member each
     * time.
     */
    private fun newMobile() = "137" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    /** Opens the login screen from the Mine tab of the main screen, as a logged-out user does. */
    private fun loginFromMineTab(): Activity {
        val main = start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // The search stays inside the bottom bar so it hits the tab label, and the intent is
        // checked to be for LoginActivity before it is launched.
        Screens.click(Screens.find(main.view(R.id.bottom_navigation_bar), main.getString(R.string.title_mine))!!)
        val intent = next(main)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return start(intent)
    }

    /** Mobile and the SMS code the server sent to it; then the login button. */
    private fun smsLogin(login: Activity, mobile: String) {
        login.type(R.id.edt_mobile, mobile)
        login.click(R.id.btn_get_code)
        // The code comes from what the server recorded for this mobile, and it is typed only once
        // it exists; btn_bind then submits mobile and code.
        waitFor("the SMS code") { TestServer.start().lastCode(mobile) != null }
        login.type(R.id.edt_verification, TestServer.start().lastCode(mobile)!!)
        login.click(R.id.btn_bind)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun smsLoginFromMineTabGoesHomeLoggedIn() {
        val login = loginFromMineTab()
        val mobile = newMobile()
        smsLogin(login, mobile)
        // The screen closes only after the server answers, so finishing is waited for rather than
        // checked at once.
        waitFor("the main screen") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertTrue(user.isLoggedIn())
        assertEquals(mobile, user.mobile)
        // A new mobile comes out of SMS login with a card already bound.
        assertTrue(user.isBindCard)
    }

    @Test
    fun wrongSmsCodeStaysLoggedOut() {
        val login = loginFromMineTab()
        val mobile = newMobile()
        login.type(R.id.edt_mobile, mobile)
        login.click(R.id.btn_get_code)
        waitFor("the SMS code") { TestServer.start().lastCode(mobile) != null }
        // Picks a code that surely differs from the sent one: if the server sent "000000",
        // "111111" is typed instead.
        val wrong = if (TestServer.start().lastCode(mobile) == "000000") "111111" else "000000"
        login.type(R.id.edt_verification, wrong)
        login.click(R.id.btn_bind)
        waitFor("the error") { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertFalse(user.isLoggedIn())
    }

    @Test
    fun cafeCardOfTheMobileMergesWithItsIdCard() {
        val login = loginFromMineTab()
        smsLogin(login, "13900000001")
        // The ID step shows up in the same login activity, so the wait lasts until its field can
        // be found.
        waitFor("the ID card check") { login.findViewById<View>(R.id.edt_id_card) != null }
        assertFalse(user.isBindCard)

        login.type(R.id.edt_id_card, "310101199001011234")
        login.click(R.id.btn_confirm)
        waitFor("the main screen") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        // The card number is stored after the screen closes, hence a wait of its own.
        waitFor("the merged card") { user.cachedMemberCardNo == "880900001" }
        assertTrue(user.isBindCard)
    }

    @Test
    fun cafeCardOfAnotherMobileMergesWithTheCodeSentToIt() {
        val login = loginFromMineTab()
        smsLogin(login, "13900000002")
        waitFor("the ID card check") { login.findViewById<View>(R.id.edt_id_card) != null }

        login.type(R.id.edt_id_card, "310104198807203459")
        login.click(R.id.btn_confirm)
        // This ID number belongs to the card of another mobile, so a code is sent there and the
        // notice shows that mobile masked to its first three and last four digits.
        waitFor("the code entry") { login.view<View>(R.id.til_verification).visibility == View.VISIBLE }
        assertTrue(login.view<TextView>(R.id.txv_code_send).text.contains("139****0003"))

        login.type(R.id.edt_verification, TestServer.start().lastCode("13900000003")!!)
        login.click(R.id.btn_confirm)
        // The first confirm checks the code, the next one accepts the mobile choice, and the bound
        // page keeps the logged-in mobile while taking the other mobile's card number.
        waitFor("the mobile choice") { login.findViewById<View>(R.id.txv_old_mobile) != null }
        login.click(R.id.btn_confirm)
        waitFor("the bound page") { login.findViewById<View>(R.id.btn_completed) != null }
        assertEquals("139****0002", login.view<TextView>(R.id.txv_mobile).text.toString())
        assertEquals("880900003", user.cachedMemberCardNo)

        login.click(R.id.btn_completed)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
    }

    @Test
    fun unknownIdCardIsRefused() {
        val login = loginFromMineTab()
        smsLogin(login, "13900000004")
        waitFor("the ID card check") { login.findViewById<View>(R.id.edt_id_card) != null }
        login.type(R.id.edt_id_card, "110101199001010011")
        login.click(R.id.btn_confirm)
        // An ID number the server has no card for gives a toast and keeps the screen open.
        waitFor("the error") { toast() == "未查到该身份证办理的会员卡" }
        assertFalse(login.isFinishing)
        assertFalse(user.isBindCard)
    }

    /** The gate of the pages that need a card opens the real-name binding of the login flow. */
    private fun bindByRealName(name: String, idCard: String): Activity {
        val gate = start(Intent(RuntimeEnvironment.getApplication(), NoAuthCardActivity::class.java))
        gate.click(R.id.btn_bind_card)
        val bind = start(next(gate)!!)
        assertEquals(user.mobile, bind.view<EditText>(R.id.edt_auth_phone).text.toString())
        bind.type(R.id.edt_auth_card_name, name)
        bind.type(R.id.edt_auth_card, idCard)
        bind.click(R.id.btn_to_auth_card)
        return bind
    }

    @Test
    fun skippedCardIsBoundByRealNameFromTheGate() {
        val login = loginFromMineTab()
        smsLogin(login, "13900000005")
        waitFor("the ID card check") { login.findViewById<View>(R.id.btn_skip) != null }
        // Skip closes the login screen at once, before any server call, and leaves the member
        // without a card.
        login.click(R.id.btn_skip)
        assertTrue(login.isFinishing)
        assertFalse(user.isBindCard)

        val bind = bindByRealName("陈静", "310106199309095675")
        waitFor("the main screen") { bind.isFinishing }
        assertEquals(MainActivity::class.java.name, next(bind)!!.component!!.className)
        assertTrue(user.isBindCard)
        // The bound card's number ends with the same digits as the mobile, as the server pairs
        // them.
        assertEquals("880900005", user.cachedMemberCardNo)
    }

    @Test
    fun loginWithoutCardGoesToBinding() {
        val login = loginFromMineTab()
        smsLogin(login, "13900000006")
        waitFor("the ID card check") { login.findViewById<View>(R.id.btn_skip) != null }
        login.click(R.id.btn_skip)
        // Logs out on the app side only; the server keeps this member, still without a card, so
        // the second login leads straight to binding.
        TestServer.resetApp()

        val again = loginFromMineTab()
        smsLogin(again, "13900000006")
        waitFor("the card binding") { again.findViewById<View>(R.id.btn_to_auth_card) != null }
        again.type(R.id.edt_auth_card_name, "赵磊")
        again.type(R.id.edt_auth_card, "310107199111116781")
        again.click(R.id.btn_to_auth_card)
        // The first ID number is refused for its format; the second differs only in its last
        // character and passes that check, and a name that doesn't match it then fails.
        waitFor("the format error") { toast() == "身份证格式错误，请重新输入" }
        again.type(R.id.edt_auth_card, "310107199111116780")
        again.type(R.id.edt_auth_card_name, "赵雷")
        again.click(R.id.btn_to_auth_card)
        waitFor("the name error") { toast() == "姓名与身份证不匹配" }
        assertFalse(again.isFinishing)
        assertFalse(user.isBindCard)
    }

    @Test
    fun realNameOfAnotherMobileMovesAfterConfirming() {
        val first = loginFromMineTab()
        val firstMobile = newMobile()
        smsLogin(first, firstMobile)
        waitFor("the main screen") { first.isFinishing }
        // The first member binds this real name and is logged out, so the second member's binding
        // meets an identity held by another mobile.
        bindByRealName("周明", "110101199502020019").let { waitFor("the main screen") { it.isFinishing } }
        TestServer.resetApp()

        val second = loginFromMineTab()
        smsLogin(second, newMobile())
        waitFor("the main screen") { second.isFinishing }
        val bind = bindByRealName("周明", "110101199502020019")
        waitFor("the relation page") { bind.findViewById<View>(R.id.btn_confirm_relation) != null }
        // substring(7) is the last four digits of the 11-digit mobile, the part left readable by
        // the masking.
        assertTrue(bind.view<TextView>(R.id.txv_existing_mobile).text.contains(firstMobile.substring(7)))

        bind.click(R.id.btn_confirm_relation)
        waitFor("the bound page") { bind.findViewById<View>(R.id.btn_completed) != null }
        assertEquals("周明", user.realName)
        assertTrue(user.isBindCard)
    }

    @Test
    fun realNameIsCancelledAndLoginStays() {
        val login = loginFromMineTab()
        smsLogin(login, newMobile())
        waitFor("the main screen") { login.isFinishing }
        bindByRealName("吴芳", "110101198807070020").let { waitFor("the main screen") { it.isFinishing } }
        assertTrue(user.isBindCard)

        val cancel = start(Intent(RuntimeEnvironment.getApplication(), CancelAuthCardActivity::class.java))
        cancel.click(R.id.btn_to_cancel_auth)
        // The click only posts the confirmation dialog, so the looper runs before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        waitFor("the unbinding") { cancel.isFinishing }
        // The cancel screen reports RESULT_OK to its caller; the card goes but the session stays.
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).resultCode)
        assertFalse(user.isBindCard)
        assertTrue(user.isLoggedIn())
    }

    @Test
    fun logoutEndsTheSessionOnTheAppSide() {
        val login = loginFromMineTab()
        val mobile = newMobile()
        smsLogin(login, mobile)
        waitFor("the main screen") { login.isFinishing }
        val viewModel = LoginViewModel(RuntimeEnvironment.getApplication())
        // Logout is driven through the view model directly, with the current token.
        viewModel.logout(user.getToken()!!, false)
        assertFalse(user.isLoggedIn())
        assertNull(user.getToken())
        // The mobile is kept as the saved account after the session ends.
        assertEquals(mobile, user.savedAccount)
    }

    /** The real-name page of a scan: once bound, the stored code's client page opens. */
    @Test
    fun realNameForAScanOpensTheScannedClient() {
        val mobile = newMobile()
        TestServer.login(mobile)
        // TestServer.login gives a session without the login screens; the stored scan parameter is
        // what the binding screen acts on once the card is bound.
        SpHelper.instance.saveQrScanParameter("QR-S0001-A003")
        val auth = start(Intent(RuntimeEnvironment.getApplication(), AuthCardActivity::class.java)
            .putExtra(AuthCardActivity.KEY_FROM_QR_SCAN, true))
        auth.type(R.id.edt_auth_card_name, "林涛")
        auth.type(R.id.edt_auth_card, "440304198503150028")
        auth.type(R.id.edt_auth_phone, mobile)
        auth.click(R.id.btn_to_auth_card)
        waitFor("the scan page") { auth.isFinishing }
        assertEquals(ScanQrCodeOnlineActivity::class.java.name, next(auth)!!.component!!.className)
        assertTrue(user.isBindCard)
        // After use, the stored scan parameter is cleared.
        assertEquals("", SpHelper.instance.getQrScanParameter())
    }

    /** The face-check card opening shows the checked name and ID masked; face sign-in can't be had here. */
    @Test
    fun registerByFaceShowsTheCheckedIdentity() {
        TestServer.login(newMobile())
        // The extras open the face registration page with a checked name and ID number.
        val login = start(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .putExtra(LoginActivity.KEY_FROM_HOME, true)
            .putExtra(LoginActivity.KEY_TO_PAGE, LoginActivity.PAGE_TYPE_TO_REGISTER_FACE)
            .putExtra(LoginActivity.KEY_CL_NAME, "林涛")
            .putExtra(LoginActivity.KEY_CL_CARD, "440304198503150028"))
        // Compared against the same masking helpers, so this pins where the values show, not the
        // exact mask.
        assertEquals(AppLinkRouter.maskName("林涛"), login.view<TextView>(R.id.tv_register_name).text.toString())
        assertEquals(AppLinkRouter.maskIdCard("440304198503150028"), login.view<TextView>(R.id.tv_register_card).text.toString())
        login.click(R.id.btn_to_register_auth)
        // The button is disabled while the request runs and enabled again once it is refused; the
        // screen stays open.
        assertFalse(login.view<View>(R.id.btn_to_register_auth).isEnabled)
        waitFor("the refusal") { login.view<View>(R.id.btn_to_register_auth).isEnabled }
        assertFalse(login.isFinishing)
    }

    /** The Alipay card opening is the default page from home; "not now" goes home. */
    @Test
    fun registerPageSkipsToHome() {
        TestServer.login(newMobile())
        // Only KEY_FROM_HOME is set, so the default page opens.
        val login = start(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .putExtra(LoginActivity.KEY_FROM_HOME, true))
        login.click(R.id.btn_to_unregister_auth)
        // The not-now button finishes the screen and starts MainActivity at once, without a server
        // call.
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
    }
}
