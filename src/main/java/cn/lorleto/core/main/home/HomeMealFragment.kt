/*
 * Shows a home-screen card for one meal order, taken from the fragment arguments in initData or
 * passed in later through setMealOrder. renderMealOrder links the card to the order detail screen
 * and fills in the shop name. Depending on the order status, it also writes a state label and a
 * tip line with part of it in bold. For an unpaid order it starts a countdown from
 * AppLinkRouter.countdownDuration, and CountdownSubscriber rewrites the tip on each value. When
 * the countdown reaches zero, it asks the server for the current status, and
 * MealOrderCheckSubscriber posts PayInvalidEvent if the order is no longer unpaid or the call ends
 * in a business error. The timeSubscription field is shared: every render disposes the previous
 * countdown first.
 */
package cn.lorleto.core.main.home

import android.os.Bundle

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment2
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MealOrderStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity

import com.app.uicomponent.util.ResourceHelper2

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_home_meal.*

import org.greenrobot.eventbus.EventBus

/**
 * Description: 外部-订餐信息
 */
class HomeMealFragment() : BaseFragment2() {

    /**
     * The order last rendered; getOrderNo and getOrderStatus read from it, and setMealOrder
     * replaces it.
     */
    private var mealOrder: MealOrderInfo? = null

    // 待支付倒计时
    private var timeSubscription: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_meal
    }

    companion object {
        const val KEY_ORDER = "meal_order"

        /**
         * The order, which may be null, travels in the arguments under KEY_ORDER, and initData
         * reads it back.
         */
        fun newInstance(bean: MealOrderInfo?): HomeMealFragment {
            val fragment = HomeMealFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_ORDER, bean)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * The card is rendered even when no order was passed; then the shop name is set to null and
     * the status branch is skipped.
     */
    override fun initData() {
        if (arguments != null) {
            mealOrder = arguments?.getParcelable(KEY_ORDER)
        }

        renderMealOrder(true, mealOrder)
    }

    /**
     * Nothing happens when isShow is false, but every caller here passes true.
     */
    private fun renderMealOrder(isShow: Boolean, orderInfo: MealOrderInfo?) {
        if (isShow) {
            // The listeners capture orderInfo as it is at render time, so each render replaces
            // them with listeners for the new order.
            home_ordermeal_state_layout.setOnClickListener {
                orderInfo?.let { MealOrderDetailActivity.start(context, orderInfo) }
            }

            tv_ordermeal_store_name.text = orderInfo?.shopName

            ordermeal_arrow_image.setOnClickListener {
                orderInfo?.let { MealOrderDetailActivity.start(context, orderInfo) }
            }

            // The old countdown is disposed before any new one starts, so two countdowns never
            // write the tip at once, even when the new status is not UnPay.
            timeSubscription?.dispose()
            if (orderInfo != null) {
                when (orderInfo.orderStatus) {
                //已完成
                    MealOrderStatus.UnCompleted -> {
                        text_ordermeal_state.text = getString(R.string.home_order_meal_state_uncompleted)
                        // 完成时间：支付后15分钟
                        val finishTimeEn = orderInfo.orderPayTimeEn + 900000L

                        val finishTimeStr: String = DateUtil.formatClock(finishTimeEn)

                        val tip = ResourceHelper2.getFormattedString(R.string.home_order_meal_uncompleted_tip, finishTimeStr)

                        TextSpanUtils.setColoredTextWithBold(tip, "#333333", 11, finishTimeStr, "#333333", true, text_ordermeal_tip)

                    }

                //待发货
                    MealOrderStatus.Waited -> {
                        text_ordermeal_state.text = getString(R.string.home_order_meal_state_waited)
                        val takeCode = orderInfo.takeCode
                        // With no take code, both tip and takeCode are passed on as null.
                        val tip = takeCode?.let { ResourceHelper2.getFormattedString(R.string.home_order_meal_waited_tip, it)}

                        TextSpanUtils.setColoredTextWithBold(tip, "#333333", 17, takeCode, "#666666", true, text_ordermeal_tip)
                    }
                //待支付
                    MealOrderStatus.UnPay -> {
                        text_ordermeal_state.text = getString(R.string.home_order_meal_state_unpay)

                        // Example: an order created 10 minutes ago gives (1800000 - 600000) / 1000
                        // = 1200 seconds, which starts the countdown; integer division turns less
                        // than one second left into 0.
                        val currentTime = System.currentTimeMillis()
                        // 下单后30分钟内可支付，剩余秒数
                        val remainTime: Long = if (orderInfo.createTime != null) {
                            (orderInfo.orderCreateTimeEN + 1800000L - currentTime) / 1000
                        } else {
                            // A missing create time gives 0, which falls into the last branch
                            // below.
                            0
                        }

                        if (remainTime in 1..1800L) {
                            timeSubscription = AppLinkRouter.countdownDuration(remainTime).subscribeWith(CountdownSubscriber(remainTime, this , orderInfo))
                            // Registering the countdown with addDisposable ends it together with
                            // the fragment's other subscriptions.
                            addDisposable(timeSubscription!!)
                        } else if (remainTime < 0) {
                            //支付过期
                            EventBus.getDefault().post(PayInvalidEvent())
                        } else {
                            //剩余时间为0或超过半小时
                            text_ordermeal_tip.text = ResourceHelper2.getString(R.string.meal_order_tip_notpay_long_time)
                        }
                    }
                //不显示
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * renderMealOrder uses the views directly, so this works only once the layout exists.
     */
    fun setMealOrder(mealOrder: MealOrderInfo?) {
        this.mealOrder = mealOrder
        renderMealOrder(true, mealOrder)
    }

    /**
     * Returns null when no order is held.
     */
    fun getOrderNo(): String? {
        return mealOrder?.orderNoInfo
    }

    fun getOrderStatus(): MealOrderStatus? {
        return mealOrder?.orderStatus
    }

    /**
     * Called when the countdown ends; a null order number sends no request.
     */
    private fun checkOrderStatus(orderNo: String?) {
        if (orderNo == null) {
            return
        }

        val disposable = UserApi.checkMealOrderStatus(orderNo).subscribeWith(MealOrderCheckSubscriber())

        addDisposable(disposable)
    }

    class MealOrderCheckSubscriber : ApiSubscriber2<MealOrderCheckStatus>(false) {

        /**
         * A null result also counts as not UnPay, so the event is posted.
         */
        override fun onSuccess(t: MealOrderCheckStatus?) {
            // 订单已不是待支付状态
            if (t?.mealOrderStatus != MealOrderStatus.UnPay) {
                EventBus.getDefault().post(PayInvalidEvent())
            }
        }

        override fun onBusinessError(e: Throwable) {
            EventBus.getDefault().post(PayInvalidEvent())
        }
    }

    /**
     * initialDelay is the remaining seconds when the countdown started, and each t is subtracted
     * from it.
     */
    class CountdownSubscriber(private val initialDelay: Long , private val fragment: HomeMealFragment, private val info: MealOrderInfo) : CountdownObserver<Long>() {

        override fun onNext(t: Long) {
            // Example: initialDelay 1200 and t 200 leave 1000 seconds, which become (1000 + 59) /
            // 60 = 17 minutes in the tip.
            val remain = initialDelay - t
            if (remain == 0L) {
                // The countdown is stopped so that exactly one status check follows.
                fragment.timeSubscription?.dispose()
                fragment.checkOrderStatus(info.orderNoInfo)
            } else {
                // formatDuration reads minutes: the seconds left, counted up to the minute
                val timeStr = DateUtil.formatDuration((remain + 59) / 60)
                val tip = ResourceHelper2.getFormattedString(R.string.home_order_meal_unpay_tip, timeStr)

                TextSpanUtils.setColoredTextWithBold(tip, "#333333", 2, timeStr, "#333333", true, fragment.text_ordermeal_tip)
            }
        }

    }

}
