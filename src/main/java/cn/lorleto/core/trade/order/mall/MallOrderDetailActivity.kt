/*
 * Shows one mall order's details and runs the actions allowed in its current status. The order
 * arrives as a Parcelable extra and is bound to views once. It is then replaced by fresh copies
 * from UserApi.getMallOrderDetail on every resume, on a RefreshVCodeEvent and on polling. Each
 * refresh goes through updateOrderStatusUi, which resets the button bar and tracking card and
 * rebuilds them for that status. Pay and refund taps report analytics and open other screens,
 * while cancel and confirm-receipt call UserApi, move the UI to the resulting status and post an
 * OrderCancelEvent on EventBus. The shared state is the orderMallOrder field, which initView must
 * set before any handler runs, plus the countdown and polling disposables.
 */
package cn.lorleto.core.trade.order.mall

import app.analytics.AnalyticsReporter
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.GoodsType
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.MallOrderGoods
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.manager.permission.PermissionChecker
import cn.lorleto.core.setting.SobotActivity
import com.app.uicomponent.util.ResourceHelper2
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_order_mall_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.tracking.OrderEventTracker

/**
 * Activity holding a single mutable order. Every click handler reads orderMallOrder when it runs,
 * not when it was attached, so a listener set before a refresh acts on whichever copy the latest
 * fetch stored.
 */
class MallOrderDetailActivity : BaseActivity() {

    /**
     * Replaced wholesale by each successful detail fetch. Being lateinit, any access before
     * initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var orderMallOrder: OrderMallOrder
    /**
     * Payment countdown started only in the UnPay branch. It is disposed before a new one starts,
     * when the order is cancelled, and when fetchOrderStatus sees the order leave the unpaid
     * states.
     */
    private var timeSubscription: Disposable? = null
    /**
     * Created in initView and used only to request CALL_PHONE before dialing a number tapped in
     * the tracking text.
     */
    private lateinit var rxPermissions: RxPermissions
    /**
     * Stays null until onResume's first successful fetch with a non-empty item list creates it.
     * While it is null, fetchOrderDetail and onRefreshVCode do not push items anywhere and
     * reportCancelOrder sends nothing.
     */
    private var orderGoodsAdapter: MallOrderDetailGoodListAdapter? = null
    /**
     * The analytics event is reported on every tap, but MallSelectPayTypeActivity opens only for a
     * positive realPayPrice. An unpaid order with a zero price therefore gets no navigation and no
     * message.
     */
    private fun onPayClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_Pay", map)
        if (orderMallOrder.realPayPrice > 0) {
            MallSelectPayTypeActivity.start(this, orderMallOrder, false, true)
        }
    }

    /**
     * After-sale request for a completed physical order. A set refundApplyOvertimeFlag gives only
     * the refund-over-time toast. Otherwise MallRejectedApplyActivity receives the Completed
     * status code.
     */
    private fun onApplyAfterSaleClick(v: View) {
        if (orderMallOrder.refundApplyOvertimeFlag) {
            ToastUtils.showStringRes(R.string.mall_order_refund_over_time)
        } else {
            val map = HashMap<String, String>()
            map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
            AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSale", map)
            MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.Completed.status)
        }
    }

    /**
     * Same flow as onApplyAfterSaleClick, but it passes the UnDelivered code. It backs the single
     * button in the UnDelivered branch.
     */
    private fun onApplyRefundClick(v: View) {
        if (orderMallOrder.refundApplyOvertimeFlag) {
            ToastUtils.showStringRes(R.string.mall_order_refund_over_time)
        } else {
            val map = HashMap<String, String>()
            map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
            AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_Refund", map)
            MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.UnDelivered.status)
        }
    }

    /**
     * Backs the left button of the UnReceived branch. It reports the same event name as
     * onApplyRefundClick and differs only by passing the UnReceived code to the refund form.
     */
    private fun onRefundApplyClick(v: View) {
        if (orderMallOrder.refundApplyOvertimeFlag) {
            ToastUtils.showStringRes(R.string.mall_order_refund_over_time)
        } else {
            val map = HashMap<String, String>()
            map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
            AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_Refund", map)
            MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.UnReceived.status)
        }
    }

    /**
     * Confirm receipt never runs directly: only the positive button of this dialog reaches
     * confirmReceipt. The final true lets the back key and outside taps dismiss the dialog without
     * confirming.
     */
    private fun onConfirmReceiptClick(v: View) {
        val title = "确认收到货了吗？"
        val content = "为了保证您的售后权益，请收到商品检查无误后再确认收货"
        showConfirmDialog(title, content, getString(R.string.cancel), null, getString(R.string.dialog_ok_btn), View.OnClickListener { onConfirmReceiptDialogOk(it) }, true)
    }

    private fun onConfirmReceiptDialogOk(view: View) {
        confirmReceipt()
    }

    /**
     * Opens the after-sale list for this order id. It backs the RefundedFail_ALI button.
     */
    private fun onAfterSaleDetailClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Identical to onAfterSaleDetailClick, event name included. The RefundedFail_WECHART branch
     * attaches it.
     */
    private fun onRefundFailedWechatClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Fills the tracking card, but only for orders with a deliverySn. With a null deliverySn
     * nothing is set up, and the card stays hidden by updateOrderStatusUi's reset. It is called
     * from the physical Completed branch and the UnReceived branch, so each status rebuild in
     * those states fetches tracking again and sets the click listeners again.
     */
    private fun initTransportViews() {
        if (orderMallOrder.deliverySn != null) {
            iv_mall_order_transport_arrow.setOnClickListener { onTransportArrowClick(it) }
            layout_mall_transport.setOnClickListener { onTransportClick(it) }

            // The card is made visible only inside the onSuccess and onBusinessError callbacks
            // below. It therefore appears only once a response has come back.
            subscribeOnLifecycle(
                    UserApi.getTransportInfo(orderMallOrder.deliverySn!!)
                            .subscribeWith(object : ApiSubscriber2<MallTransport>(false) {

                                override fun onSuccess(result: MallTransport?) {
                                    layout_mall_transport.visibility = View.VISIBLE
                                    // A null body still shows the card, with a no-tracking status
                                    // and a tap-for-details hint in place of route text.
                                    if (result == null) {
                                        tv_mall_order_transport_status.text = "暂无轨迹信息"
                                        tv_mall_order_transport_info.text = "点击查看快递详情"
                                    } else {

                                        // Default hint. It stays for states 1, 2 and 3 and for
                                        // unknown states unless a trace replaces it below.
                                        var latestRoute = "点击查看快递详情"
                                        // The state string picks the icon and the label. States 1
                                        // and 2 share the in-transit icon but get different
                                        // labels. Any unlisted value, null included, falls to the
                                        // error icon with the no-tracking label.
                                        when (result.state) {
                                            "0" -> {
                                                iv_mall_order_transport_status.setImageResource(R.drawable.ic_transport_send)
                                                tv_mall_order_transport_status.text = "已发货"
                                                latestRoute = "您的订单已进入仓库，包裹正在等待揽收。"
                                            }
                                            "2" -> {
                                                iv_mall_order_transport_status.setImageResource(R.drawable.ic_transport_going)
                                                tv_mall_order_transport_status.text = "运输中"
                                            }
                                            "1" -> {
                                                iv_mall_order_transport_status.setImageResource(R.drawable.ic_transport_going)
                                                tv_mall_order_transport_status.text = "已揽收"
                                            }
                                            "3" -> {
                                                iv_mall_order_transport_status.setImageResource(R.drawable.ic_transport_get)
                                                tv_mall_order_transport_status.text = "已签收"
                                            }
                                            "4" -> {// 物流异常
                                                iv_mall_order_transport_status.setImageResource(R.drawable.icon_transport_error)
                                                tv_mall_order_transport_status.text = "物流异常"
                                                latestRoute = "快件出现异常，请联系客服或快递公司协助处理。"
                                            }
                                            else -> {
                                                iv_mall_order_transport_status.setImageResource(R.drawable.icon_transport_error)
                                                tv_mall_order_transport_status.text = "暂无轨迹信息"
                                            }
                                        }

                                        // A non-empty trace list always overrides the state-based
                                        // text, including the fixed sentences set for states 0 and
                                        // 4. The last element is taken. For example, with three
                                        // traces it uses index 2 and shows
                                        // "[location]acceptStation" built from that entry.
                                        if (!result.traces.isNullOrEmpty()) {
                                            val lastRoute = result.traces!![result.traces!!.size - 1]
                                            latestRoute = "[${lastRoute.location}]${lastRoute.acceptStation}"
                                        }

                                        tv_mall_order_transport_info.text = latestRoute
                                        // Phone numbers in the trace text can be tapped to call
                                        tv_mall_order_transport_info.setOnLinkClickListener(object : QMUILinkTextView.OnLinkClickListener {
                                            // Tel links in the route text go through the runtime
                                            // CALL_PHONE request before any dialing.
                                            override fun onTelLinkClick(phoneNumber: String?) {
                                                dialMerchantWithPermission(phoneNumber)
                                            }

                                            // Mail and web links in the route text are ignored.
                                            override fun onMailLinkClick(mailAddress: String?) {
                                            }

                                            override fun onWebUrlLinkClick(url: String?) {
                                            }
                                        })
                                    }

                                }

                                // A business error still shows the card, with a failure label and
                                // the tap-for-details hint, so MallTransportActivity can still be
                                // opened from it.
                                override fun onBusinessError(throwable: Throwable) {

                                    layout_mall_transport.visibility = View.VISIBLE
                                    tv_mall_order_transport_status.text = "获取状态失败"
                                    tv_mall_order_transport_info.text = "点击查看快递详情"
                                }
                            })

            )


        }
    }

    /**
     * The !! holds because this listener is attached only after initTransportViews has checked
     * that deliverySn is non-null.
     */
    private fun onTransportArrowClick(v: View) {
        MallTransportActivity.start(this,orderMallOrder.deliverySn!!)
    }

    /**
     * Same target as the arrow click, plus an analytics event. It relies on the same non-null
     * deliverySn check.
     */
    private fun onTransportClick(v: View) {
        AnalyticsReporter.reportEvent(this, "MALL_OrderDetail_Express")
        MallTransportActivity.start(this, orderMallOrder.deliverySn!!)
    }

    /**
     * Marks the order received on the server behind the dialog transformer. The Int result is not
     * inspected. On success an OrderCancelEvent is posted and the UI moves to Completed locally
     * without a refetch, so orderMallOrder.status keeps its old code until the next fetch replaces
     * the object.
     */
    private fun confirmReceipt() {
        subscribeOnLifecycle(
                UserApi.confirmMallOrderReceived(orderMallOrder.id)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<Int>(true) {
                            override fun onSuccess(result: Int?) {
                                EventBus.getDefault().post(OrderCancelEvent(orderMallOrder.id))
                                updateOrderStatusUi(OrderMallOrderStatus.Completed)
                            }

                            // Empty handler: a business error leaves the screen in its current
                            // status.
                            override fun onBusinessError(throwable: Throwable) {
                            }
                        })

        )
    }

    /**
     * Replaces the current primary clip with the text as a plain-text clip that has a null label.
     */
    private fun copyToClipboard(code: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, code)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Quiet refresh driven by the 5-second poll. If the status changed, an OrderCancelEvent is
     * posted before the field is replaced. The status UI is then rebuilt, and every item is tagged
     * with the numeric status before the existing adapter receives the list. Unlike onResume, it
     * neither rebinds prices and address nor creates an adapter.
     */
    private fun fetchOrderDetail() {
        subscribeOnLifecycle(
                UserApi.getMallOrderDetail(orderMallOrder.id)
                        .subscribeWith(object : ApiSubscriber2<OrderMallOrder>(false) {
                            override fun onSuccess(result: OrderMallOrder?) {
                                if (result != null) {
                                    // The old and new codes must be compared before the assignment
                                    // below, because afterwards orderMallOrder is the new object
                                    // and the comparison would always be equal.
                                    if (orderMallOrder.status != result.status) {
                                        EventBus.getDefault().post(OrderCancelEvent(orderMallOrder.id))
                                    }
                                    orderMallOrder = result
                                    val status = orderMallOrder.getStatus()
                                    updateOrderStatusUi(status)
                                    if (!orderMallOrder.orderItemList.isNullOrEmpty()) {
                                        for (goods in orderMallOrder.orderItemList!!) {
                                            // Each item carries the order's numeric status code
                                            // before it is handed to the adapter.
                                            goods.setOrderStatusTag(status.status)
                                        }
                                        // Only an existing adapter is updated. If onResume has not
                                        // created one yet, the retagged items are not shown
                                        // anywhere.
                                        orderGoodsAdapter?.setNewData(orderMallOrder.orderItemList)

                                    }
                                }

                            }
                        })

        )
    }

    private fun hasOrderGoods(): Boolean {
        if (!orderMallOrder.orderItemList.isNullOrEmpty()) {
            orderMallOrder.orderItemList!!.forEach {
                if (!it.tickets.isNullOrEmpty()) {
                    for (ticket in it.tickets!!) {
                        if (ticket.status == 1) {
                            break
                        }
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Initial status line written by setupViews. It hides all three action buttons, so nothing can
     * be tapped until updateOrderStatusUi chooses buttons for the status.
     */
    private fun setStatusText(status: String?) {
        btn_release_client.visibility = View.GONE
        btn_share_client.visibility = View.GONE
        btn_book_set_reboot.visibility = View.GONE
        tv_mall_order_status.text = status
    }

    /**
     * Reached when CALL_PHONE is denied or the permission stream errors. The go-to-settings dialog
     * appears only when shouldShowRationale returns false. When a rationale should be shown,
     * nothing happens, and tapping the number again repeats the request.
     */
    private fun requestCallPermission() {

        if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.CALL_PHONE)) {
            val content = getString(R.string.dialog_content_call_permission)
            showConfirmDialog("", content, getString(R.string.cancel), null, getString(R.string.dialog_setting_btn), View.OnClickListener { onCallSettingsClick(it) }, true)
        }
    }

    /**
     * Opens this app's system settings page so the phone permission can be granted there.
     */
    private fun onCallSettingsClick(view: View) {
        AppLinkRouter.openAppSettings(this)
    }

    /**
     * A null or empty number gets a no-phone toast instead of dialing. TextUtils.isEmpty already
     * treats null as empty, so the explicit null check is what lets Kotlin smart-cast mobile to
     * String in the else branch.
     */
    private fun dialPhone(mobile: String?) {
        if (mobile == null || TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("没有联系电话")
        } else {
            AppLinkRouter.dialPhone(this, mobile)
        }
    }

    /**
     * Cancels the order on the server behind the dialog transformer. A null Int result changes
     * nothing. Otherwise CancelOrder analytics are sent from the adapter rows, an OrderCancelEvent
     * is posted, the payment countdown is disposed and the UI switches locally. Physical goes to
     * Cancel, while Virtual and Coupon both go to Cancel_VIRTURE, which also hides the
     * transport-fee row. Any other goods type leaves the status UI untouched.
     */
    private fun cancelOrder() {
        subscribeOnLifecycle(
                UserApi.cancelMallOrder(orderMallOrder.id)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<Int>(true) {
                            override fun onSuccess(result: Int?) {
                                if (result != null) {
                                    // Report order cancel event
                                    reportCancelOrder()
                                    // Uses the order id held before any refresh, which is the
                                    // order just cancelled.
                                    EventBus.getDefault().post(OrderCancelEvent(orderMallOrder.id))
                                    // The Cancel branches of updateOrderStatusUi do not dispose
                                    // the countdown themselves, so it is stopped here before the
                                    // switch.
                                    timeSubscription?.dispose()
                                    when (orderMallOrder.orderGoodsType) {
                                        GoodsType.Physical -> updateOrderStatusUi(OrderMallOrderStatus.Cancel)
                                        GoodsType.Virtual -> updateOrderStatusUi(OrderMallOrderStatus.Cancel_VIRTURE)
                                        GoodsType.Coupon -> updateOrderStatusUi(OrderMallOrderStatus.Cancel_VIRTURE)
                                        else -> {}
                                    }
                                }
                            }

                            override fun onBusinessError(throwable: Throwable) {
                            }
                        })

        )
    }

    /**
     * Requests CALL_PHONE on every tap. RxPermissions emits true straight away when the permission
     * is already granted. A grant dials the number, and both a denial and an error in the
     * permission stream go to requestCallPermission.
     */
    private fun dialMerchantWithPermission(mobile: String?) {
        subscribeOnLifecycle(
                rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe({ isGranted ->

                    if (isGranted) {
                        dialPhone(mobile)
                    } else {
                        requestCallPermission()
                    }
                }, { requestCallPermission() })

        )
    }

    /**
     * Sends one CancelOrder event per goods row held by the adapter. Each event carries the same
     * order-level totals plus that row's product fields. Nothing is sent when the adapter is null
     * or its data is empty. For example, an order with two rows sends two events that differ only
     * in goods_id, goods_name, goods_type and the two goods price fields.
     */
    private fun reportCancelOrder() {
        // report sensor data
        if (orderGoodsAdapter != null) {
            // Single-entry list shared, as coupon_name_list in propertiesBasic, by every event
            // sent in the loop below.
            val discountList = ArrayList<String>(6)
            discountList.add("")
            val propertiesBasic = HashMap<String, Any>()
            propertiesBasic["coupon_name_list"] = discountList
            if (!orderGoodsAdapter?.data.isNullOrEmpty()) {
                // Every adapter item is cast to MallOrderGoods, so the adapter must hold only that
                // type or the cast throws.
                val orderGoodsList = orderGoodsAdapter?.data!!.map { it as MallOrderGoods }
                for (goods in orderGoodsList) {
                    val eventProperties = HashMap<String, Any?>()
                    // Order-level values are repeated in each row's event. A null couponAmount
                    // becomes 0.0, and a null item list counts as 0 for goods_quantity.
                    eventProperties["order_no"] = orderMallOrder.id.toString()
                    eventProperties["total_amount"] = orderMallOrder.orderPrice
                    eventProperties["coupon_discount"] = orderMallOrder.couponAmount ?: 0.0
                    eventProperties["goods_quantity"] = orderMallOrder.orderItemList?.size ?: 0
                    eventProperties["payment_amount"] = orderMallOrder.realPayPrice
                    eventProperties["goods_id"] = goods.productId.toString()
                    // A null productName is sent as an empty name, so the map never holds null for
                    // goods_name.
                    eventProperties["goods_name"] = if (goods.productName == null) "" else goods.productName!!
                    eventProperties["goods_type"] = goods.productType.toString()
                    eventProperties["cancel_type"] = "user"
                    // goods_original_price is taken from promotionAmount and goods_current_price
                    // from productPrice, each defaulting to 0.0 when null.
                    eventProperties["goods_original_price"] = goods.promotionAmount ?: 0.0
                    eventProperties["goods_current_price"] = goods.productPrice ?: 0.0
                    eventProperties["goods_tag"] = "62"
                    OrderEventTracker.trackEvent("CancelOrder", eventProperties, propertiesBasic)
                }
            }

        }
    }

    /**
     * Two-button dialog helper. The single isBacKeykDismiss flag drives both back-key and
     * outside-tap dismissal. Both dismissal setters are called on the builder after showFragment
     * has already been invoked.
     */
    private fun showConfirmDialog(title: String, content: String, negativeText: String, negativeClick: View.OnClickListener? = null, positiveText: String, positiveClick: View.OnClickListener? = null, isBacKeykDismiss: Boolean = true) {
        val dialogBuilder = CommonDialogBuilder2()
        dialogBuilder.setTitle(title).setContent(content).setNegativeButton(negativeText, negativeClick).setPositiveButton(positiveText, positiveClick).showFragment(supportFragmentManager)
        dialogBuilder.setBackKeyDismiss(isBacKeykDismiss)
        dialogBuilder.setOutsideDismiss(isBacKeykDismiss)
    }

    /**
     * Cancel-order confirmation. The confirm string is on the negative button, and that button is
     * the one that cancels. The positive button has a null listener, so choosing it never cancels
     * the order.
     */
    private fun showReleaseDialog() {
        CommonDialogBuilder2().setTitle("")
                .setContent(getString(R.string.mall_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener { onReleaseDialogConfirm(it) })
                .setPositiveButton(getString(R.string.mall_order_release_think), null)
                .showFragment(supportFragmentManager)
    }

    /**
     * Reports the cancel analytics event before the server call, so the event is sent even if the
     * cancel request fails.
     */
    private fun onReleaseDialogConfirm(view: View) {
        AnalyticsReporter.reportEvent(this, "MALL_OrderDetail_CancleOrder")
        cancelOrder()
    }

    /**
     * Single-button dialog helper built with CommonDialogBuilder. The listener may be null.
     */
    private fun showSimpleDialog(title: String, content: String, positiveText: String, listener: View.OnClickListener? = null) {
        CommonDialogBuilder().setTitle(title).setContent(content).setButton(positiveText, listener).showFragment(supportFragmentManager)
    }

    /**
     * First binding from the Parcelable copy. bindOrderDetail fills prices, address and info rows,
     * and then only the status text is set from stateOf. Buttons and status tips wait for
     * updateOrderStatusUi, which onResume calls after its fetch.
     */
    private fun setupViews() {
        iv_help.setOnClickListener { onHelpClick(it) }
        bindOrderDetail()
        val status = OrderMallOrderStatus.stateOf(orderMallOrder.status)
        setStatusText(status.statusDesc)
    }

    /**
     * Poll subscription for startTimer. It is kept separate from timeSubscription, which holds the
     * payment countdown.
     */
    private var timerSubscriber: Disposable? = null
    /**
     * Polls the order every 5 seconds through fetchOrderDetail. stopTimer runs first, so repeated
     * calls never leave two intervals running. The first tick arrives 5 seconds after the start,
     * not immediately.
     */
    private fun startTimer() {
        stopTimer()
        val subscriber = object : CountdownObserver<Long>() {
            override fun onNext(value: Long) {
                // The tick value is ignored, and each emission just triggers another detail fetch.
                fetchOrderDetail()
            }
        }
        timerSubscriber = Observable.interval(5, TimeUnit.SECONDS)
                .subscribeWith(subscriber)
        // The same observer is also handed to subscribeOnLifecycle, alongside the timerSubscriber
        // reference that stopTimer uses.
        subscribeOnLifecycle(subscriber)
    }

    /**
     * Disposes the poll if one was started. The reference is not cleared, so a later call disposes
     * the same subscription again, which RxJava disposables tolerate.
     */
    private fun stopTimer() {
        if (timerSubscriber != null) {
            timerSubscriber!!.dispose()
        }
    }

    /**
     * The help icon opens SobotActivity.
     */
    private fun onHelpClick(v: View) {
        SobotActivity.start(this)
    }

    /**
     * Two layouts share the button bar. With reboot true, only btn_book_set_reboot shows, using
     * rebootText and rebootListener. With false, the release and share buttons show, each with its
     * own text and listener. Arguments for the hidden layout are ignored, which is why callers
     * pass empty strings and nulls there. For example, UnReceived passes false, putting refund on
     * btn_release_client and confirm receipt on btn_share_client.
     */
    private fun setButtons(reboot: Boolean, releaseText: String?, shareText: String?, rebootText: String?, releaseListener: View.OnClickListener?, shareListener: View.OnClickListener?, rebootListener: View.OnClickListener?) {
        if (reboot) {
            btn_release_client.visibility = View.GONE
            btn_share_client.visibility = View.GONE
            btn_book_set_reboot.visibility = View.VISIBLE
            btn_book_set_reboot.text = rebootText
            btn_book_set_reboot.setOnClickListener(rebootListener)
        } else {
            btn_release_client.visibility = View.VISIBLE
            btn_share_client.visibility = View.VISIBLE
            btn_book_set_reboot.visibility = View.GONE
            btn_release_client.text = releaseText
            btn_share_client.text = shareText
            btn_release_client.setOnClickListener(releaseListener)
            btn_share_client.setOnClickListener(shareListener)
        }
    }

    /**
     * Public refresh that acts only once the order has left UnPay and UnPay_VIRTURE. At that point
     * the countdown is disposed, the field is replaced and the status UI is rebuilt. While the
     * order is still unpaid, or when the result is null, nothing changes. The default orderNo is
     * read from orderMallOrder.id at call time, and a null argument returns immediately.
     */
    fun fetchOrderStatus(orderNo: Int? = orderMallOrder.id) {
        if (orderNo == null) {
            return
        }
        subscribeOnLifecycle(
                UserApi.getMallOrderDetail(orderNo)
                        .subscribeWith(object : ApiSubscriber2<OrderMallOrder>(true) {
                            override fun onSuccess(result: OrderMallOrder?) {
                                // getStatus maps the raw code to the enum. Excluding both unpaid
                                // variants means any paid, closed or refunded state triggers the
                                // update.
                                if (result != null && (result.getStatus() != OrderMallOrderStatus.UnPay && result.getStatus() != OrderMallOrderStatus.UnPay_VIRTURE)) {
                                    timeSubscription?.dispose()
                                    orderMallOrder = result
                                    updateOrderStatusUi(result.getStatus())
                                }

                            }

                            override fun onBusinessError(throwable: Throwable) {
                            }
                        })

        )


    }

    /**
     * Fills everything that does not depend on the action state: address block, prices, order
     * number, creation time, remark and pay type. It runs from setupViews and again after every
     * onResume fetch, so each call must set each view fully by itself. It also hides the tracking
     * card, which only initTransportViews shows again.
     */
    private fun bindOrderDetail() {

        when (orderMallOrder.orderGoodsType) {
            GoodsType.Physical -> {
                layout_mall_user_address.visibility = View.VISIBLE
                val addressText = orderMallOrder.address
                tv_mall_order_detail_address.text = addressText
                // Name and phone are joined directly with no separator.
                tv_mall_order_name.text = orderMallOrder.userName + orderMallOrder.userPhone
                if (!orderMallOrder.userTag.isNullOrEmpty()) {
                    tv_mall_order_address_tag.visibility = View.VISIBLE
                    tv_mall_order_address_tag.text = orderMallOrder.userTag
                } else {
                    tv_mall_order_address_tag.visibility = View.GONE
                }
            }
            // Virtual and coupon orders have no delivery address, so the whole address block is
            // hidden.
            GoodsType.Virtual, GoodsType.Coupon -> {
                layout_mall_user_address.visibility = View.GONE
            }
            else -> {
            }
        }
        layout_mall_transport.visibility = View.GONE

        // A new layout manager that refuses vertical scrolling is installed on every call, so the
        // RecyclerView itself never scrolls.
        rv_order_goods.layoutManager = object : LinearLayoutManager(this@MallOrderDetailActivity, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val couponPrice = ArithmeticUtils.formatTwoDecimals(orderMallOrder.couponPrice)
        val transPortFee = ArithmeticUtils.formatTwoDecimals(orderMallOrder.transportPrice)
        var goodsTotalPrice = ArithmeticUtils.formatTwoDecimals(orderMallOrder.goodsTotalPrice)
        var orderPrice = ArithmeticUtils.formatTwoDecimals(orderMallOrder.orderPrice)
        var realPayPrice = ArithmeticUtils.formatTwoDecimals(orderMallOrder.realPayPrice)
        val orderUserScore = orderMallOrder.orderUserScore

        // 拼接积分显示
        if (orderUserScore > 0) {
            // When points were also used, each of the three totals gets "+<points><label>". For
            // example, a formatted total of 12.50 with 100 points becomes 12.50+100 followed by
            // the point_text_label string. The transport fee and coupon rows never get this
            // suffix.
            goodsTotalPrice = goodsTotalPrice + "+" + orderUserScore + ResourceHelper2.getString(R.string.point_text_label)
            orderPrice = orderPrice + "+" + orderUserScore + ResourceHelper2.getString(R.string.point_text_label)
            realPayPrice = realPayPrice + "+" + orderUserScore + ResourceHelper2.getString(R.string.point_text_label)
        }

        // Each amount is wrapped in the meal_order_price format, except the coupon row, which uses
        // its own format_online_use_coupne_amount string.
        layout_order_mall_goods_price_all.setContent(getString(R.string.meal_order_price, goodsTotalPrice))
        layout_order_mall_transport_fee.setContent(getString(R.string.meal_order_price, transPortFee))
        layout_order_mall_coupon.setContent(ResourceHelper2.getFormattedString(R.string.format_online_use_coupne_amount, couponPrice))
        layout_order_mall_order_price.setContent(getString(R.string.meal_order_price, orderPrice))
        layout_order_mall_pay_price.setContent(getString(R.string.meal_order_price, realPayPrice))

        // The order number row shows groupOrderSn with a copy action. The copy handler reads the
        // row's displayed content, not the order field.
        layout_order_mall_id.setContent(orderMallOrder.groupOrderSn)
        layout_order_mall_id.setCopyShow(true)
        layout_order_mall_id.setCopyClickListener {
            onCopyOrderNoClick(it)
        }

        layout_order_mall_create_time.setContent(orderMallOrder.createTime)

        // Remarks are limited to two lines and pre-split by TextSpanUtils.splitByWidth with 16. A
        // null or empty note shows 无 (none).
        layout_order_mall_remark.setContentTextMaxLine(2)
        if (!orderMallOrder.note.isNullOrEmpty()) {
            layout_order_mall_remark.setContent(TextSpanUtils.splitByWidth(orderMallOrder.note!!, 16))
        } else {
            layout_order_mall_remark.setContent("无")
        }
        // payType 0 shows the not-paid string, 1 and 3 the meal_pay_type_alipay string, and 2 and
        // 4 the meal_pay_type_wechat string. Other codes leave the row unchanged.
        // updateOrderStatusUi later overwrites this row with payTypeString whenever it runs.
        when (orderMallOrder.payType) {
            0 -> layout_order_mall_pay_type.setContent(getString(R.string.meal_pay_type_notpay))
            1, 3 -> layout_order_mall_pay_type.setContent(getString(R.string.meal_pay_type_alipay))
            2, 4 -> layout_order_mall_pay_type.setContent(getString(R.string.meal_pay_type_wechat))
            else -> {
            }
        }
    }

    /**
     * Copies whatever the order number row currently displays. An empty row gets a 无订单号 (no order
     * number) toast instead. The success toast is shown just before the copy happens.
     */
    private fun onCopyOrderNoClick(view: View) {
        if (layout_order_mall_id.content.isNullOrEmpty()) {
            ToastUtils.showShort("无订单号")
        } else {
            ToastUtils.showStringRes(R.string.tip_copy_success)
            copyToClipboard(layout_order_mall_id.content.toString())
        }
    }

    /**
     * Maps the status enum to visible controls. The button bar and tracking card are first hidden,
     * and the pay type row is shown with payTypeString, so each branch only turns on what it
     * needs. Rows hidden by branches, such as pay price and transport fee, are not set visible
     * again anywhere in this class. Statuses with no branch keep only this reset.
     */
    private fun updateOrderStatusUi(status: OrderMallOrderStatus) {
        layout_order_mall_btn.visibility = View.GONE
        layout_mall_transport.visibility = View.GONE
        layout_order_mall_pay_type.visibility = View.VISIBLE
        layout_order_mall_pay_type.setContent(orderMallOrder.payTypeString)
        when (status) {
            // Expired and invalid orders show the closed status with no buttons and no pay price.
            // Only the _VIRTURE variant also hides the transport fee.
            OrderMallOrderStatus.PayOvertime, OrderMallOrderStatus.PayOvertime_VIRTURE, OrderMallOrderStatus.INVALID -> {// 过期
                layout_order_mall_pay_type.visibility = View.GONE
                layout_order_mall_btn.visibility = View.GONE
                tv_mall_order_status.text = getString(R.string.mall_order_status_close)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_close)
                layout_order_mall_pay_price.visibility = View.GONE
                if (status == OrderMallOrderStatus.PayOvertime_VIRTURE) {
                    layout_order_mall_transport_fee.visibility = View.GONE
                }
            }
            // Cancelled orders mirror the expired layout but use the cancel tip. Cancel_VIRTURE,
            // which cancelOrder also uses for Coupon goods, hides the transport fee.
            OrderMallOrderStatus.Cancel, OrderMallOrderStatus.Cancel_VIRTURE -> {// 取消
                layout_order_mall_pay_type.visibility = View.GONE
                layout_order_mall_btn.visibility = View.GONE
                tv_mall_order_status.text = getString(R.string.mall_order_status_close)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_cancel)
                layout_order_mall_pay_price.visibility = View.GONE
                if (status == OrderMallOrderStatus.Cancel_VIRTURE) {
                    layout_order_mall_transport_fee.visibility = View.GONE
                }
            }

            // existRefundOrder == true treats null as no refund. With a refund, the bar shows the
            // refund detail list on the left and a new refund request on the right. Without one,
            // it shows a single refund button that first checks the paid amount.
            OrderMallOrderStatus.UnUsed -> { // 待使用
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_unuse)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_unuse)
                if (orderMallOrder.existRefundOrder == true) {
                    layout_order_mall_btn.visibility = View.VISIBLE
                    setButtons(false, getString(R.string.mall_order_button_refunded), getString(R.string.mall_order_button_unuse), "", View.OnClickListener { onUnusedRefundDetailClick(it) }, View.OnClickListener { onUnusedRefundClick(it) }, null)
                } else {
                    setButtons(true, "", "", getString(R.string.mall_order_button_unuse), null, null, View.OnClickListener { onUnusedPayRefundClick(it) })
                }
                layout_order_mall_transport_fee.visibility = View.GONE
            }
            // Physical goods get the after-sale button and the tracking card. Any other goods type
            // gets no buttons and a completion tip formatted with memberUserName.
            OrderMallOrderStatus.Completed -> { // 交易完成
                if (orderMallOrder.orderGoodsType == GoodsType.Physical) {
                    layout_order_mall_btn.visibility = View.VISIBLE
                    tv_mall_order_status.text = getString(R.string.mall_order_status_complete)
                    mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_complete)
                    setButtons(true, "", "", getString(R.string.mall_order_button_complete), null, null, View.OnClickListener { onApplyAfterSaleClick(it) })
                    initTransportViews()
                } else {
                    layout_order_mall_btn.visibility = View.GONE
                    tv_mall_order_status.text = getString(R.string.mall_order_status_coupon_complete)
                    mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_complete_coupon, orderMallOrder.memberUserName)
                    layout_order_mall_transport_fee.visibility = View.GONE

                }

            }
            // A single refund button opens the refund form with the UnDelivered code. No tracking
            // is fetched in this state.
            OrderMallOrderStatus.UnDelivered -> { // 未发货
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_undelivered)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_undelivered)
                setButtons(true, "", "", getString(R.string.mall_order_button_unuse), null, null, View.OnClickListener { onApplyRefundClick(it) })
            }
            // Two buttons, refund request and confirm receipt, plus the tracking card when a
            // deliverySn exists.
            OrderMallOrderStatus.UnReceived -> { // 待收货
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_unreceived)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_unreceived)
                setButtons(false, getString(R.string.mall_order_button_unuse), getString(R.string.mall_order_button_order_unreceived), "", View.OnClickListener { onRefundApplyClick(it) }, View.OnClickListener { onConfirmReceiptClick(it) }, null)
                initTransportViews()
            }
            // Used orders have no buttons unless a refund exists, in which case one button opens
            // the after-sale list.
            OrderMallOrderStatus.Used -> { // 已使用
                layout_order_mall_btn.visibility = View.GONE
                tv_mall_order_status.text = getString(R.string.mall_order_status_used)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_used)
                if (orderMallOrder.existRefundOrder == true) {
                    layout_order_mall_btn.visibility = View.VISIBLE
                    setButtons(true, "", "",
                            getString(R.string.mall_order_button_refunded), null, null,
                            View.OnClickListener { onUsedRefundDetailClick(it) })
                }
                layout_order_mall_transport_fee.visibility = View.GONE

            }

            // layout_order_mall_btn is made visible here, so the button set below can be tapped.
            OrderMallOrderStatus.RefundedFail_ALI -> {  // 退款失败 支付宝
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_refunded_failed)    //支付宝
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_failed_ali)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onAfterSaleDetailClick(it) })
            }
            // As with the Alipay case, the button container is made visible.
            OrderMallOrderStatus.RefundedFail_WECHART -> {// 退款失败 微信
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_refunded_failed)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_failed_wechat)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundFailedWechatClick(it) })
            }
            // The refund-success and refund-failed branches from RefundedFail_ALI down to
            // Refunded_ALI_COUPON all show a single button to the after-sale list. The virtual and
            // coupon variants also hide the transport fee.
            OrderMallOrderStatus.Refunded_WECHART -> {  //实物退款微信
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_close)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_wechat_success)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundedWechatDetailClick(it) })
            }
            OrderMallOrderStatus.Refunded_ALI -> {  //实物退款支付宝
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_close)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_ali_success)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundedAliDetailClick(it) })
            }
            OrderMallOrderStatus.RefundedFail_Virtual_ALI -> {  // 退款失败 虚拟 支付宝
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_refunded_failed)    //支付宝
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_failed_ali)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundFailedVirtualAliClick(it) })
                layout_order_mall_transport_fee.visibility = View.GONE
            }
            OrderMallOrderStatus.RefundedFail_Virtual_WECHART -> {// 退款失败 虚拟 微信
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_refunded_failed)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_failed_wechat)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundFailedVirtualWechatClick(it) })
                layout_order_mall_transport_fee.visibility = View.GONE
            }
            OrderMallOrderStatus.Refunded_WECHART_VIRTURE -> {  // 虚拟退款微信
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_close)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_wechat_success)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundedWechatVirtualClick(it) })
                layout_order_mall_transport_fee.visibility = View.GONE
            }
            OrderMallOrderStatus.Refunded_ALI_VIRTURE -> {  // 虚拟退款支付宝
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_close)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_ali_success)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundedAliVirtualClick(it) })
                layout_order_mall_transport_fee.visibility = View.GONE
            }
            // Coupon refunds use the refunded status string, while the other refund-success
            // branches show the closed status.
            OrderMallOrderStatus.Refunded_WECHART_COUPON -> {  // 优惠券退款微信
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_refunded)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_wechat_success)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundedWechatCouponClick(it) })
                layout_order_mall_transport_fee.visibility = View.GONE

            }
            OrderMallOrderStatus.Refunded_ALI_COUPON -> {  // 优惠券退款支付宝
                layout_order_mall_btn.visibility = View.VISIBLE
                tv_mall_order_status.text = getString(R.string.mall_order_status_refunded)
                mall_order_detail_status_tip.text = getString(R.string.mall_order_tip_refunded_ali_success)
                setButtons(true, "", "", getString(R.string.mall_order_button_refunded), null, null,
                        View.OnClickListener { onRefundedAliCouponClick(it) })
                layout_order_mall_transport_fee.visibility = View.GONE
            }
            // Unpaid orders show release (cancel) and pay buttons and count down to the payment
            // deadline. The virtual variant also hides the transport fee and pay price rows.
            OrderMallOrderStatus.UnPay, OrderMallOrderStatus.UnPay_VIRTURE -> { //待支付
                layout_order_mall_pay_type.visibility = View.GONE
                tv_mall_order_status.text = getString(R.string.mall_order_status_notpay)
                layout_order_mall_btn.visibility = View.VISIBLE
                setButtons(false, getString(R.string.mall_order_button_release), getString(R.string.mall_order_button_notpay), "", View.OnClickListener { onReleaseOrderClick(it) }, View.OnClickListener { onPayClick(it) }, null)

                if (status == OrderMallOrderStatus.UnPay_VIRTURE) {
                    layout_order_mall_transport_fee.visibility = View.GONE
                    layout_order_mall_pay_price.visibility = View.GONE
                }

                val currentTime = System.currentTimeMillis()
                // normalOrderOvertime is multiplied into seconds here and into milliseconds below,
                // so it is taken as minutes. For example, 30 gives 1800 s. With createTime parsed
                // to T and now at T+600000 ms, remainTime = (T+1800000−T−600000)/1000 = 1200 s.
                val totalRemainTime = orderMallOrder.normalOrderOvertime * 60
                var remainTime: Long = 0
                // Without a createTime, remainTime stays 0, which falls to the last branch and
                // shows the long-unpaid tip.
                if (orderMallOrder.createTime != null) {
                    remainTime = (DateUtil.parseToMillis(orderMallOrder.createTime!!) + totalRemainTime * 1000L - currentTime) / 1000
                }
                LogUtil2.e(TAG, "system time is = $currentTime total remain time = $totalRemainTime remainTime = $remainTime")
                // A value from 1 to totalRemainTime starts a countdown. A negative value, for
                // example −200 once the window has passed, re-enters this method as PayOvertime.
                // Zero, or more than the full window, shows the long-unpaid tip without any
                // countdown.
                if (remainTime in 1..totalRemainTime) {
                    timeSubscription?.dispose()
                    // Any earlier countdown is disposed first so that only one runs. The new one
                    // is also handed to subscribeOnLifecycle.
                    timeSubscription = AppLinkRouter.countdownDuration(remainTime).subscribeWith(CountdownSubscriber(remainTime, this))
                    subscribeOnLifecycle(timeSubscription!!)
                } else if (remainTime < 0) {
                    // The recursive call redraws the screen as expired. The return keeps this call
                    // from doing anything after that.
                    updateOrderStatusUi(OrderMallOrderStatus.PayOvertime)
                    return
                } else {
                    mall_order_detail_status_tip.text = ResourceHelper2.getString(R.string.mall_order_tip_notpay_long_time)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Each after-sale detail handler from here to onRefundedAliCouponClick reports
     * MALL_OrderDetail_AfterSaleDet with the order id and opens the after-sale list. This one
     * backs the Refunded_WECHART branch.
     */
    private fun onRefundedWechatDetailClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the Refunded_ALI branch.
     */
    private fun onRefundedAliDetailClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the RefundedFail_Virtual_ALI branch.
     */
    private fun onRefundFailedVirtualAliClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the RefundedFail_Virtual_WECHART branch.
     */
    private fun onRefundFailedVirtualWechatClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the Refunded_WECHART_VIRTURE branch.
     */
    private fun onRefundedWechatVirtualClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the Refunded_ALI_VIRTURE branch.
     */
    private fun onRefundedAliVirtualClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the Refunded_WECHART_COUPON branch.
     */
    private fun onRefundedWechatCouponClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Backs the Refunded_ALI_COUPON branch.
     */
    private fun onRefundedAliCouponClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Left button of UnUsed when a refund already exists. It opens the after-sale list.
     */
    private fun onUnusedRefundDetailClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * Right button of UnUsed when a refund exists. Unlike the other refund handlers, a set
     * refundApplyOvertimeFlag makes the tap do nothing, with no toast.
     */
    private fun onUnusedRefundClick(v: View) {
        if (!orderMallOrder.refundApplyOvertimeFlag) {
            val map = HashMap<String, String>()
            map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
            AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_Refund", map)
            MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.UnUsed.status)
        }
    }

    /**
     * Single UnUsed button. A paid amount of zero or less gets a 支付金额为零，无需退款 (nothing paid, no
     * refund needed) toast instead of the refund form opened with the UnUsed code.
     */
    private fun onUnusedPayRefundClick(v: View) {
        if (orderMallOrder.realPayPrice > 0) {
            val map = HashMap<String, String>()
            map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
            AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_Refund", map)
            MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.UnUsed.status)
        } else {
            ToastUtils.showShort("支付金额为零，无需退款")
        }
    }

    private fun onUsedRefundDetailClick(v: View) {
        val map = HashMap<String, String>()
        map["MALL_Key_OrderID"] = orderMallOrder.id.toString()
        AnalyticsReporter.reportEventWithParams(this, "MALL_OrderDetail_AfterSaleDet", map)
        MallRejectedListActivity.start(this, orderMallOrder.id)
    }

    /**
     * The release button only opens the confirmation dialog. The actual cancel happens in
     * onReleaseDialogConfirm.
     */
    private fun onReleaseOrderClick(v: View) {
        showReleaseDialog()
    }

    override fun getLayoutId(): Int =R.layout.activity_order_mall_detail


    /**
     * The Parcelable extra must be present, or the !! throws. The order and rxPermissions are
     * assigned before setupViews, because bindOrderDetail reads the order.
     */
    override fun initView() {
        initTitleBar("订单详情", true)
        orderMallOrder = intent.getParcelableExtra(KEY_MALL_ORDER)!!
        rxPermissions = RxPermissions(this)
        setupViews()

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Refetches the order when a RefreshVCodeEvent is posted, on the main thread because of
     * ThreadMode.MAIN, behind the dialog transformer. It posts an OrderCancelEvent if the status
     * code changed, replaces the order, rebuilds the status UI and retags the items into the
     * existing adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshVCode(event: RefreshVCodeEvent) {
        subscribeOnLifecycle(
                UserApi.getMallOrderDetail(orderMallOrder.id)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<OrderMallOrder>(true) {
                            override fun onSuccess(result: OrderMallOrder?) {
                                if (result != null) {
                                    // The comparison must happen before the assignment below
                                    // overwrites the held copy.
                                    if (orderMallOrder.status != result.status) {
                                        EventBus.getDefault().post(OrderCancelEvent(orderMallOrder.id))
                                    }
                                    orderMallOrder = result
                                    val status = result.getStatus()
                                    val statusCode = result.status
                                    updateOrderStatusUi(status)
                                    if (!result.orderItemList.isNullOrEmpty()) {
                                        for (goods in result.orderItemList!!) {
                                            goods.setOrderStatusTag(statusCode)
                                        }
                                        orderGoodsAdapter?.setNewData(result.orderItemList)
                                    }
                                }
                            }

                            override fun onBusinessError(throwable: Throwable) {
                            }
                        })

        )
    }

    /**
     * Full refresh each time the screen returns to the foreground, the first start included. It
     * rebinds the static rows, rebuilds the status UI and creates a fresh adapter from the item
     * list. An empty or null item list leaves the previous adapter and its click listener in
     * place.
     */
    override fun onResume() {
        super.onResume()
        subscribeOnLifecycle(
                UserApi.getMallOrderDetail(orderMallOrder.id)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<OrderMallOrder>(false) {
                            override fun onSuccess(result: OrderMallOrder?) {
                                if (result != null) {
                                    orderMallOrder = result
                                    val status = result.getStatus()
                                    val statusCode = result.status
                                    bindOrderDetail()
                                    updateOrderStatusUi(status)

                                    if (!result.orderItemList.isNullOrEmpty()) {
                                        // Item count for the label. For example, two items give
                                        // 商品（2）.
                                        val size = result.orderItemList!!.size
                                        for (goods in result.orderItemList!!) {
                                            LogUtil2.e(TAG, "order status = $statusCode")
                                            goods.setOrderStatusTag(statusCode)
                                        }
                                        when (result.orderGoodsType) {
                                            // Physical and coupon orders show the labelled card
                                            // with rounded-corner background.
                                            GoodsType.Physical, GoodsType.Coupon -> {
                                                layout_goods_detail.visibility = View.VISIBLE
                                                tv_goods_info_label.text = "商品（" + size + "）"
                                                layout_goods_detail.visibility = View.VISIBLE
                                                tv_goods_info_label.visibility = View.VISIBLE
                                                layout_goods_detail.background = ResourceHelper2.getDrawable(R.drawable.bg_shape_cardview_corner)
                                                orderGoodsAdapter = MallOrderDetailGoodListAdapter(result.orderItemList)
                                                rv_order_goods.adapter = orderGoodsAdapter
                                                orderGoodsAdapter?.bindToRecyclerView(rv_order_goods)
                                            }
                                            // Virtual orders drop the label and divider and use
                                            // the transport-style background with spacing below
                                            // each row.
                                            GoodsType.Virtual -> {
                                                layout_goods_detail.background = ResourceHelper2.getDrawable(R.drawable.bg_shape_transport)
                                                tv_goods_info_label.visibility = View.GONE
                                                view_good_info_divider.visibility = View.GONE
                                                orderGoodsAdapter = MallOrderDetailGoodListAdapter(result.orderItemList)
                                                rv_order_goods.adapter = orderGoodsAdapter
                                                orderGoodsAdapter?.bindToRecyclerView(rv_order_goods)
                                                val space = ResourceHelper2.getDimensionPixelSize(R.dimen.goods_inner_space_10)
                                                // The decoration is added only when none exists.
                                                // onResume runs repeatedly, and each added
                                                // decoration would stack another bottom offset.
                                                if (rv_order_goods.itemDecorationCount == 0) {
                                                    rv_order_goods.addItemDecoration(object : RecyclerView.ItemDecoration() {
                                                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                                            outRect.bottom = space
                                                        }
                                                    })
                                                }
                                            }
                                            else -> {
                                            }
                                        }
                                        // Opens the product page with a MallGoods built from the
                                        // tapped row's productId, productSkuId, productScore and
                                        // productType. The other constructor arguments are fixed
                                        // literals.
                                        orderGoodsAdapter?.setOnItemClickListener { adapter, _, position ->
                                            val goods = adapter.data[position] as MallOrderGoods
                                            MallGoodsDetailActivity.start(this@MallOrderDetailActivity, MallGoods(goods.productId, goods.productSkuId, "", "", "", 0.0, 0.0, goods.productScore, goods.productType, 1, 1, 0))
                                        }
                                    }
                                }
                            }

                            override fun onBusinessError(throwable: Throwable) {
                            }
                        })

        )
    }

    companion object {
        /**
         * Log tag used by the LogUtil2.e calls in the countdown and onResume.
         */
        private const val TAG = "debug"
        /**
         * Extra key shared by start and initView for the Parcelable order.
         */
        private const val KEY_MALL_ORDER = "MALL_ORDER"

        /**
         * A null context does nothing. Otherwise the order is put in the intent as a Parcelable
         * and read back in initView.
         */
        fun start(context: Context?, order: OrderMallOrder) {
            context?.let {
                val intent=Intent(it,MallOrderDetailActivity::class.java)
                intent.putExtra(KEY_MALL_ORDER,order)
                it.startActivity(intent)
            }
        }
    }


    /**
     * Lets this screen be closed with the swipe-back gesture.
     */
    override fun isSwipeBackEnabled(): Boolean =true

}
