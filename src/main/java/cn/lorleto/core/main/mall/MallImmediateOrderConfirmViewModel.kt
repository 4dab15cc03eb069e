/*
 * Fetches the buyer-side data for confirming an immediate purchase and publishes it through
 * orderUserInfo. A caller runs loadOrderInfo with the product, an optional SKU, the count and the
 * retail identifiers, then observes orderUserInfo. The request is handed to register and composed
 * with a dialog transformer built from the given context.
 */
package cn.lorleto.core.main.mall

import android.content.Context
import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallOrderUserInfo
import cn.lorleto.core.data.api.UserApi

/** The confirm page of a goods bought at once: its goods, the member's addresses, coupons and amounts. */
class MallImmediateOrderConfirmViewModel(application: Application) : BaseViewModel(application) {
    val orderUserInfo = MutableLiveData<MallOrderUserInfo>()

    fun loadOrderInfo(context: Context?, productId: Int, productSkuId: Int?, count: Int, retailExpertId: String?,
                      retailCode: String?) {
        register(UserApi.getMallImmediateOrderUserInfo(productId, productSkuId, count, retailExpertId, retailCode)
            .compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber2<MallOrderUserInfo>() {
                override fun onSuccess(t: MallOrderUserInfo?) {
                    // A null result returns from onSuccess before the assignment, so observers
                    // keep the value they last had.
                    orderUserInfo.value = t ?: return
                }
            }))
    }
}
