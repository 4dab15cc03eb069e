/*
 * Fetches the invite records for a given status from the user API and publishes the resulting list
 * through LiveData for observers to render.
 */
package cn.lorleto.core.setting.invite

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.InviteRecord
import cn.lorleto.core.data.InviteReward
import cn.lorleto.core.data.api.UserApi

class InviteRecordViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds null after a failure, or when the response or its list is null, so observers must
     * treat null as no data.
     */
    val inviteRecordListLiveData = MutableLiveData<List<InviteRecord>>()

    fun getRewardRecordList(status: Int) {
        // Each call starts a new request, and whichever request finishes last sets the value.
        register(UserApi.getInviteRecordList(status)
                .subscribeWith(object : ApiSubscriber<InviteReward>(needShowToast = false) {
                    override fun onFailure(e: Throwable) {
                        inviteRecordListLiveData.value = null
                    }

                    override fun onSuccess(t: InviteReward?) {
                        inviteRecordListLiveData.value = t?.inviterecordList
                    }
                }))
    }
}
