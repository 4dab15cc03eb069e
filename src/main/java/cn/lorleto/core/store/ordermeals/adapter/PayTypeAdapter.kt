/*
 * Renders payment channels in a single-choice list, showing an icon and label per channel and
 * reflecting the current selection on each row's checkbox.
 */
package cn.lorleto.core.store.ordermeals.adapter

import android.view.View
import android.widget.CheckBox
import cn.lorleto.core.R
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.SelectPayType
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceHelper2

/**
 * describe:用户选择选择支付通道
 */
class PayTypeAdapter(list: List<SelectPayType>?) : SingleSelectAdapter2<SelectPayType, BaseViewHolder>(
    R.layout.item_pay_type, list) {


    override fun convert(helper: BaseViewHolder, item: SelectPayType) {
        super.convert(helper, item)
        // An icon and label are set only when payType and paymentType name the same provider; any
        // other pairing sets neither here.
        if(PayType.typeOf(item.payType) == PayType.Alipay &&PaymentType.typeOf(item.paymentType)==PaymentType.Alipay){
            helper.setImageResource(R.id.iv_pay_type,R.drawable.ic_pay_ali)
            helper.setText(R.id.tv_pay_type,R.string.alipay)
        }else if(PayType.typeOf(item.payType) == PayType.WeChat &&PaymentType.typeOf(item.paymentType)==PaymentType.Wechat){
            helper.setImageResource(R.id.iv_pay_type,R.drawable.ic_pay_wx)
            helper.setText(R.id.tv_pay_type,R.string.wx_pay)
        }
        val checkBox = helper.getView(R.id.cb_pay_type) as CheckBox
        checkBox.isChecked = isItemSelected()
        // Copies the selection into the item so code reading the list sees the same choice as the
        // checkbox.
        item.isSelected = isItemSelected()
        checkBox.text = if(item.hadUsed){
            ResourceHelper2.getString(R.string.pay_type_used)
        }else ""
        checkBox.visibility = if(isItemSelected()) View.VISIBLE
        else View.GONE
        // Registers the checkbox as a child click target rather than handling the click here.
        helper.addOnClickListener(R.id.cb_pay_type)
    }
}
