/*
 * Hosts a RejectedMallOrderFragment for the order id passed by start, placed in the fl_container
 * view. A missing id reaches the fragment as 0.
 */
package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.replaceFragment

/** A mall order's after-sale applications, opened from its detail. */
class MallRejectedListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mall_rejected_list

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_rejected_list), true)
        replaceFragment(RejectedMallOrderFragment.newInstance(intent.getIntExtra(KEY_ORDER_ID, 0)), R.id.fl_container)
    }

    companion object {
        private const val KEY_ORDER_ID = "order_id"

        fun start(context: Context?, orderId: Int) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, MallRejectedListActivity::class.java).putExtra(KEY_ORDER_ID, orderId))
        }
    }
}
