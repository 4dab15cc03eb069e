/*
 * Loads the apply info for one order and prepares each pre-apply item before the UI sees it. Every
 * item starts with its full applicable count selected. Items that can still apply are marked Idle
 * and the rest None. The prepared object is then published through mallApplyLiveData. A business
 * error is swallowed, so observers keep whatever value they last had.
 */
package cn.lorleto.core.trade.order.mall

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.ApplyGoodsState
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.api.UserApi

class MallRejectedApplyViewModel(application: Application): BaseViewModel(application) {

    val mallApplyLiveData = MutableLiveData<MallOrderRejected>()

    fun loadMallRejectedApplyInfo(orderId: Int) {
        register(UserApi.getMallRejectedApplyInfo(orderId).subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false){
            override fun onSuccess(data: MallOrderRejected?) {
                data?.let {
                    it.preApplyItem?.let {
                        it.forEach {
                            // The item's chosen count is set to the maximum before the select
                            // state is decided. For example, an item with 3 applicable units opens
                            // with 3 selected.
                            it.setSelectApplyCount(it.getCanApplyCount())
                            if (it.canApply()) {
                                it.setGoodsSelectState(ApplyGoodsState.Idle.state)
                            } else {
                                it.setGoodsSelectState(ApplyGoodsState.None.state)
                            }
                        }
                    }
                    // This is posted only for a non-null response, even when preApplyItem is null
                    // and no items were prepared.
                    mallApplyLiveData.value = it
                }


            }

            // This is left empty, so a failed load posts nothing to mallApplyLiveData.
            override fun onBusinessError(error: Throwable) {
            }
        }))
    }
}
