/*
 * Binds each YuLeCard to a row of a single-select list. It chooses the card background from the
 * card type and the owner-tip icon and text from the ownership flag and toDate. The tip views are
 * cleared and the background starts as a placeholder before any branching, so a row that gets no
 * type match does not keep an earlier card's tip.
 */
package cn.lorleto.core.yulecard

import cn.lorleto.core.R
import cn.lorleto.core.data.YuLeCard
import cn.lorleto.core.data.YuLeCardType

import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceHelper2

class YuLeCardAdapter(dataList: MutableList<YuLeCard>?) :
    SingleSelectAdapter2<YuLeCard, BaseViewHolder>(R.layout.item_yulecard, dataList) {

    override fun convert(helper: BaseViewHolder, item: YuLeCard) {
        // The base adapter's binding runs first; the code below only sets the card image and the
        // tip views.
        super.convert(helper, item)
        // Stays the placeholder when type is null. In that case the tip views are left cleared for this
        // row.
        var bgId: Int = R.drawable.bg_placeholder_image
        helper.setText(R.id.txv_card_owner_tip, "")
        helper.setImageResource(R.id.iv_card_owner_tip, 0)
        item.type?.let {
            // The type string is parsed with toInt, so a non-numeric value throws
            // NumberFormatException before any branch runs.
            val type = YuLeCardType.valueOf(it.toInt())
            when (type) {
                YuLeCardType.GOLD -> {
                    bgId = R.drawable.image_gold_selected
                    // Only an explicit true counts as owned; a null alreadyOwned falls into the
                    // not-owned branch.
                    if (item.alreadyOwned == true) {
                        // 黄金卡
                        helper.setImageResource(R.id.iv_card_owner_tip, R.drawable.image_gold_owner)
                        // An owned card shows endDate when toDate is non-null, and the buy prompt
                        // otherwise.
                        if (null != item.toDate) {
                            helper.setText(R.id.txv_card_owner_tip, item.endDate)
                        } else {
                            helper.setText(R.id.txv_card_owner_tip, ResourceHelper2.getString(R.string.tip_yulecard_buy))
                        }
                    } else {
                        // A card that is not owned gets the buy prompt and the shared no-owner
                        // icon, whatever its tier.
                        helper.setText(R.id.txv_card_owner_tip, ResourceHelper2.getString(R.string.tip_yulecard_buy))
                        helper.setImageResource(R.id.iv_card_owner_tip, R.drawable.image_yule_card_no_owner)
                    }
                }
                // Same rules as GOLD, using the platinum drawables.
                YuLeCardType.PLATINUM -> {
                    bgId = R.drawable.image_platinum_selected
                    if (item.alreadyOwned == true) {
                        // 白金卡
                        helper.setImageResource(R.id.iv_card_owner_tip, R.drawable.image_platinum_owner)
                        if (null != item.toDate) {
                            helper.setText(R.id.txv_card_owner_tip, item.endDate)
                        } else {
                            helper.setText(R.id.txv_card_owner_tip, ResourceHelper2.getString(R.string.tip_yulecard_buy))
                        }
                    } else {
                        helper.setText(R.id.txv_card_owner_tip, ResourceHelper2.getString(R.string.tip_yulecard_buy))
                        helper.setImageResource(R.id.iv_card_owner_tip, R.drawable.image_yule_card_no_owner)
                    }
                }
                // Same rules as GOLD, using the diamond drawables.
                YuLeCardType.DIAMOND -> {
                    bgId = R.drawable.image_diamond_selected
                    if (item.alreadyOwned == true) {
                        // 钻石卡
                        helper.setImageResource(R.id.iv_card_owner_tip, R.drawable.image_diamond_owner)
                        if (null != item.toDate) {
                            helper.setText(R.id.txv_card_owner_tip, item.endDate)
                        } else {
                            helper.setText(R.id.txv_card_owner_tip, ResourceHelper2.getString(R.string.tip_yulecard_buy))
                        }
                    } else {
                        helper.setText(R.id.txv_card_owner_tip, ResourceHelper2.getString(R.string.tip_yulecard_buy))
                        helper.setImageResource(R.id.iv_card_owner_tip, R.drawable.image_yule_card_no_owner)
                    }
                }
                // UNKNOWN keeps the placeholder background and the cleared tip views.
                YuLeCardType.UNKNOWN -> {}
            }
        }


        // The background is applied once, after the branch has settled bgId.
        helper.setImageResource(R.id.iv_card, bgId)

    }

}
