package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.OrderMallOrder

/**
 * Choosing how to pay for a mall order (a billing service). Only its entry point stands here so far.
 */
class MallSelectPayTypeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.title_select_pay_type), true)
    }

    companion object {
        private const val KEY_ORDER = "order"

        fun start(context: Context?, order: OrderMallOrder, fromConfirm: Boolean, fromDetail: Boolean = false) {
            context ?: return
            context.startActivity(Intent(context, MallSelectPayTypeActivity::class.java).putExtra(KEY_ORDER, order))
        }
    }
}
