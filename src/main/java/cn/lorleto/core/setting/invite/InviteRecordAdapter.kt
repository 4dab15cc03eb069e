/*
 * Binds each invite record to a list row with its name, completion time, avatar and a reward area
 * whose content depends on the record's reward state. Only the incomplete state shows the tip
 * button. Clicks on that button are registered with the adapter, so its item-child click listener
 * can react to them.
 */
package cn.lorleto.core.setting.invite

import android.widget.ImageView

import cn.lorleto.core.R
import cn.lorleto.core.data.InviteRecord
import cn.lorleto.core.data.RewardState
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

class InviteRecordAdapter(data: MutableList<InviteRecord>?) :
        BaseRecyclerAdapter2<InviteRecord,
                BaseViewHolder>(R.layout.item_reward_info, data) {

    override fun convert(helper: BaseViewHolder, item: InviteRecord) {
        val rewardImg = helper.getView<ImageView>(R.id.iv_invite_img)

        helper.setText(R.id.tv_name,
                item.userName)
        helper.setText(R.id.tv_time,
                item.completeDate)

        // Each branch sets the visibility of both views because rows are recycled. A status that
        // matches none of the four states leaves the row as it was last bound.
        if (RewardState.stateOf(item.status) == RewardState.InComplete) {
            helper.setVisible(R.id.txv_reward_info, false)
            helper.setVisible(R.id.btn_tip_user, true)
            helper.setText(R.id.txv_reward_info,
                    item.formatRewardAmount)
        } else if (RewardState.stateOf(item.status) == RewardState.Complete) {
            helper.setVisible(R.id.txv_reward_info, true)
            helper.setVisible(R.id.btn_tip_user, false)
            helper.setText(R.id.txv_reward_info,
                    item.formatRewardAmount)
        } else if (RewardState.stateOf(item.status) == RewardState.Limited) {
            // The Limited and NoRequirement states show fixed texts instead of the reward amount.
            helper.setVisible(R.id.txv_reward_info, true)
            helper.setVisible(R.id.btn_tip_user, false)
            helper.setText(R.id.txv_reward_info, "已达奖励上限")
        } else if (RewardState.stateOf(item.status) == RewardState.NoRequirement) {
            helper.setVisible(R.id.txv_reward_info, true)
            helper.setVisible(R.id.btn_tip_user, false)
            helper.setText(R.id.txv_reward_info, "不符合活动规则")
        }


        ImageLoader.loadIcon(rewardImg,
                item.userIcon, false)

        helper.addOnClickListener(R.id.btn_tip_user)
    }
}
