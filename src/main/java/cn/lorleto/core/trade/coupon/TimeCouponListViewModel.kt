/*
 * Loads two paged lists from UserApi, the user's time coupons and the usage records of one ticket,
 * and publishes each through its own LiveData. Each list has its own page index and refresh flag.
 * isRefresh=true restarts that list at page 0, and the index grows only after a non-empty page.
 * After a failure or an empty page, the next call therefore asks for the same page again. Every
 * subscription is passed to register.
 */
package cn.lorleto.core.trade.coupon

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.DurationCouponDetail
import cn.lorleto.core.data.api.UserApi

class TimeCouponListViewModel(application: Application) : BaseViewModel(application) {
    private var pageIndexRecord = 0
    private var pageIndexDuration = 0
    val durationCouponListLiveData = MutableLiveData<List<Coupon>>()
    val couponRecordListLiveData = MutableLiveData<List<DurationCouponDetail>>()
    private var refreshRecord = false
    private var refreshDuration = false

    /**
     * These report whether the latest request for each list was a refresh or a later page.
     */
    fun isRefreshRecord() = refreshRecord
    fun isRefreshDuration() = refreshDuration


    fun getDurationCouponList(isRefresh: Boolean = false) {
        refreshDuration = isRefresh
        if (refreshDuration) {
            pageIndexDuration = 0
        }
        // For example, a refresh requests page 0, and a non-empty result moves the index to 1; the
        // next call without refresh then requests page 1.
        register(UserApi.getDurationCoupon(pageIndexDuration)
                .subscribeWith(object : ApiSubscriber<List<Coupon>>(false) {

                    override fun onFailure(e: Throwable) {
                        // A failure posts null, so observers still learn that the load ended.
                        onDataLoadedDuration(null)
                    }

                    override fun onSuccess(t: List<Coupon>?) {
                        onDataLoadedDuration(t)
                    }
                }))
    }

    private fun onDataLoadedDuration(t: List<Coupon>?) {
        if (t != null && !t.isEmpty()) {
            pageIndexDuration++
        }
        // setValue is used, so this must run on the main thread.
        durationCouponListLiveData.value = t
    }

    fun getCouponRecordList(ticketNo: String, isRefresh: Boolean = false) {
        refreshRecord = isRefresh
        if (refreshRecord) {
            pageIndexRecord = 0
        }
        register(UserApi.getDurationCouponRecord(ticketNo, pageIndexRecord)
                .subscribeWith(object : ApiSubscriber<List<DurationCouponDetail>>(false) {

                    // As with the duration list, a null value is posted here, so observers learn
                    // the load ended.
                    override fun onFailure(e: Throwable) {
                        onDataLoadedRecord(null)
                    }

                    override fun onSuccess(t: List<DurationCouponDetail>?) {
                        onDataLoadedRecord(t)
                    }
                }))
    }


    private fun onDataLoadedRecord(t: List<DurationCouponDetail>?) {
        if (t != null && !t.isEmpty()) {
            pageIndexRecord++
        }
        // Null is passed on unchanged, and the page index stays where it was.
        couponRecordListLiveData.value = t
    }


}
