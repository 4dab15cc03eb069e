/*
 * Fetches the invite record list filtered to InComplete and keeps only its inviteInfo totals, in a
 * LiveData that callers read through getInviteInfo. Toasts are off for this call. A failure posts
 * null, and so does a success with no body or no totals.
 */
package cn.lorleto.core.setting.invite

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.InviteInfo
import cn.lorleto.core.data.InviteReward
import cn.lorleto.core.data.RewardState
import cn.lorleto.core.data.api.UserApi

/**
 * The totals of the member's invites; a failed call posts null.
 */
class InviteInfoViewModel(application: Application) : BaseViewModel(application) {

    private val inviteInfoLiveData = MutableLiveData<InviteInfo>()

    fun getInviteInfo(): LiveData<InviteInfo> = inviteInfoLiveData

    fun loadInviteInfo() {
        // InComplete is the filter sent to the server; only the totals of the reply are kept, not
        // the records.
        register(UserApi.getInviteRecordList(RewardState.InComplete.state)
                .subscribeWith(object : ApiSubscriber<InviteReward>(needShowToast = false) {
                    override fun onFailure(e: Throwable) {
                        inviteInfoLiveData.value = null
                    }

                    override fun onSuccess(t: InviteReward?) {
                        inviteInfoLiveData.value = t?.inviteInfo
                    }
                }))
    }
}
