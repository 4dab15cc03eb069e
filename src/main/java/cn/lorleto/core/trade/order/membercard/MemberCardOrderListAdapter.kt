/*
 * Binds each MemberCardOrder to one row of item_member_card_order. The base adapter calls convert
 * for every row it shows, and convert fills in the card name, the begin and expiry dates and the
 * buying channel.
 */
package cn.lorleto.core.trade.order.membercard

import cn.lorleto.core.R
import cn.lorleto.core.data.MemberCardOrder
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/** One member-card purchase a row: the card, when it runs and where it was bought. */
class MemberCardOrderListAdapter(list: MutableList<MemberCardOrder>?) :
        BaseRecyclerAdapter2<MemberCardOrder, BaseViewHolder>(R.layout.item_member_card_order, list) {

    override fun convert(helper: BaseViewHolder, item: MemberCardOrder) {
        // The name string depends only on whether the order's card is of the new type, not on any
        // name the order carries.
        helper.setText(R.id.tv_member_card_name, ResourceHelper2.getString(
                if (item.isNewMemberCardType()) R.string.member_card_name_new else R.string.member_card_name))
        // A null date or channel is formatted as an empty string, so the label still shows with
        // nothing after it.
        helper.setText(R.id.tv_member_card_begin, ResourceHelper2.getFormattedString(R.string.card_begin_time, item.beginDate ?: ""))
        helper.setText(R.id.tv_member_card_expired, ResourceHelper2.getFormattedString(R.string.card_end_time, item.expiredDate ?: ""))
        helper.setText(R.id.tv_member_card_channel, ResourceHelper2.getFormattedString(R.string.card_buy_from_store, item.buyChannel ?: ""))
    }
}
