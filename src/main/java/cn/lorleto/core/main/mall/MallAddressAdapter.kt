/*
 * Fills each saved order address row with its address, its user info and an optional tag label. It
 * also registers click listeners on the row root, the edit icon and the delete button, so the host
 * can tell these three taps apart.
 */
package cn.lorleto.core.main.mall

import cn.lorleto.core.R
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.manager.imageloder.CornerTransform
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil

class MallAddressAdapter(data: List<MallOrderAddress>?) :
    BaseRecyclerAdapter2<MallOrderAddress, BaseViewHolder>(R.layout.item_mall_order_address, data) {
    override fun convert(helper: BaseViewHolder, item: MallOrderAddress) {
        val transform = CornerTransform(helper.context, DensityUtil.dp2px(4f))
        transform.setCorners(false, false, true, true)
        helper.setText(R.id.tv_mall_order_detail_address, item.address)
        helper.setText(R.id.tv_mall_order_name, item.userInfo)
        // A null or empty tag hides the label; because visibility is set in both branches, a
        // recycled row never keeps a tag from an earlier item.
        if (item.tag.isNullOrEmpty()) {
            helper.setVisible(R.id.tv_mall_order_address_tag, false)
        } else {
            helper.setVisible(R.id.tv_mall_order_address_tag, true)
            helper.setText(R.id.tv_mall_order_address_tag, item.tag)
        }
        helper.addOnClickListener(R.id.item_address_root)
        helper.addOnClickListener(R.id.iv_mall_order_edit_address)
        helper.addOnClickListener(R.id.btn_delete_address)
    }
}
