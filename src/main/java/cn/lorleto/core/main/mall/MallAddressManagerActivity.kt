package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * The member's delivery addresses. A placeholder written for the profile screen's address row (the
 * mall area, which owns this screen, is not in the build yet): it shows the title only.
 */
class MallAddressManagerActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_address), true)
    }

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, MallAddressManagerActivity::class.java))
        }
    }
}
