/*
 * Lets the user cancel their account through a confirmation dialog. The dialog's positive button
 * calls LoginViewModel.cancelAccount. The activity then waits for the view model's logoutState to
 * turn true before it logs out locally and posts a LogoutEvent on the default EventBus. The view
 * model is stored in a lateinit field that is assigned in initView.
 */
package cn.lorleto.core.setting

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.event.LogoutEvent
import cn.lorleto.core.login.LoginViewModel
import org.greenrobot.eventbus.EventBus

class AccountCancelActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, AccountCancelActivity::class.java))
        }
    }

    private lateinit var loginViewModel: LoginViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_account_cancel
    }

    override fun initView() {
        setupTitleBar(getString(R.string.title_account_cancel), true)

        findViewById<Button>(R.id.btn_confirm_cancel).setOnClickListener {
            // The dialog title is a literal string, while its content and button labels come from
            // string resources.
            CommonDialogBuilder().setTitle("注销账号")
                .setContent(getString(R.string.dialog_content_cancel_account))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.btn_confirm_cancel)) {
                    // The click handler reads the lateinit loginViewModel only when the button is
                    // tapped, and initView has assigned it by then.
                    loginViewModel.cancelAccount(this)
                }.showFragment(supportFragmentManager)
        }

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // Once the account is cancelled, log out locally and notify listeners
        loginViewModel.logoutState.observe(this, Observer {
            // A null or false value is ignored, so only a confirmed cancellation triggers the
            // logout.
            if (it == true) {
                logout()
                EventBus.getDefault().post(LogoutEvent())
            }
        })



    }

    override fun initData() {

    }

    /**
     * Skips the logout when the stored account is null or empty. Otherwise it passes the account
     * to logoutByPhone with false as the second argument.
     */
    private fun logout() {
        val account = SpHelper.getInstance().getAccount()
        if (!TextUtils.isEmpty(account)) {
            loginViewModel.logoutByPhone(account!!, false)
        }
    }

}
