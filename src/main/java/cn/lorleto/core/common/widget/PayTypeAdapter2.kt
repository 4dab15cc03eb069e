/*
 * Binds SelectPayType entries to the pay type row in a single-selection list. It picks the icon
 * and label from payType and paymentType, mirrors the selection state onto the checkbox and the
 * item, and shows a used label for methods already used.
 */
package cn.lorleto.core.common.widget

import android.widget.CheckBox
import cn.lorleto.core.R
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.SelectPayType
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceHelper2

class PayTypeAdapter2(list: MutableList<SelectPayType>?) :
    SingleSelectAdapter2<SelectPayType, BaseViewHolder>(R.layout.item_pay_type, list) {

    override fun convert(helper: BaseViewHolder, item: SelectPayType) {
        super.convert(helper, item)
        // An icon and label are set only when both codes agree on Alipay or on WeChat. Any other
        // pairing leaves those views as they were.
        when {
            PayType.typeOf(item.payType) == PayType.Alipay && PaymentType.typeOf(item.paymentType) == PaymentType.Alipay -> {
                helper.setImageResource(R.id.iv_pay_type, R.drawable.ic_pay_ali)
                helper.setText(R.id.tv_pay_type, R.string.alipay)
            }
            PayType.typeOf(item.payType) == PayType.WeChat && PaymentType.typeOf(item.paymentType) == PaymentType.Wechat -> {
                helper.setImageResource(R.id.iv_pay_type, R.drawable.ic_pay_wx)
                helper.setText(R.id.tv_pay_type, R.string.wx_pay)
            }
        }
        helper.getView<CheckBox>(R.id.cb_pay_type).apply {
            isChecked = isItemChecked()
            // Writing the checked state back to the item keeps the model in step with what the row
            // shows.
            item.isSelected = isItemChecked()
            if (item.hadUsed) {
                text =
                    ResourceHelper2.getString(R.string.pay_type_used)
            } else {
                // Rows are reused, so the text is cleared to stop a row keeping an earlier item's
                // used label.
                text = ""
            }
        }
        helper.addOnClickListener(R.id.cb_pay_type)
    }

}
