/*
 * A bottom dialog that hands the typed amount to the listener set by withListener when confirm is
 * tapped, then closes.
 */
package cn.lorleto.core.trade.recharge

import android.widget.Button
import android.widget.EditText
import cn.lorleto.core.R

/**
 * The other amount of a recharge, typed in whole yuan.
 */
class RechargeMoneyInputDialog : RechargeBaseBottomDialog() {

    private var listener: ((Int) -> Unit)? = null

    fun withListener(listener: (Int) -> Unit): RechargeMoneyInputDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_recharge_money_input

    override fun setupViews() {
        findViewById<Button>(R.id.btn_recharge_money_confirm).setOnClickListener {
            // Text that is empty or not a whole number is passed on as 0.
            listener?.invoke(findViewById<EditText>(R.id.edt_recharge_money).text.toString().toIntOrNull() ?: 0)
            dismiss()
        }
    }
}
