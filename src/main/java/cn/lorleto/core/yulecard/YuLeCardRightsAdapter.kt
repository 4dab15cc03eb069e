/*
 * Binds each YuLeCardRights item into a card-rights row with an icon, title and content, plus an
 * optional tag image.
 */
package cn.lorleto.core.yulecard

import cn.lorleto.core.R
import cn.lorleto.core.data.YuLeCardRights
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * @desc 卡权益列表适配器
 */
class YuLeCardRightsAdapter(data: List<YuLeCardRights>?) : BaseRecyclerAdapter2<YuLeCardRights, BaseViewHolder>(R.layout.item_yulecard_rights, data) {
    override fun convert(helper: BaseViewHolder, item: YuLeCardRights) {
        helper.setImageResource(R.id.iv_yulecard_right, item.resId)
        // The tag is hidden explicitly when absent, because a recycled row may still show the
        // previous item's tag.
        if (item.resIdTag != null) {
            helper.setVisible(R.id.iv_yulecard_discount, true)
            helper.setImageResource(R.id.iv_yulecard_discount, item.resIdTag!!)
        } else {
            helper.setVisible(R.id.iv_yulecard_discount, false)
        }
        helper.setText(R.id.tv_yulecard_right_name, item.title)
        helper.setText(R.id.tv_yulecard_right_content, item.content)
    }
}
