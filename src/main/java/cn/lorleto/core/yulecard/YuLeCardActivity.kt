package cn.lorleto.core.yulecard

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * The member (YuLe) cards to buy or view: the member-card area's screen. Only its entry point stands
 * here, which a member-card order's detail opens.
 */
class YuLeCardActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.title_member_card), true)
    }

    companion object {
        private const val KEY_NEW_CARD = "new_card"

        fun start(context: Context?, newCard: Boolean) {
            context ?: return
            context.startActivity(Intent(context, YuLeCardActivity::class.java).putExtra(KEY_NEW_CARD, newCard))
        }
    }
}
