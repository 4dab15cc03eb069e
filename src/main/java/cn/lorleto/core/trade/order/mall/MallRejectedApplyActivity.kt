package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * Applying for an after-sale service (refund, return, exchange) for a mall order, from the stage given
 * by the order's status. Only its entry point stands here so far.
 */
class MallRejectedApplyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_rejected_apply), true)
    }

    companion object {
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_ORDER_STATUS = "order_status"

        fun start(context: Context?, orderId: Int, orderStatus: Int) {
            context ?: return
            context.startActivity(Intent(context, MallRejectedApplyActivity::class.java)
                    .putExtra(KEY_ORDER_ID, orderId).putExtra(KEY_ORDER_STATUS, orderStatus))
        }
    }
}
