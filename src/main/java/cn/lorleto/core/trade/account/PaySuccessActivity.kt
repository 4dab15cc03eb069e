/*
 * The sum arrives as text under KEY_CASH and is shown through the format string just as start
 * received it. The confirm button only closes the page.
 */
package cn.lorleto.core.trade.account

import android.content.Context
import android.content.Intent
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * The till took a payment with the member's pay code: the sum paid.
 */
class PaySuccessActivity : BaseActivity() {

    companion object {
        private const val KEY_CASH = "cash"

        /**
         * A null context starts nothing; launch forwards here unchanged.
         */
        fun start(context: Context?, cash: String) {
            context?.startActivity(Intent(context, PaySuccessActivity::class.java).putExtra(KEY_CASH, cash))
        }

        fun launch(context: Context?, cash: String) = start(context, cash)
    }

    override fun getLayoutId(): Int = R.layout.activity_pay_success

    override fun initView() {
        initTitleBar(getString(R.string.title_pay_success), true)
        findViewById<TextView>(R.id.tv_pay_money).text = getString(R.string.format_pay_money, intent.getStringExtra(KEY_CASH))
        findViewById<TextView>(R.id.btn_pay_success_confirm).setOnClickListener { finish() }
    }
}
