/*
 * Shows the signed-in user's masked name and card number and lets them remove the card
 * verification after confirming in a dialog. The button opens the dialog, and its positive button
 * first starts a login with the saved token and then asks LoginViewModel to unbind. The answer
 * comes back through unbindAuthCardLiveData, which initView observes. handleUnbindResult then
 * either saves the returned user and finishes with RESULT_OK, or shows a failure toast. Callers
 * open it through start and read KEY_CANCEL_AUTH_RESULT in onActivityResult.
 */
package cn.lorleto.core.setting.authcard

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.UnBindCardResponse
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.login.LoginViewModel
import cn.lorleto.core.manager.UserManager2
import com.fm.openinstall.OpenInstall

/**
 * 取消卡片认证
 */
class CancelAuthCardActivity : BaseActivity() {

    /**
     * Assigned in initView; the click listener set there cannot fire before initView returns, so
     * the field is ready by the time unbindCard runs.
     */
    private lateinit var loginViewModel: LoginViewModel

    private fun showCancelAuthDialog(view: View) {
        val builder = CommonDialogBuilder2()
        // Only the positive button leads to unbinding; the negative button has no action.
        val dialog = builder.setTitle(getString(R.string.dialog_title_cancel_auth_card))
                .setContent(getString(R.string.dialog_content_cancel_auth_card))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.unbind)) { unbindCard(it) }
        dialog.showFragment(supportFragmentManager)

    }

    private fun unbindCard(view: View) {
        // The token login is only started here; nothing waits for its result before unbindAuthCard
        // is called.
        loginWithSavedToken()
        loginViewModel.unbindAuthCard(this)
    }

    /**
     * There are three failure paths: a null response, unbind false, or unbind true with no user.
     * Each shows the same toast and leaves the activity open.
     */
    private fun handleUnbindResult(response: UnBindCardResponse?) {
        if (response == null) {
            ToastUtils.showShort("取消绑定失败")
            return
        }

        if (response.unbind) {
            if (response.user != null) {
                // Reports the effect point with a count of 1, and only when the unbind succeeds
                // with a user.
                OpenInstall.reportEffectPoint("cancel_verified", 1)
                saveUserInfo(response.user)
                val intent = Intent()
                intent.putExtra(KEY_CANCEL_AUTH_RESULT, true)
                // Setting the extra to true lets the caller tell this finish apart from a back
                // press, which returns without RESULT_OK.
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                ToastUtils.showShort("取消绑定失败")
            }
        } else {
            ToastUtils.showShort("取消绑定失败")
        }
    }

    private fun loginWithSavedToken() {
        val token = SpHelper.instance
                .getToken()
        // A null or empty token skips the login entirely, and unbinding still goes ahead.
        if (!TextUtils.isEmpty(token)) loginViewModel.loginByToken(token, false)
    }

    private fun saveUserInfo(userInfo: UserInfo) {
        UserManager2.instance.saveUserInfo(userInfo)
    }

    override fun getLayoutId(): Int = R.layout.activity_cancel_auth_card

    override fun initView() {
        initTitleBar(getString(R.string.title_auth_card), true)
        // The name and card number come from UserManager2's cached values and are masked before
        // display.
        findViewById<TextView>(R.id.tv_auth_card_name).text = AppLinkRouter.maskName(UserManager2.instance.realName)
        findViewById<TextView>(R.id.tv_auth_card)
                .text = AppLinkRouter.maskIdCard(UserManager2.instance.cachedMemberCardNo)

        findViewById<Button>(R.id.btn_to_cancel_auth).setOnClickListener(this::showCancelAuthDialog)

        loginViewModel = ViewModelProviders.of(this)
                .get(LoginViewModel::class.java)

        loginViewModel.unbindAuthCardLiveData
                .observe(this, Observer {
            handleUnbindResult(it)
        })
    }

    override fun initData() {
    }

    companion object {
        const val KEY_CANCEL_AUTH_RESULT = "cancel_result"
        const val REQUEST_CODE_CANCEL_AUTH = 1002

        /**
         * A null activity is ignored. Otherwise the result arrives in the caller's
         * onActivityResult with request code 1002.
         */
        fun start(activity: BaseActivity?) {
            if (activity == null) return
            val intent = Intent(activity, CancelAuthCardActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE_CANCEL_AUTH)
        }
    }
}
