/*
 * Shows a paid mall order's amount and offers two exits, both of which close this page: the
 * order's detail, or the back button. The fromConfirm flag from the launcher sets the back
 * button's text. It also decides what the button does: when true it only finishes, and otherwise
 * it opens MainActivity first.
 */
package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.main.MainActivity

/**
 * A mall order is paid: the amount, then its detail, or back to shopping (to the goods after buying
 * them, else to the home page).
 */
class MallPaySuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mall_pay_success

    override fun initView() {
        initTitleBar(getString(R.string.text_mall_pay_success), false)
        // start always puts the order, so the non-null assertion holds for launches made through
        // it.
        val order: OrderMallOrder = intent.getParcelableExtra(KEY_ORDER)!!
        val fromConfirm = intent.getBooleanExtra(KEY_FROM_CONFIRM, false)
        findViewById<TextView>(R.id.txv_success).text = getString(R.string.text_mall_pay_success)
        findViewById<TextView>(R.id.txv_money).text =
            getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(intent.getDoubleExtra(KEY_AMOUNT, 0.0)))
        findViewById<Button>(R.id.btn_back_mall).apply {
            setText(if (fromConfirm) R.string.text_back_mall else R.string.text_back_home)
            setOnClickListener {
                if (!fromConfirm) MainActivity.start(this@MallPaySuccessActivity)
                finish()
            }
        }
        findViewById<Button>(R.id.btn_pay_order).setOnClickListener {
            MallOrderDetailActivity.start(this, order)
            finish()
        }
    }

    companion object {
        private const val KEY_ORDER = "order"
        private const val KEY_AMOUNT = "amount"
        private const val KEY_FROM_CONFIRM = "from_confirm"

        fun start(context: Context?, order: OrderMallOrder, amount: Double, fromConfirm: Boolean) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, MallPaySuccessActivity::class.java).putExtra(KEY_ORDER, order)
                .putExtra(KEY_AMOUNT, amount).putExtra(KEY_FROM_CONFIRM, fromConfirm))
        }
    }
}
