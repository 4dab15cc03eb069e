/*
 * Gate screen with one button that sends the member to LoginActivity's bind-card page instead of
 * the page that needed a card.
 */
package cn.lorleto.core.setting.authcard

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.login.LoginActivity
import kotlinx.android.synthetic.main.activity_no_auth_card.*

/**
 * The gate of the pages that need a bound card: binds one by real name.
 */
class NoAuthCardActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_no_auth_card

    override fun initView() {
        initTitleBar(getString(R.string.title_no_auth_card), true)
        btn_bind_card.setOnClickListener {
            LoginActivity.startLoginFromHome(this, LoginActivity.PAGE_TYPE_TO_BINDCARD)
            // Finished right after starting the login flow, so going back from it does not return
            // to this gate.
            finish()
        }
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, NoAuthCardActivity::class.java))
        }
    }
}
