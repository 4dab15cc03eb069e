/*
 * Requests the card list, the card purchase status and birthday updates through UserApi, and
 * publishes each result to its own LiveData. Every subscription is passed to register on the base
 * view model. The card list is cached in yuleCards, which is cleared and refilled on each
 * successful load, and that same list instance is posted to observers. On failure, purchase status
 * becomes null, the card list becomes null only on an initial load, and the birthday result
 * becomes false.
 */
package cn.lorleto.core.yulecard

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.YuLeCard
import cn.lorleto.core.data.YuLeCardBuyStatus
import cn.lorleto.core.data.api.UserApi

class YuLeCardViewModel(application: Application) : BaseViewModel(application) {
    val yuleCards: MutableList<YuLeCard> = mutableListOf()

    val yuleCardsLiveData = MutableLiveData<List<YuLeCard>>()
    val yuleCardBuyStatusLiveData = MutableLiveData<YuLeCardBuyStatus>()
    val userInfoLiveData = MutableLiveData<Boolean>()


    /**
     * Purchase status is always queried for the same four hard-coded type codes, with a dialog
     * transformer bound to the given context.
     */
    fun checkUserBuyYuLeCard(context: Context, cardType: String?) {
        val cardTypes = ArrayList<String>()
        cardTypes.clear()
        cardTypes.add("2012")
        cardTypes.add("2013")
        cardTypes.add("2014")
        cardTypes.add("2021001")

        val subscription = UserApi.checkUserBuyYuLeCard(cardTypes).compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber2<YuLeCardBuyStatus>(true) {
                override fun onSuccess(t: YuLeCardBuyStatus?) {
                    yuleCardBuyStatusLiveData.value = t
                }

                override fun onBusinessError(e: Throwable) {
                    // Observers must handle a null status, since a business error posts null.
                    yuleCardBuyStatusLiveData.value = null
                }
            })
        this.register(subscription)
    }

    /**
     * isShowLoading only decides whether the request goes through the dialog transformer; the
     * subscriber logic is the same in both branches.
     */
    fun loadYuleCards(isInit: Boolean, isShowLoading: Boolean, context: Context?) {
        if (isShowLoading)
            UserApi.getYuLeCardList().compose(DialogTransformers.createDialogTransformer(context))
                .subscribeWith(object : ApiSubscriber2<List<YuLeCard>>(false) {
                    override fun onSuccess(t: List<YuLeCard>?) {
                        // A null response is ignored, so the cached list and the LiveData keep
                        // their earlier values.
                        t ?: return
                        yuleCards.clear()
                        yuleCards.addAll(t)
                        // The posted value is the mutable yuleCards itself, so the next successful
                        // load changes the list that observers already hold.
                        yuleCardsLiveData.value = yuleCards
                    }

                    override fun onBusinessError(e: Throwable) {
                        // After a failed refresh the existing list stays; only a failed initial
                        // load posts null.
                        if (isInit) {
                            yuleCardsLiveData.value = null
                        }
                    }
                }).apply {
                    register(this)
                }

        else {
            UserApi.getYuLeCardList()
                .subscribeWith(object : ApiSubscriber2<List<YuLeCard>>(false) {
                    override fun onSuccess(t: List<YuLeCard>?) {
                        t ?: return
                        yuleCards.clear()
                        yuleCards.addAll(t)
                        yuleCardsLiveData.value = yuleCards
                    }

                    override fun onBusinessError(e: Throwable) {
                        if (isInit) {
                            yuleCardsLiveData.value = null
                        }
                    }
                }).apply {
                    register(this)
                }
        }
    }


    /**
     * A successful call posts the returned Boolean. A null result or a business error posts false
     * instead.
     */
    fun updateUserBirthday(birthday: String?) {
        UserApi.updateUserBirthday(birthday).subscribeWith(object : ApiSubscriber2<Boolean>(false) {
            override fun onSuccess(t: Boolean?) {
                t?.let {
                    userInfoLiveData.value = it
                    return
                }

                userInfoLiveData.value = false
            }

            override fun onBusinessError(e: Throwable) {
                userInfoLiveData.value = false
            }
        }).apply {
            register(this)
        }
    }

}
