/*
 * Lists the account's bound mobile, its real-name state and account deletion, each row opening its
 * own screen. The real-name row branches on UserManager2's isBindCard at tap time: a bound card
 * leads to cancelling it, no card leads to the liveness check. Row contents are filled in onResume
 * rather than initView, so values changed on those screens show on return.
 */
package cn.lorleto.core.setting

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.setting.authcard.AuthLivenessActivity
import cn.lorleto.core.setting.authcard.CancelAuthCardActivity
import cn.lorleto.core.setting.bindmobile.BindMobileActivity
import com.app.uicomponent.linearlayout.AutoHeightLayout

/**
 * 账号与安全: the bound mobile, the real name (bind one, or cancel the bound one) and deleting the account.
 */
class AccountSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_account_setting

    override fun initView() {
        initTitleBar(getString(R.string.title_account_setting), true)
        findViewById<AutoHeightLayout>(R.id.layout_bind_mobile).setOnClickListener { BindMobileActivity.start(this) }
        findViewById<AutoHeightLayout>(R.id.layout_auth_card).setOnClickListener {
            // Read on each tap, not cached, so a card bound or cancelled meanwhile sends the
            // member to the matching screen.
            if (UserManager2.instance.isBindCard) CancelAuthCardActivity.start(this) else AuthLivenessActivity.start(this)
        }
        findViewById<AutoHeightLayout>(R.id.layout_account_cancel).setOnClickListener { AccountCancelActivity.start(this) }
    }

    /** Shown anew each time: the mobile and the real name change on the screens this one opens. */
    override fun onResume() {
        super.onResume()
        findViewById<AutoHeightLayout>(R.id.layout_bind_mobile).setContent(AppLinkRouter.maskMobile(UserManager2.instance.mobile))
        // A bound card shows the masked real name; with none, the auth_card_none text is shown.
        findViewById<AutoHeightLayout>(R.id.layout_auth_card).setContent(
            if (UserManager2.instance.isBindCard) AppLinkRouter.maskName(UserManager2.instance.realName)
            else getString(R.string.auth_card_none))
    }

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, AccountSettingActivity::class.java))
        }
    }
}
