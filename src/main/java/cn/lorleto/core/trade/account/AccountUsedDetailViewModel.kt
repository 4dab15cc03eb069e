/*
 * Two independent loads, each registered through register and writing its result into its own
 * LiveData. The getters hand out those same mutable objects. loadDetailList asks by
 * AccountCostType and loadAccountRemainDetail asks by month. On both, a success with an empty body
 * and a failure both leave null, so an observer cannot tell them apart by the value.
 */
package cn.lorleto.core.trade.account

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.AccountCostType
import cn.lorleto.core.data.AccountUsedDetail
import cn.lorleto.core.data.AccountUsedRemain
import cn.lorleto.core.data.api.UserApi

/**
 * The balance's records: the last month's of one direction, or one month's with its totals. A failed
 * load posts null.
 */
class AccountUsedDetailViewModel(application: Application) : BaseViewModel(application) {
    private val detailList = MutableLiveData<List<AccountUsedDetail>?>()
    private val accountRemainLiveData = MutableLiveData<AccountUsedRemain?>()

    fun getDetailList(): MutableLiveData<List<AccountUsedDetail>?> = detailList

    fun getAccountRemainLiveData(): MutableLiveData<AccountUsedRemain?> = accountRemainLiveData

    fun loadDetailList(type: AccountCostType) {
        register(UserApi.getAccountUsedDetailList(type).subscribeWith(object : ApiSubscriber<List<AccountUsedDetail>>() {
            override fun onSuccess(t: List<AccountUsedDetail>?) {
                detailList.value = t
            }

            override fun onFailure(e: Throwable) {
                detailList.value = null
            }
        }))
    }

    /**
     * Only forwards to loadDetailList with the same type.
     */
    fun loadDetail(type: AccountCostType) = loadDetailList(type)

    /** month as yyyy-MM. */
    fun loadAccountRemainDetail(context: Context, month: String) {
        register(UserApi.getAccountUsedDetailListByMonth(month).subscribeWith(object : ApiSubscriber<AccountUsedRemain>() {
            override fun onSuccess(t: AccountUsedRemain?) {
                accountRemainLiveData.value = t
            }

            // A failure clears any earlier month's totals rather than leaving them shown.
            override fun onFailure(e: Throwable) {
                accountRemainLiveData.value = null
            }
        }))
    }
}
