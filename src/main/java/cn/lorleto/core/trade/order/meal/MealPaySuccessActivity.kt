/*
 * Shows the screen after a meal order is paid. start() passes the amount as an extra, initView
 * reads it back and formats it to two decimals, and the two buttons lead to the main screen or to
 * the meal page of the order list. The back key is consumed, so the user leaves through those
 * buttons.
 */
package cn.lorleto.core.trade.order.meal

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity
import com.app.uicomponent.util.ResourceHelper2
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class MealPaySuccessActivity : BaseActivity() {

    companion object {

        /**
         * Extra key used by both start() and initView; the two must match for the amount to
         * arrive.
         */
        const val KEY_MALL_PAY_AMOUNT = "pay_amount"

        fun start(context: Context?, amount: Double) {
            // A null context is ignored and nothing is launched.
            context ?: return
            val intent = Intent(context, MealPaySuccessActivity::class.java)
            intent.putExtra(KEY_MALL_PAY_AMOUNT, amount)
            context.startActivity(intent)
        }

    }

    private var payAmount = 0.0

    override fun getLayoutId(): Int = R.layout.activity_mall_pay_success

    override fun initView() {
        setupTitleBar("", false)
        // A missing extra falls back to 0.0, which is then shown as the paid amount.
        payAmount = intent.getDoubleExtra(KEY_MALL_PAY_AMOUNT, 0.0)
        findViewById<TextView>(R.id.txv_success).text = getString(R.string.text_mall_pay_success)
        findViewById<TextView>(R.id.txv_money).text = ResourceHelper2.getFormattedString(
            R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(payAmount)
        )
        findViewById<Button>(R.id.btn_back_mall).text = getString(R.string.text_back_home)
        findViewById<Button>(R.id.btn_back_mall).setOnClickListener {
            goToMain()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<Button>(R.id.btn_pay_order).setOnClickListener {
            goToOrderList()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Finishes this screen after launching main so it is not returned to.
     */
    private fun goToMain() {
        MainActivity.start(this)
        finish()
    }

    /**
     * Unlike goToMain, this does not finish the screen.
     */
    private fun goToOrderList() {
        TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.mealPageId)
    }

    override fun initData() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true swallows the back key, so leaving goes through the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
