/*
 * Builds the settings screen, where four rows each send an analytics event through
 * AnalyticsReporter and then open their own screen. A logout button asks for confirmation before
 * ending the session. Confirming calls clearLoginState, which hands the stored token to
 * LoginViewModel, and then posts a LogoutEvent on the default EventBus for its subscribers to act
 * on.
 */
package cn.lorleto.core.setting

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.event.LogoutEvent
import cn.lorleto.core.login.LoginViewModel
import com.app.uicomponent.linearlayout.AutoHeightLayout
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {

    /**
     * Assigned at the end of initView; it is read only from the logout confirmation, which cannot
     * run before that point.
     */
    private lateinit var loginViewModel: LoginViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        initTitleBar(getString(R.string.title_setting), true)
        //个人信息
        findViewById<AutoHeightLayout>(R.id.layout_user_detail).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "SET_INFORMATION")
            UserDetailActivity.start(this)
        }
        //账号管理
        findViewById<AutoHeightLayout>(R.id.layout_account_manage).setOnClickListener{
            AnalyticsReporter.reportEventWithUser(this, "SET_ACCOUNT")
            AccountSettingActivity.start(this)
        }
        //关于我们
        findViewById<AutoHeightLayout>(R.id.layout_aboutus).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "SET_ABOUT")
            AboutUsActivity.start(this)
        }
        //用户协议
        findViewById<AutoHeightLayout>(R.id.layout_agreement).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "ABOUT_DIRECTION")
            AgreementActivity.start(this)
        }
        //退出
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            // The sign-off and the SET_SIGNOUT event are sent on the tap itself, before the
            // dialog, so they happen even when the user then cancels.
            MobclickAgent.onProfileSignOff()
            AnalyticsReporter.reportEventWithUser(this, "SET_SIGNOUT")
            CommonDialogBuilder2()
                    .setTitle("")
                    .setContent("确定退出登录")
                    .setNegativeButton(getString(R.string.cancel))
                    .setPositiveButton(getString(R.string.confirm),
                            View.OnClickListener {
                                clearLoginState()
                                // Posted whether or not clearLoginState found a token to log out
                                // with.
                                EventBus.getDefault().post(LogoutEvent())
                            })
                    .showFragment(supportFragmentManager)
        }
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onAfterInit() {

    }

    private fun clearLoginState() {
        // 尝试从本地获取token
        val token = SpHelper.instance().token()
        // A null or empty token skips the view-model call entirely.
        if (!TextUtils.isEmpty(token)) {
            loginViewModel.logout(token, false)
        }
    }

    companion object Launcher {
        fun start(context: Context?) {
            // Returns silently on a null context.
            context ?: return
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
