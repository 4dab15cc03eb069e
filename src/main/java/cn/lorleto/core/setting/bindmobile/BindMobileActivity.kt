package cn.lorleto.core.setting.bindmobile

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * The bound mobile and changing it: the bind_mobile_nav_graph of BoundFragment and BindNewMobileFragment.
 */
class BindMobileActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_bind_mobile

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, BindMobileActivity::class.java))
        }
    }
}
