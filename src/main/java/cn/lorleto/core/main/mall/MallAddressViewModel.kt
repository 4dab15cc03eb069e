/*
 * Loads the user's saved mall addresses from UserApi and publishes them through
 * addressListLiveData for an observing screen. getAddressList builds one of two otherwise
 * identical subscriptions, and each is passed to register from BaseViewModel. A successful
 * response with data replaces the list, and a failure posts null.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.data.api.UserApi

class MallAddressViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Null here means the last request failed; a successful response whose data is null sets
     * nothing, so the previous value stays.
     */
    val addressListLiveData = MutableLiveData<List<MallOrderAddress>?>()
    fun getAddressList(showLoading: Boolean, context: Context?) {
        // When showLoading is true, the request goes through the dialog transformer built from
        // context, which may be null; when it is false, the request is sent without it.
        if (showLoading) {
            register(
                UserApi.getMallAddressList()
                    .compose(DialogTransformers.createDialogTransformer(context))
                    .subscribeWith(object : ApiSubscriber<List<MallOrderAddress>?>(false) {
                        override fun onSuccess(data: List<MallOrderAddress>?) {
                            data?.let {
                                addressListLiveData.value = data
                            }
                        }

                        override fun onFailure(e: Throwable) {
                            addressListLiveData.value = null
                        }
                    })
            )
        } else {
            register(
                UserApi.getMallAddressList()
                    .subscribeWith(object : ApiSubscriber<List<MallOrderAddress>?>(false) {
                        override fun onSuccess(data: List<MallOrderAddress>?) {
                            data?.let {
                                addressListLiveData.value = data
                            }
                        }

                        override fun onFailure(e: Throwable) {
                            addressListLiveData.value = null
                        }
                    })
            )
        }

    }
}
