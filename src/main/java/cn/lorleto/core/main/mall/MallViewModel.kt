/*
 * Loads the mall info and the mall car count from UserApi and exposes each through its own
 * LiveData. loadMallCarCount always posts a number, while loadMallInfo posts only non-null results
 * and can wrap the request in a dialog transformer. Each request's subscriber is passed to
 * register from BaseViewModel.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallInfo
import cn.lorleto.core.data.api.UserApi

/**
 * 商城 ViewModel
 */
class MallViewModel(application: Application) : BaseViewModel(application) {

    val mallInfoLiveData = MutableLiveData<MallInfo>()
    val mallCarCountLiveData = MutableLiveData<Int>()

    fun loadMallCarCount() {
        val subscriber = UserApi.getMallCarCount()
            .subscribeWith(object : ApiSubscriber2<Int>(false) {
                override fun onSuccess(t: Int?) {
                    // A null result becomes 0, so this method never posts null.
                    if (t != null) {
                        mallCarCountLiveData.value = t
                    } else {
                        mallCarCountLiveData.value = 0
                    }
                }

                // Errors also post 0, so a count of 3 from an earlier load is replaced by 0.
                override fun onBusinessError(e: Throwable) {
                    mallCarCountLiveData.value = 0
                }
            })
        register(subscriber)
    }

    fun loadMallInfo(showLoading: Boolean, context: Context?) {
        // Both branches run the same request with the same result handling; only this branch
        // composes createDialogTransformer with the given, possibly null, context.
        if (showLoading) {
            val subscriber = UserApi.getMallInfo()
                .compose(DialogTransformers.createDialogTransformer(context))
                .subscribeWith(object : ApiSubscriber2<MallInfo>(false) {
                    override fun onSuccess(info: MallInfo?) {
                        // A null info is dropped, and errors are ignored, so the last published
                        // MallInfo stays in place.
                        info?.run {
                            mallInfoLiveData.value = info
                        }
                    }

                    override fun onBusinessError(e: Throwable) {
                    }
                })
            register(subscriber)
        } else {
            val subscriber = UserApi.getMallInfo().subscribeWith(object : ApiSubscriber2<MallInfo>(false) {
                override fun onSuccess(info: MallInfo?) {
                    info?.run {
                        mallInfoLiveData.value = info
                    }
                }

                override fun onBusinessError(e: Throwable) {
                }
            })
            register(subscriber)
        }
    }

}
