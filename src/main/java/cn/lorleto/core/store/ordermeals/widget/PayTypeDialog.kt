/*
 * Shows the amount due and the ways to pay, with the current way checked, and reports the way
 * tapped. newInstance sets the amount, the current way and the list on plain fields of the new
 * instance, not in its arguments; initViews draws from those fields, and choose passes the way to
 * the listener and closes the sheet.
 */
package cn.lorleto.core.store.ordermeals.widget

import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseBottomSheetFragment
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.SelectPayType
import cn.lorleto.core.store.ordermeals.adapter.PayTypeAdapter

/**
 * Choosing how a meal order is paid: from the balance, or one of the ways the server offers. The way
 * chosen (selectPayType 0 the balance, else its PaymentType code) is checked; a tap chooses and closes.
 */
class PayTypeDialog : BaseBottomSheetFragment() {

    interface PayTypeSelectListener {
        fun onPayTypeSelected(type: PayType)
    }

    private var amount = 0.0
    private var selectPayType = 0
    private var payTypes: List<SelectPayType> = emptyList()
    private var listener: PayTypeSelectListener? = null

    fun setSelectListener(listener: PayTypeSelectListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_pay_type

    override fun initViews() {
        findViewById<TextView>(R.id.txv_pay_amount).text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(amount))
        findViewById<CheckedTextView>(R.id.ct_pay_wallet).apply {
            isChecked = selectPayType == 0
            setOnClickListener { choose(PayType.Wallet) }
        }
        val adapter = PayTypeAdapter(payTypes)
        // The balance chosen leaves no row checked (-1); indexOfFirst also gives -1 when no row's
        // paymentType equals selectPayType.
        adapter.setSelectedPosition(if (selectPayType == 0) -1 else payTypes.indexOfFirst { it.paymentType == selectPayType })
        // A tap on the row and a tap on its child view both choose the same way, taken from the
        // row's payType.
        adapter.setOnItemClickListener { _, _, position -> choose(PayType.typeOf(payTypes[position].payType)) }
        adapter.setOnItemChildClickListener { _, _, position -> choose(PayType.typeOf(payTypes[position].payType)) }
        findViewById<RecyclerView>(R.id.rv_pay_type).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    private fun choose(type: PayType) {
        // With no listener set, a tap only closes the sheet.
        listener?.onPayTypeSelected(type)
        dismiss()
    }

    companion object {
        fun newInstance(amount: Double, selectPayType: Int, payTypes: List<SelectPayType>) = PayTypeDialog().apply {
            this.amount = amount
            this.selectPayType = selectPayType
            this.payTypes = payTypes
        }
    }
}
