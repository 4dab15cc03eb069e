/*
 * Fetches the buyer info for a list of cart ids through a transformer that DialogTransformers
 * builds for the given context, and publishes a non-null result through userOrderInfoLiveData for
 * observers.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallOrderUserInfo
import cn.lorleto.core.data.api.UserApi

/**
 * 商城订单ViewModel
 */
class MallOrderViewModel(application: Application) : BaseViewModel(application) {
    val userOrderInfoLiveData = MutableLiveData<MallOrderUserInfo>()
    fun loadMallOrderUserInfo(context: Context?, carIds: List<Int>) {
        val disposable = UserApi.getMallOrderUserInfo(carIds)
                .compose(DialogTransformers.createDialogTransformer(context))
                .subscribeWith(object : ApiSubscriber2<MallOrderUserInfo>(false) {
                    override fun onSuccess(userInfo: MallOrderUserInfo?) {
                        // A null result returns from onSuccess before the assignment, so observers
                        // keep the previous value instead of receiving null.
                        userOrderInfoLiveData.value = userInfo ?: return
                    }
                })
        register(disposable)
    }
}
