/*
 * Shows one meal order that arrives as a parcelable Intent extra, and drives the screen from that
 * order's status. initView reads the order, and updateLayout fills the fixed fields. It then hands
 * the status to updateOrderStatus, which sets the status text, the tip and the bottom buttons
 * through updateLockButton. The unpaid and unlock branches start RxJava timers that share one
 * Disposable field. Those timers poll updateOrderInfo, which swaps in the fetched order and
 * re-enters updateOrderStatus once the server reports a status other than UnPay. Cancelling,
 * reordering and calling the shop start from button callbacks, and each subscription is passed to
 * addDisposable.
 */
package cn.lorleto.core.trade

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.OrderMealOrder
import cn.lorleto.core.data.OrderMealOrderStatus
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.StoreOrderInfo
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.helper.TimerUtils
import cn.lorleto.core.helper.ToastUtils
import cn.lorleto.core.manager.analytics.EventTracker
import cn.lorleto.core.manager.permission.PermissionHelper
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.store.ordermeals.OrderMealsActivity
import cn.lorleto.core.store.ordermeals.adapter.OrderMealGoodsAdapter
import cn.lorleto.core.util.SimpleSubscriber
import cn.lorleto.core.util.format.PriceFormatter
import cn.lorleto.core.util.format.StringUtils
import cn.lorleto.core.util.format.TimeFormatter
import com.app.uicomponent.util.ResourceUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_meal_order_detail.*
import org.greenrobot.eventbus.EventBus

class MealOrderDetailActivity : BaseActivity() {

    /**
     * The order being shown. initView sets it from the Intent. updateOrderInfo replaces it when a
     * poll returns a non-UnPay status, so every click handler reads the latest fetched order.
     */
    private lateinit var orderMealOrder: OrderMealOrder
    /**
     * Holds only the most recently started timer. Each new timer overwrites this reference, so a
     * later dispose call reaches only that latest timer.
     */
    private var timeSubscription: Disposable? = null
    /**
     * Created in initView and used only by requestCallPermission for the CALL_PHONE request.
     */
    private lateinit var rxPermissions: RxPermissions

    override fun getLayoutId(): Int {
        return R.layout.activity_meal_order_detail
    }

    override fun initView() {
        EventTracker.track(this, "ORDER_DETALL_SW")
        val title = getString(R.string.title_online_order_detail)
        setTitleBar(title, true)
        // This must be assigned before updateLayout, because every step there and in the status
        // handlers reads orderMealOrder.
        orderMealOrder = intent.getParcelableExtra(EXTRA_MEAL_ORDER)
        rxPermissions = RxPermissions(this)
        updateLayout()
    }

    private fun updateLayout() {
        iv_help.setOnClickListener {
            SobotActivity.start(this)
        }
        layout_store_info.setTitle(orderMealOrder.shopName)
        layout_store_info.content = orderMealOrder.shopAdd

        // Vertical scrolling is switched off inside the goods list.
        rv_order_goods.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false // 禁止滚动
            }
        }
        val goodList = orderMealOrder.productList
        // An adapter is attached only when the product list has items; a null or empty list leaves
        // the RecyclerView without one.
        if (!goodList.isNullOrEmpty()) {
            val adapter = OrderMealGoodsAdapter(orderMealOrder.productList!!)
            rv_order_goods.adapter = adapter
        }
        // The coupon row is hidden only when the discount is exactly 0.0. Any other value is shown
        // through Double.toString, so a discount of 5.0 appears as "5.0".
        if (orderMealOrder.discountPrice == 0.0) {
            layout_order_meal_coupon.visibility = View.GONE
        } else {
            layout_order_meal_coupon.visibility = View.VISIBLE
            layout_order_meal_coupon.content = ResourceUtils.format(R.string.format_online_use_coupne_amount,
                    orderMealOrder.discountPrice.toString())
        }
        // Sums selectCount over all products. For example, products with counts 2 and 3 give 5,
        // and a null or empty list gives 0.
        var pCount = 0
        if (!goodList.isNullOrEmpty()) {
            for (product in goodList) {
                pCount += product.selectCount
            }
        }
        layout_order_meal_count.title = ResourceUtils.format(R.string.meal_order_good_num, pCount)
        // orderPrice must be non-null here, or the !! throws while the layout is being built.
        val prePriceString = ResourceUtils.format(R.string.format_pay_money, PriceFormatter.format(orderMealOrder.orderPrice!!))
        val str = ResourceUtils.format(R.string.meal_order_good_pay_price, prePriceString)
        StringUtils.highlight(
                str, "#333333", 2, prePriceString, "#333333", true,
                layout_order_meal_count.tvContent)

        layout_meal_order_id.content = orderMealOrder.sn
        layout_meal_order_id.setCopyShow(true)
        // Tapping the order-number row shows the success toast and then copies the current
        // content. An empty or null number only shows a toast.
        layout_meal_order_id.setOnClickListener {
            if (layout_meal_order_id.content.isNullOrEmpty()) {
                ToastUtils.show("无订单号")
            } else {
                ToastUtils.show("复制成功")
                copyActivityCode(layout_meal_order_id.content.toString())
            }
        }
        layout_meal_order_create_time.content = orderMealOrder.createTime
        layout_meal_order_remark.setContentTextMaxLine(2)
        val remark = orderMealOrder.remark
        // The remark is set only when it is non-empty. It is passed through StringUtils.truncate
        // with 16, and the row is limited to two lines.
        if (!remark.isNullOrEmpty()) {
            layout_meal_order_remark.content = StringUtils.truncate(remark.toString(), 16)
        }
        val paymentType = orderMealOrder.paymentType
        // Only these three payment codes set the pay-type row; any other value leaves the row
        // unchanged. The Closed, PayFailed and Paying branches later overwrite the row with the
        // not-paid text.
        when (paymentType) {
            "zl_wx" -> {
                layout_meal_order_pay_type.content = getString(R.string.meal_pay_type_wechat)
            }
            "card_sale" -> {
                layout_meal_order_pay_type.content = getString(R.string.meal_pay_type_wangyu)
            }
            "zl_zfb" -> {
                layout_meal_order_pay_type.content = getString(R.string.meal_pay_type_alipay)
            }
        }
        // Order matters here. initOrderStatus first hides every action area and shows the
        // description derived from orderStatus. updateOrderStatus then uses the separate status
        // field to overwrite the text and show only the controls that fit.
        val orderStatus = OrderMealOrderStatus.stateOf(orderMealOrder.orderStatus)
        initOrderStatus(orderStatus.statusDesc)
        updateOrderStatus(orderMealOrder.status)
    }

    private fun copyActivityCode(code: String) {
        // Puts the order number on the primary clip as plain text with a null label.
        val myClipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val myClip = ClipData.newPlainText(null, code)
        myClipboard.setPrimaryClip(myClip)
    }

    /**
     * Called from updateLayout, from itself, from timer ticks, from a successful poll and after
     * cancellation. Each handled branch sets the status text and tip, the unlock area's visibility
     * and the bottom buttons.
     */
    private fun updateOrderStatus(status: OrderMealOrderStatus) {
        when (status) {
            OrderMealOrderStatus.UnPay -> {
                tv_meal_order_status.text = getString(R.string.meal_order_status_notpay)

                // leftTime is the number of seconds until five minutes after createTime. For an
                // order created 2 minutes ago, (300000 - 120000) / 1000 gives 180. A null
                // createTime gives 0.
                val currentTime = System.currentTimeMillis()
                val leftTime = if (orderMealOrder.createTime != null)
                    (TimeFormatter.parseMillis(orderMealOrder.createTime!!) + 5 * 60 * 1000 - currentTime) / 1000
                else 0L
                // Below 0, the order is treated as closed. At 0 or above 300, for example when
                // createTime lies ahead of the device clock, only the static long-wait tip is
                // shown. From 1 to 300 a countdown starts.
                if (1 > leftTime || 300 < leftTime) {
                    if (leftTime < 0) {
                        // 订单已结束
                        updateOrderStatus(OrderMealOrderStatus.Closed)
                        return
                    } else {
                        meal_order_detail_status_tip.text = ResourceUtils.getString(R.string.meal_order_tip_notpay_long_time)
                    }
                } else {
                    // Each emitted value is subtracted from leftTime to get the seconds still to
                    // show. With leftTime 180 and an emission of 30, the tip shows 150 seconds. At
                    // 0 the countdown is replaced by polling.
                    timeSubscription = TimerUtils.countdown(leftTime).subscribeWith(object : SimpleSubscriber() {
                        override fun onNext(o: Any) {
                            val value = o as Long
                            val nextValue = leftTime - value
                            if (nextValue == 0L) {
                                timeSubscription!!.dispose()
                                // After the deadline, a four-step timer polls the server. Emission
                                // values below 4 each call updateOrderInfo, and value 4 disposes
                                // the timer and marks the order Closed, unless a poll has already
                                // seen a non-UnPay status.
                                timeSubscription = TimerUtils.intervalCount(4).subscribeWith(object : SimpleSubscriber() {
                                    override fun onNext(o: Any) {
                                        val nextValue = 4 - (o as Long)
                                        if (nextValue == 0L) {
                                            timeSubscription!!.dispose()
                                            updateOrderStatus(OrderMealOrderStatus.Closed)
                                        } else {
                                            updateOrderInfo(orderMealOrder.sn)
                                        }
                                    }
                                })
                                // The polling timer now replaces the countdown in
                                // timeSubscription, so the dispose call in updateOrderInfo stops
                                // polling once a real status arrives.
                                addDisposable(timeSubscription!!)
                            } else {
                                // The same formatted duration is both placed in the text and
                                // passed as the span to highlight.
                                val timeStr = getString(R.string.meal_order_tip_notpay, TimeFormatter.formatDuration(nextValue))
                                meal_order_detail_status_tip.text = timeStr
                                StringUtils.highlight(
                                        timeStr, "#666666", 2,
                                        TimeFormatter.formatDuration(nextValue), "#5B6CD4", false,
                                        meal_order_detail_status_tip
                                )
                            }
                        }
                    })
                    addDisposable(timeSubscription!!)
                }
                // In the unpaid state two buttons are shown. Release opens the confirm dialog, and
                // pay opens SelectPayTypeActivity.
                meal_order_detail_unlock_layout.visibility = View.GONE
                updateLockButton(
                        false,
                        getString(R.string.meal_order_button_release),
                        getString(R.string.meal_order_button_notpay),
                        "", View.OnClickListener {
                    showReleaseDialog()
                }, View.OnClickListener {
                    val price = orderMealOrder.orderPrice
                    // A null or non-positive price makes the pay button do nothing.
                    if (price != null && price > 0) {
                        EventTracker.track(this, "ORDER_DETALL_PAY")
                        SelectPayTypeActivity.start(this@MealOrderDetailActivity, price, orderMealOrder)
                    }
                }, null
                )
            }
            OrderMealOrderStatus.UnCompleted -> {
                tv_meal_order_status.text = getString(R.string.meal_order_status_uncomplete)

                // Unlike the UnPay branch, this one requires createTime, because !! throws on
                // null. The tip shows the time 15 minutes after creation.
                val makeTime = orderMealOrder.createTime!!
                val freshTime = TimeFormatter.formatMillis(TimeFormatter.parseMillis(makeTime) + 15 * 60 * 1000)
                val timeStr = getString(R.string.meal_order_tip_uncomplete, freshTime)
                StringUtils.highlight(
                        timeStr, "#666666", 12,
                        freshTime, "#5B6CD4", false, meal_order_detail_status_tip
                )
                meal_order_detail_unlock_layout.visibility = View.GONE
                // One button with the processing label; tapping it asks for call permission and
                // then dials shopPhone.
                updateLockButton(
                        true, "", "",
                        getString(R.string.meal_order_button_order_processing),
                        null, null,
                        View.OnClickListener {
                            requestCallPermission(orderMealOrder.shopPhone)
                        })
            }
            // The inner when gives each of these eight states its own text. All of them then share
            // the single reorder button below.
            OrderMealOrderStatus.PayFailed, OrderMealOrderStatus.Cancel, OrderMealOrderStatus.Completed,
            OrderMealOrderStatus.Closed, OrderMealOrderStatus.ReleaseSuccess,
            OrderMealOrderStatus.Releasing, OrderMealOrderStatus.Paying, OrderMealOrderStatus.RefuseFail -> {
                // 订单已取消、订单已完成，订单已关闭
                when (status) {
                    OrderMealOrderStatus.Cancel -> {
                        tv_meal_order_status.text = getString(R.string.meal_order_status_cancel)
                        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_cancel)
                    }
                    OrderMealOrderStatus.PayFailed, OrderMealOrderStatus.Closed -> {
                        tv_meal_order_status.text = getString(R.string.meal_order_status_close)
                        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_close)
                        // Closed and failed orders replace the payment type with the not-paid
                        // text.
                        layout_meal_order_pay_type.content = getString(R.string.meal_pay_type_notpay)
                    }
                    OrderMealOrderStatus.Completed -> {
                        tv_meal_order_status.text = getString(R.string.meal_order_status_complete)
                        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_complete)
                    }
                    OrderMealOrderStatus.ReleaseSuccess, OrderMealOrderStatus.RefuseFail -> {
                        tv_meal_order_status.text = getString(R.string.meal_order_status_release_success)
                        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_release_success)
                    }
                    OrderMealOrderStatus.Releasing -> {
                        tv_meal_order_status.text = getString(R.string.meal_order_status_releasing)
                        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_releasing)
                    }
                    OrderMealOrderStatus.Paying -> {
                        tv_meal_order_status.text = getString(R.string.meal_order_status_order_paying)
                        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_paying)
                        layout_meal_order_pay_type.content = getString(R.string.meal_pay_type_notpay)
                    }
                    else -> {
                    }
                }
                meal_order_detail_unlock_layout.visibility = View.GONE
                // The reorder button first asks whether the shop supports meal ordering, looked up
                // by commonCode, which must be non-null.
                updateLockButton(
                        true, "", "",
                        getString(R.string.meal_order_button_order_failed),
                        null, null, View.OnClickListener {
                    EventTracker.track(this, "ORDER_DETALL_ONCEAGAIN")
                    val commonCode = orderMealOrder.commonCode!!
                    addDisposable(UserApi.getStoreSupportMealInfo(commonCode).subscribeWith(object : ApiObserver<StoreOrderInfo>() {
                        override fun onSuccess(storeInfo: StoreOrderInfo?) {
                            if (storeInfo == null) {
                                ToastUtils.show("门店暂不支持点餐")
                                return
                            }
                            // A null storeInfo shows the not-supported toast. selfServiceOrder
                            // being null or any non-zero value opens ordering, and only 0 is
                            // refused.
                            if (storeInfo.selfServiceOrder == null || storeInfo.selfServiceOrder != 0) {
                                // A Store is built from the order's shop name, address and
                                // commonCode, with the other constructor arguments fixed.
                                val store = Store("", orderMealOrder.shopName, orderMealOrder.shopAdd, null,
                                        orderMealOrder.commonCode, "", "", 0, 0, null, -1)
                                OrderMealsActivity.start(this@MealOrderDetailActivity, store)
                            } else {
                                ToastUtils.show("门店暂不支持点餐")
                            }
                        }

                        override fun onError(e: Throwable) {
                        }
                    }))
                })
            }
            // In the waiting state the unlock area is shown with takeCode as text. The single
            // button offers a call to the shop.
            OrderMealOrderStatus.Waited -> {
                tv_meal_order_status.text = getString(R.string.meal_order_status_wait)
                meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_wait)
                meal_order_detail_unlock_layout.visibility = View.VISIBLE
                updateLockButton(
                        true, "", "",
                        getString(R.string.meal_order_button_order_processing),
                        null, null, View.OnClickListener {
                    requestCallPermission(orderMealOrder.shopPhone)
                })
                // 展示抽屉码
                updateUnLockLayout(true, orderMealOrder.takeCode)
            }
            else -> {
            }
        }
    }

    /**
     * With isShow true, the code is shown as text, the image is hidden and the share button turns
     * blue. With false, the image is shown, the button turns gray and an 11-step poll starts.
     */
    private fun updateUnLockLayout(isShow: Boolean, staticCode: String?) {
        if (isShow) {
            meal_order_detail_unlock_label.visibility = View.VISIBLE
            meal_order_detail_unlock_code_text.visibility = View.VISIBLE
            meal_order_detail_unlock_code_image.visibility = View.GONE
            meal_order_detail_unlock_code_text.text = staticCode
            btn_share_client.setTextColor(ResourceUtils.getColor(R.color.blueText))
        } else {
            meal_order_detail_unlock_label.visibility = View.GONE
            meal_order_detail_unlock_code_text.visibility = View.GONE
            meal_order_detail_unlock_code_image.visibility = View.VISIBLE
            btn_share_client.setTextColor(ResourceUtils.getColor(R.color.colorTagGray))
            // Emission values below 11 poll the order. Value 11 disposes the timer and switches to
            // the unlock-failed view, unless a poll saw a non-UnPay status first.
            val second = 11L
            timeSubscription = TimerUtils.intervalCount(second).subscribeWith(object : SimpleSubscriber() {
                override fun onNext(data: Any) {
                    val timeSecond = data as Long
                    val duration = second - timeSecond
                    if (duration == 0L) {
                        timeSubscription!!.dispose()
                        updateUnLockFailedView(orderMealOrder)
                    } else {
                        updateOrderInfo(orderMealOrder.sn)
                    }
                }
            })
            addDisposable(timeSubscription!!)
        }
    }

    /**
     * Shows the failed status and a single button that reopens ordering at the same store, using a
     * Store built from the given order.
     */
    private fun updateUnLockFailedView(order: OrderMealOrder) {
        tv_meal_order_status.text = getString(R.string.meal_order_status_order_failed)
        meal_order_detail_status_tip.text = getString(R.string.meal_order_tip_order_failed)
        meal_order_detail_unlock_layout.visibility = View.GONE
        updateLockButton(
                true, "", "",
                getString(R.string.meal_order_button_order_failed), null,
                null, View.OnClickListener {
            val store = Store("", order.shopName, order.shopAdd, null, order.commonCode, "", "", 0, 0, null, -1)
            OrderMealsActivity.start(this@MealOrderDetailActivity, store)
        })
    }

    /**
     * A null order number skips the request. The result is used only when it is non-null and no
     * longer UnPay, so an UnPay reply lets the running timer keep going.
     */
    private fun updateOrderInfo(orderNo: String?) {
        if (orderNo == null) {
            return
        }
        addDisposable(UserApi.getMealOrderDetail(orderNo).subscribeWith(object : ApiObserver<OrderMealOrder>(false) {
            override fun onSuccess(orderMealOrder: OrderMealOrder?) {
                if (orderMealOrder != null && orderMealOrder.status != OrderMealOrderStatus.UnPay) {
                    // The current timer is disposed before re-rendering, so its later ticks can
                    // neither keep polling nor force the Closed state over the fetched status.
                    timeSubscription!!.dispose()
                    // The qualified this is needed because the callback parameter has the same
                    // name as the property.
                    this@MealOrderDetailActivity.orderMealOrder = orderMealOrder
                    updateOrderStatus(orderMealOrder.status)
                }
            }

            override fun onError(e: Throwable) {
            }
        }))
    }

    /**
     * With isShow true, only the single book button is shown, with bookText and bookClick. With
     * false, only the release and share pair is shown. Arguments for the hidden buttons are
     * ignored.
     */
    private fun updateLockButton(isShow: Boolean, releaseText: String, shareText: String,
                                 bookText: String, releaseClick: View.OnClickListener?,
                                 shareClick: View.OnClickListener?, bookClick: View.OnClickListener?) {
        if (isShow) {
            // 设置预定信息
            btn_release_client.visibility = View.GONE
            btn_share_client.visibility = View.GONE
            btn_book_set_reboot.visibility = View.VISIBLE

            btn_book_set_reboot.text = bookText
            btn_book_set_reboot.setOnClickListener(bookClick)
        } else {
            // 设置内容
            btn_release_client.visibility = View.VISIBLE
            btn_share_client.visibility = View.VISIBLE
            btn_book_set_reboot.visibility = View.GONE

            btn_release_client.text = releaseText
            btn_share_client.text = shareText

            btn_release_client.setOnClickListener(releaseClick)
            btn_share_client.setOnClickListener(shareClick)
        }
    }

    /**
     * Resets the screen to a baseline: all buttons and the unlock area are hidden, and only the
     * descriptive status text is shown.
     */
    private fun initOrderStatus(status: String?) {
        btn_release_client.visibility = View.GONE
        btn_share_client.visibility = View.GONE
        btn_book_set_reboot.visibility = View.GONE
        meal_order_detail_unlock_layout.visibility = View.GONE

        tv_meal_order_status.text = status
    }

    private fun showReleaseDialog() {
        EventTracker.track(this, "ORDER_DETALL_CANCEL")
        // The negative button, labelled confirm, runs releaseOrder. The positive button has no
        // callback.
        CommonDialogBuilder().setTitle("").setContent(getString(R.string.meal_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener {
                    releaseOrder()
                }).setPositiveButton(getString(R.string.meal_order_release_think), null)
                .show(supportFragmentManager)
    }

    private fun releaseOrder() {
        // A MealOrderEvent with commonCode is posted before the request whatever its outcome, and
        // again after a successful cancel. commonCode must be non-null.
        EventBus.getDefault().post(MealOrderEvent(orderMealOrder.commonCode!!))
        addDisposable(UserApi.cancelMealOrder(orderMealOrder.sn, "").subscribeWith(object : ApiObserver<Boolean>(false) {
            override fun onSuccess(data: Boolean?) {
                // Only an explicit true counts as cancelled; false, null or an error shows the
                // failure toast.
                if (data == true) {
                    EventBus.getDefault().post(MealOrderEvent(orderMealOrder.commonCode!!))
                    onOrderCanceled(orderMealOrder.sn)
                } else {
                    ToastUtils.show("订单取消失败")
                }
            }

            override fun onError(e: Throwable) {
                ToastUtils.show("订单取消失败")
            }
        }))
    }

    private fun onOrderCanceled(orderNo: String?) {
        // A safe call is used because no timer may exist. For example, an UnPay order with
        // leftTime 0 or above 300 never started one.
        timeSubscription?.dispose()
        updateOrderStatus(OrderMealOrderStatus.Cancel)
    }

    private fun requestCallPermission(phoneNumber: String?) {
        EventTracker.track(this, "ORDER_DETALL_PHONE")
        // A granted result dials the number. A denial or an error in the permission stream both go
        // to the failure path.
        addDisposable(rxPermissions
                .request(Manifest.permission.CALL_PHONE)
                .subscribe({ isAllow ->
                    if (isAllow) {
                        onRequestPermissionSuccess(phoneNumber)
                    } else {
                        onRequestPermissionFailed()
                    }
                }, {
                    onRequestPermissionFailed()
                })
        )
    }

    private fun onRequestPermissionSuccess(phoneNumber: String?) {
        // A null or empty phone number shows a toast instead of dialling.
        if (!phoneNumber.isNullOrEmpty()) {
            TimerUtils.dial(this, phoneNumber)
        } else {
            ToastUtils.show("没有联系电话")
        }
    }

    private fun onRequestPermissionFailed() {
        // The permission is checked again, and the settings dialog appears only when CALL_PHONE is
        // still not granted. Its settings button calls TimerUtils.openSettings.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            showCommonDialog("",
                    getString(R.string.dialog_content_call_permission),
                    getString(R.string.cancel), null,
                    getString(R.string.dialog_setting_btn), View.OnClickListener {
                TimerUtils.openSettings(this@MealOrderDetailActivity)
            }, true)
        }
    }

    private fun showCommonDialog(title: String, content: String, rightButtonStr: String,
                                 rightCb: View.OnClickListener? = null, leftButtonStr: String,
                                 leftCb: View.OnClickListener? = null, isBackKeyDismiss: Boolean = true) {
        // rightButtonStr and rightCb go to the negative button, and leftButtonStr and leftCb to
        // the positive one. In the permission dialog, cancel is therefore the negative button and
        // settings the positive one.
        val builder = CommonDialogBuilder()
        val dialog = builder.setTitle(title)
                .setContent(content)
                .setNegativeButton(rightButtonStr, rightCb)
                .setPositiveButton(leftButtonStr, leftCb)
        dialog.show(supportFragmentManager)
        // Back-key and outside-tap dismissal both take the value of isBackKeyDismiss.
        builder.setBackKeyDismiss(isBackKeyDismiss)
        builder.setOutsideDismiss(isBackKeyDismiss)
    }

    companion object {

        private const val EXTRA_MEAL_ORDER = "MEAL_ORDER"
        private const val DEBUG_TAG = "debug"

        /**
         * A null context does nothing. Otherwise the order is put under EXTRA_MEAL_ORDER, the key
         * initView reads it back from.
         */
        fun start(context: Context?, order: OrderMealOrder) {
            if (context == null) return
            val intent = Intent(context, MealOrderDetailActivity::class.java)
            intent.putExtra(EXTRA_MEAL_ORDER, order)
            context.startActivity(intent)
        }
    }
}
