/*
 * Binds each member card benefit to a list row: it loads the icon from showPic, sets the name and
 * typeKey texts, and shows the discount block only when totalCnt is above zero.
 */
package cn.lorleto.core.membercard

import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.widget.ThinTextView
import cn.lorleto.core.data.MemberCardRight
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import cn.lorleto.core.manager.imageloder.ImageLoader

class MemberCardRightAdapter(itemDataList: MutableList<MemberCardRight>?) : BaseRecyclerAdapter2<MemberCardRight, BaseViewHolder>(R.layout.item_member_card_rights, itemDataList) {

    override fun convert(helper: BaseViewHolder, item: MemberCardRight) {
        val imageIcon:ImageView = helper.getView(R.id.iv_member_card_right)
        // The view is fetched as ThinTextView, but only its plain TextView text is used.
        val textDiscount:TextView = helper.getView<ThinTextView>(R.id.tv_member_card_discount)
        ImageLoader.loadImage(imageIcon, item!!.showPic)
        // A null totalCnt falls back to 0. For example, null or 0 hides the discount layout, while
        // 3 shows it with discountCount.
        if ((item!!.totalCnt ?: "0".toInt())>0)
        {
            helper.setVisible(R.id.layout_member_card_discount,true)
            textDiscount.text = item!!.discountCount
        }
        else{
            helper.setVisible(R.id.layout_member_card_discount,false)
        }
        helper.setText(R.id.tv_member_card_right_name,item!!.benefitName)
        helper.setText(R.id.tv_member_card_right_content,item!!.typeKey)
    }

}
