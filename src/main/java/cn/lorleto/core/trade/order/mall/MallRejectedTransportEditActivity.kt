package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * Entering the courier and waybill of goods sent back for an after-sale application. Only its entry
 * point stands here so far.
 */
class MallRejectedTransportEditActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.mall_rejected_button_transport), true)
    }

    companion object {
        private const val KEY_APPLY_TYPE = "apply_type"
        private const val KEY_APPLY_ID = "apply_id"

        fun launch(context: Context?, applyType: Int, applyId: Int) {
            context ?: return
            context.startActivity(Intent(context, MallRejectedTransportEditActivity::class.java)
                    .putExtra(KEY_APPLY_TYPE, applyType).putExtra(KEY_APPLY_ID, applyId))
        }
    }
}
