/*
 * Exercises the settings screens against the test server. It covers changing the bound mobile with
 * a code sent to the new number, a wrong code, editing the nickname and birthday, the about page's
 * update dialog, logout and account deletion. start() builds any activity from an intent by
 * reflecting its class name, runs the main looper idle and records the controller. open() chains a
 * click with starting whatever it launched, so a path such as Mine tab, settings, account and bind
 * mobile reads as a chain of calls. The app's copy of the user is read through UserManager2, while
 * serverUser() asks the server directly, so each change is checked on both sides.
 */
package cn.lorleto.core.setting

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.setting.bindmobile.BindMobileActivity
import com.app.uicomponent.linearlayout.AutoHeightLayout
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    /**
     * A getter, so each read takes the current instance after resetApp() rather than one captured
     * when the test object was made.
     */
    private val user get() = UserManager2.lazyInstance

    private val controllers = mutableListOf<ActivityController<Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    /** Left alive, the activities would still hear EventBus in the next test. */
    @After
    fun destroy() = controllers.reversed().forEach { it.pause().stop().destroy() }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // The class comes from the intent's component name, so one helper serves every screen; the
        // cast from Class.forName is the unchecked one suppressed above.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        controllers.add(controller)
        // Runs posted main-thread work so the screen's first layout and loading have happened
        // before the caller uses it.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun start(cls: Class<out Activity>) = start(Intent(RuntimeEnvironment.getApplication(), cls))

    /** Clicks the view and opens the screen it starts. */
    private fun Activity.open(id: Int): Activity {
        findViewById<View>(id).performClick()
        // nextStartedActivity consumes the recorded intent, so each click is followed by exactly
        // one start.
        return start(shadowOf(this).nextStartedActivity)
    }

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun FragmentActivity.confirmDialog() {
        // A shown DialogFragment is committed rather than added at once. Executing pending
        // transactions makes it findable by its tag, the class's simple name.
        supportFragmentManager.executePendingTransactions()
        val dialog = supportFragmentManager.findFragmentByTag(CommonDialogBuilder2::class.java.simpleName) as CommonDialogBuilder2
        dialog.requireView().findViewById<View>(R.id.btn_dialog_positive).performClick()
    }

    /**
     * Eight digits from 10,000,000 to 99,999,998 follow 136: a random of 0.25 gives 10,000,000 +
     * 22,499,999 = "13632499999".
     */
    private fun newMobile() = "136" + (10_000_000 + (Math.random() * 89_999_999).toLong())

    /** The user as the server has it now. */
    private fun serverUser(): UserInfo {
        // The answer arrives through a subscription, so it is handed back through an
        // AtomicReference and waited for.
        val info = AtomicReference<UserInfo>()
        UserApi.getUserInfo().subscribe(info::set)
        TestServer.waitFor { info.get() != null }
        return info.get()
    }

    private fun settingsFromMineTab(): Activity {
        val main = start(MainActivity::class.java)
        // The Mine tab is found by its title inside the bottom bar. The main looper then runs so
        // its page is in place before the settings entry is looked for.
        Screens.click(Screens.find(main.findViewById(R.id.bottom_navigation_bar), main.getString(R.string.title_mine))!!)
        shadowOf(Looper.getMainLooper()).idle()
        Screens.click(Screens.find(main.window.decorView, main.getString(R.string.title_setting))!!)
        return start(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun boundMobileChangesFromTheMineTabWithTheCodeSentToTheNewOne() {
        val old = newMobile()
        TestServer.login(old)
        val account = settingsFromMineTab().open(R.id.layout_account_manage)
        // The bound number shows masked, with its first three and last four digits around four
        // stars: 13612345678 becomes "136****5678".
        assertEquals("${old.take(3)}****${old.takeLast(4)}", account.findViewById<AutoHeightLayout>(R.id.layout_bind_mobile).content)
        val bind = account.open(R.id.layout_bind_mobile)
        bind.findViewById<View>(R.id.btn_change_mobile).performClick()
        // Runs the main looper so the form for the new number is shown before it is filled in.
        shadowOf(Looper.getMainLooper()).idle()

        val new = newMobile()
        bind.type(R.id.edt_mobile, new)
        bind.findViewById<View>(R.id.btn_get_code).performClick()
        // The test server keeps the last code sent for each number; waiting for it means the
        // request reached the server.
        TestServer.waitFor { TestServer.start().lastCode(new) != null }
        bind.type(R.id.edt_verification, TestServer.start().lastCode(new)!!)
        bind.findViewById<View>(R.id.btn_confirm).performClick()
        TestServer.waitFor { bind.shows("${new.take(3)}****${new.takeLast(4)}") }
        // Both the app's cached user and the server must now hold the new number.
        assertEquals(new, user.mobile)
        assertEquals(new, serverUser().mobile)
    }

    @Test
    fun wrongCodeKeepsTheBoundMobile() {
        val old = newMobile()
        TestServer.login(old)
        val bind = start(BindMobileActivity::class.java)
        bind.findViewById<View>(R.id.btn_change_mobile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val new = newMobile()
        bind.type(R.id.edt_mobile, new)
        bind.findViewById<View>(R.id.btn_get_code).performClick()
        TestServer.waitFor { TestServer.start().lastCode(new) != null }
        // Whatever code was sent, the one typed differs from it: 111111 if the sent code happens
        // to be 000000, otherwise 000000.
        bind.type(R.id.edt_verification, if (TestServer.start().lastCode(new) == "000000") "111111" else "000000")
        bind.findViewById<View>(R.id.btn_confirm).performClick()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals(old, user.mobile)
        assertEquals(old, serverUser().mobile)
        // The number field is still present after the refusal.
        assertFalse(bind.findViewById<View>(R.id.edt_mobile) == null)
    }

    @Test
    fun profileEditsTheNicknameAndTheBirthdayOnce() {
        TestServer.login(newMobile())
        val detail = start(SettingActivity::class.java).open(R.id.layout_user_detail)
        val edit = detail.open(R.id.layout_nickname)
        edit.type(R.id.user_info_nickname_edit, "小鱼")
        edit.findViewById<View>(R.id.btn_edit_ok).performClick()
        // Waits for the edit screen to finish itself once the nickname is accepted.
        TestServer.waitFor { edit.isFinishing }
        // Results are not passed between these hand-built activities, so the edit screen's result
        // intent is delivered to the detail screen here.
        shadowOf(detail).receiveResult(Intent(detail, EditUserInfoActivity::class.java), Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("小鱼", detail.findViewById<AutoHeightLayout>(R.id.layout_nickname).content)
        assertEquals("小鱼", serverUser().nickname)

        // The birthday row opens its picker once the server says it may still be set.
        val birthday = detail.findViewById<AutoHeightLayout>(R.id.layout_birthday)
        TestServer.waitFor { birthday.findViewById<View>(R.id.ivArrow).visibility == View.VISIBLE }
        birthday.performClick()
        // Confirming the picker without choosing a date gives 2000-01-01, as the next wait
        // expects.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_user_btn_positive).performClick()
        TestServer.waitFor { birthday.content == "2000-01-01" }
        // The arrow disappears once the birthday is set, so the row no longer offers to change it.
        assertEquals(View.GONE, birthday.findViewById<View>(R.id.ivArrow).visibility)
        assertEquals("2000-01-01", serverUser().birthday)
    }

    @Test
    fun aboutUsOffersTheNewerVersionOfTheServer() {
        // No login here; the update check runs from the about page alone.
        val about = start(SettingActivity::class.java).open(R.id.layout_aboutus)
        about.findViewById<View>(R.id.layout_update).performClick()
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1. 账号与安全：可更换绑定手机号\n2. 修复已知问题",
            dialog.findViewById<android.widget.TextView>(R.id.tv_force_update_content).text.toString())
    }

    @Test
    fun logoutFromSettingsEndsTheSessionAndShowsTheMainScreen() {
        TestServer.login(newMobile())
        start(MainActivity::class.java)
        val settings = start(SettingActivity::class.java) as FragmentActivity
        settings.findViewById<View>(R.id.btn_logout).performClick()
        // Logout goes through a confirmation dialog, and its positive button ends the session.
        settings.confirmDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(user.isLoggedIn())
        // After logout, settings starts the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun deletingTheAccountErasesItOnTheServerAndLogsOut() {
        val mobile = newMobile()
        // login returns the server's answer, and the member's id is kept from it to compare after
        // deletion.
        val userId = TestServer.login(mobile).user!!.userId
        val cancel = start(AccountSettingActivity::class.java).open(R.id.layout_account_cancel) as FragmentActivity
        cancel.findViewById<View>(R.id.btn_confirm_cancel).performClick()
        cancel.confirmDialog()
        // The session ends only once the account has been deleted.
        TestServer.waitFor { !user.isLoggedIn() }
        // The mobile logs in again as a new member.
        assertNotEquals(userId, TestServer.login(mobile).user!!.userId)
    }
}
