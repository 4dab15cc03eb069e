package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.MallRejectedGoods

/**
 * Changing and sending an after-sale application (goods, reason, proof). Only its entry point stands
 * here so far, which an application's "modify" opens.
 */
class MallRejectedSubmitActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_rejected_apply), true)
    }

    companion object {
        private const val KEY_APPLY_TYPE = "apply_type"
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_GOODS = "goods"

        fun launch(context: Context?, applyType: Int, orderId: Int, goods: ArrayList<MallRejectedGoods>) {
            context ?: return
            context.startActivity(Intent(context, MallRejectedSubmitActivity::class.java).putExtra(KEY_APPLY_TYPE, applyType)
                    .putExtra(KEY_ORDER_ID, orderId).putParcelableArrayListExtra(KEY_GOODS, goods))
        }
    }
}
