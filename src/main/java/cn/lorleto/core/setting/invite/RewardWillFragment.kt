/*
 * Same list as RewardGivenFragment but for InComplete records; tapping a row's child view sends
 * that invitee a reminder through startInviteFriend, followed by a toast.
 */
package cn.lorleto.core.setting.invite

import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.RewardState
import cn.lorleto.core.data.api.UserApi

/**
 * The invited friends who have not finished yet; the member can remind each of them.
 */
class RewardWillFragment : RewardGivenFragment() {

    override val status: Int = RewardState.InComplete.state

    override fun initData() {
        // Must run first: the base binds the adapter and starts loading with this class's status.
        super.initData()
        recordAdapter.setOnItemChildClickListener { _, _, position ->
            addSubscription(UserApi.startInviteFriend(recordAdapter.data[position].inviteeId)
                .subscribeWith(object : ApiSubscriber2<Boolean>() {
                    override fun onSuccess(t: Boolean?) {
                        // The Boolean result is not read; any success shows the toast.
                        ToastUtils.showStringRes(R.string.invite_tip_sent)
                    }
                }))
        }
    }

    companion object {
        fun newInstance(): RewardWillFragment = RewardWillFragment()
    }
}
