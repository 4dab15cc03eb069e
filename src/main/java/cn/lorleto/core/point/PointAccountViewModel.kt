/*
 * Requests the user's point account and the point exchange URL through UserApi, and posts each
 * result to its own LiveData for the screen to observe. Each subscription is passed to register
 * from the base view model. A business error is turned into a value rather than left unset: null
 * for the account and an empty string for the URL.
 */
package cn.lorleto.core.point

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.PointAccount
import cn.lorleto.core.data.PointScoreUrl
import cn.lorleto.core.data.api.UserApi

class PointAccountViewModel(application: Application) : BaseViewModel(application) {
    val pointDetailLiveData=MutableLiveData<PointAccount>()
    val pointScoreExchangeUrlLiveData=MutableLiveData<String>()
    
    fun fetchPointAccount(){
        register(UserApi.getPointAccount().subscribeWith(object : ApiSubscriber2<PointAccount>(false){
            override fun onBusinessError(e: Throwable) {
                // A business error clears the account to null, which is the same value a
                // successful call with no body gives.
                pointDetailLiveData.value=null
            }

            override fun onSuccess(data: PointAccount?) {
                pointDetailLiveData.value=data
            }
        }))
    }
    
    fun fetchPointScoreExchangeUrl(){
        register(UserApi.getPointScoreExchangeUrl().subscribeWith(object : ApiSubscriber2<PointScoreUrl>(false){
            override fun onBusinessError(e: Throwable) {
                pointScoreExchangeUrlLiveData.value=""
            }

            override fun onSuccess(data: PointScoreUrl?) {
                // Both a business error and a null body publish an empty string, so observers must
                // treat an empty URL as no link.
                if(data==null){
                    pointScoreExchangeUrlLiveData.value=""
                }else{
                    pointScoreExchangeUrlLiveData.value=data.scoreExchangeUrl

                }

            }

        }))
    }
    
}
