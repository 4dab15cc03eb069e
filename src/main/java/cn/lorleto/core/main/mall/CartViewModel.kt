/*
 * Loads the shopping cart from UserApi and sorts each returned item by its cartStatus into a valid
 * list or an invalid list, marking each item with a CarGoodsState on the way. getCarList
 * subscribes through register and the dialog transformer. On success it first empties both lists,
 * then refills them, and only then sets carInfoLiveData. So an observer that reads validGoodsList
 * or invalidGoodsList from its callback sees lists that match the posted data. The lists are
 * public mutable state owned by the view model and rebuilt on each successful load.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.CarGoodsState
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.data.api.UserApi

class CartViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Holds items with cartStatus 0; it persists between loads and is cleared at the start of each
     * successful response.
     */
    val validGoodsList = mutableListOf<MallCarGoods>()
    /**
     * Holds items with cartStatus 1 or 2; an item with any other status lands in neither list.
     */
    val invalidGoodsList = mutableListOf<MallCarGoods>()


    /**
     * Receives the whole unsorted response, including items whose status matched no branch.
     */
    val carInfoLiveData = MutableLiveData<List<MallCarGoods>>()
    val carUpdateCountLiveData = MutableLiveData<Boolean>()

    fun getCarList(showLoading: Boolean, context: Context?) {
        if (showLoading) {
            register(UserApi.getCarGoodsInfo().compose(
                DialogTransformers.createDialogTransformer(context)
            ).subscribeWith(object : ApiSubscriber2<List<MallCarGoods>>(false) {
                override fun onSuccess(t: List<MallCarGoods>?) {
                    // A null body leaves both lists and the LiveData untouched, so the previously
                    // loaded cart stays in place.
                    t ?: return
                    // Clearing before the loop stops a reload from appending to old entries; for
                    // example, two loads of 3 items would otherwise leave 6 entries.
                    validGoodsList.clear()
                    invalidGoodsList.clear()
                    t.forEach { mall ->
                        when (mall.cartStatus) {
                            // valid; members outside the allowed group cannot buy
                            0 -> {
                                // Status 0 items stay in validGoodsList even when marked InValid,
                                // so this list can hold entries that cannot be bought.
                                if (mall.hadLimitMember()) {
                                    mall.setGoodsState(CarGoodsState.InValid.state)
                                } else {
                                    mall.setGoodsState(CarGoodsState.Idle.state)
                                }
                                validGoodsList.add(mall)
                            }
                            // taken off the shelf
                            1 -> {
                                mall.setGoodsState(CarGoodsState.Disable.state)
                                invalidGoodsList.add(mall)
                            }
                            // sold out
                            2 -> {
                                mall.setGoodsState(CarGoodsState.None.state)
                                invalidGoodsList.add(mall)
                            }
                        }
                    }
                    // LiveData.value must be set on the main thread, so this relies on the
                    // response being delivered there; both lists are already complete at this
                    // point.
                    carInfoLiveData.value = t

                }

                override fun onBusinessError(e: Throwable) {

                }
            }))
        } else {
            register(UserApi.getCarGoodsInfo().compose(
                DialogTransformers.createDialogTransformer(context)
            ).subscribeWith(object : ApiSubscriber2<List<MallCarGoods>>(false) {
                override fun onSuccess(t: List<MallCarGoods>?) {
                    // Same handling as the branch above: a null body is ignored, and the lists are
                    // cleared before they are refilled.
                    t ?: return
                    validGoodsList.clear()
                    invalidGoodsList.clear()
                    t.forEach { mall ->
                        when (mall.cartStatus) {
                            // valid; members outside the allowed group cannot buy
                            0 -> {
                                if (mall.hadLimitMember()) {
                                    mall.setGoodsState(CarGoodsState.InValid.state)
                                } else {
                                    mall.setGoodsState(CarGoodsState.Idle.state)
                                }
                                validGoodsList.add(mall)
                            }
                            // taken off the shelf
                            1 -> {
                                mall.setGoodsState(CarGoodsState.Disable.state)
                                invalidGoodsList.add(mall)
                            }
                            // sold out
                            2 -> {
                                mall.setGoodsState(CarGoodsState.None.state)
                                invalidGoodsList.add(mall)
                            }
                        }
                    }
                    carInfoLiveData.value = t

                }

                override fun onBusinessError(e: Throwable) {

                }


            }))
        }
    }

}
