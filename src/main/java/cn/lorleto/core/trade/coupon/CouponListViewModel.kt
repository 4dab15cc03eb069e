package cn.lorleto.core.trade.coupon

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponExchange
import cn.lorleto.core.data.CouponTabState
import cn.lorleto.core.data.api.UserApi

/**
 * The member's coupons of one state, page by page; redeeming a code and using an employee coupon.
 */
class CouponListViewModel(application: Application) : BaseViewModel(application) {
    val couponList = MutableLiveData<List<Coupon>?>()
    /** How many coupons are still to come, with each first page of the unused ones. */
    val willProviderCount = MutableLiveData<Int>()
    val usedCoupon = MutableLiveData<Coupon>()
    val exchangeResult = MutableLiveData<CouponExchange>()

    /** Whether the last list is a first page (else the page after the last one that had coupons). */
    var isRefresh = false
        private set
    private var pageIndex = 0

    fun loadCoupons(state: CouponTabState, refresh: Boolean = false) {
        isRefresh = refresh
        if (refresh) pageIndex = 0
        val page = when (state) {
            CouponTabState.Unused -> UserApi.getUnusedCntCoupon(pageIndex).map {
                if (refresh) willProviderCount.value = it.futureCount
                it.list ?: mutableListOf()
            }
            CouponTabState.Future -> UserApi.getFutureCoupon(pageIndex)
            CouponTabState.Used -> UserApi.getUsedCoupon(pageIndex)
            CouponTabState.Expired -> UserApi.getExpiredCoupon(pageIndex)
            CouponTabState.External -> UserApi.getExternalCoupon(pageIndex).map { it.list ?: mutableListOf() }
        }
        register(page.subscribeWith(object : ApiSubscriber<MutableList<Coupon>>() {
            override fun onSuccess(t: MutableList<Coupon>?) {
                if (!t.isNullOrEmpty()) pageIndex++
                couponList.value = t
            }

            override fun onFailure(e: Throwable) {
                couponList.value = null
            }
        }))
    }

    /** The code is checked by the server; a refused one is told in a toast. */
    fun exchangeCoupon(context: Context, code: String) {
        register(UserApi.conversionCoupon(code).subscribeWith(object : ApiSubscriber<CouponExchange>() {
            override fun onSuccess(t: CouponExchange?) {
                exchangeResult.value = t
            }
        }))
    }

    fun useEmployeeCoupon(coupon: Coupon) {
        register(UserApi.userEmployeeCoupon(coupon.code).subscribeWith(object : ApiSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                usedCoupon.value = coupon
            }
        }))
    }
}
