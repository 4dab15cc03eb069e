/*
 * Shows one mall order's detail screen: it takes the order handed to start, fills the address,
 * price and order-info rows, then draws a status-specific headline, tip and action buttons. Data
 * moves from the Intent extra into orderMallOrder, which each successful getMallOrderDetail call
 * in onResume, onRefreshVCode or the payment polling replaces before updateOrderStatus redraws
 * from it. For unpaid orders a countdown runs down the payment window, then polls the server a few
 * times before showing the overtime state. Buttons lead to payment, refund, after-sale,
 * receipt-confirmation and phone-call flows, and detected status changes are broadcast as
 * MsgMallOrderRefreshEvent over EventBus.
 */
package cn.lorleto.core.trade

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.RxTransformers
import cn.lorleto.core.common.SimpleSubscriber
import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.common.util.DateUtils
import cn.lorleto.core.common.util.LogUtils
import cn.lorleto.core.common.util.PriceFormatter
import cn.lorleto.core.common.util.StringUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.common.widget.SingleButtonDialog
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.permission.PermissionHelper
import cn.lorleto.core.manager.statistics.EventTracker
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.util.TimerUtils
import cn.lorleto.core.util.ToastUtils
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import com.app.uicomponent.util.ResourceUtils
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for a single order. initView must run before anything reads orderMallOrder, because that
 * field is lateinit and is filled from the Intent there.
 */
class MallOrderDetailActivity : BaseActivity() {

    /**
     * Created in initView; requestCallPermission asks for CALL_PHONE through it.
     */
    private lateinit var rxPermissions: RxPermissions
    /**
     * Holds whichever timer currently drives the unpaid-order flow: first the countdown, then the
     * polling timer that replaces it when the countdown reaches zero. Disposing it stops the
     * active phase, and releaseOrder and updateOrderInfo rely on that so a late tick cannot redraw
     * a state the user has already left.
     */
    private var timeSubscription: Disposable? = null
    /**
     * Current order snapshot, set from the Intent in initView and replaced wholesale by each
     * successful detail fetch, so click handlers read the newest copy at the moment of the tap.
     */
    private lateinit var orderMallOrder: OrderMallOrder
    /**
     * Null until the first successful onResume fetch builds it for productType 1 or 2;
     * onRefreshVCode only pushes new items into an adapter that already exists.
     */
    private var orderGoodsAdapter: MallOrderDetailGoodListAdapter? = null
    private var timerSubscriber: Disposable? = null

    companion object {
        /**
         * Extra key shared by start and initView; both sides must use it for the Parcelable order
         * to round-trip.
         */
        private val KEY_MALL_ORDER = "MALL_ORDER"
        private val TAG = "debug"

        /**
         * Launches the screen for the given order; a null context is ignored silently and nothing
         * is started.
         */
        fun start(context: Context?, order: OrderMallOrder) {
            if (context == null) return

            val intent = Intent(context, MallOrderDetailActivity::class.java)
            intent.putExtra(KEY_MALL_ORDER, order)
            context.startActivity(intent)
        }
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_mall_detail
    }

    /**
     * The order of steps matters: the order must be read from the Intent before updateLayout,
     * which reads orderMallOrder at once. The server copy only arrives later, in onResume.
     */
    override fun initView() {
        initToolbar("订单详情",true)
        orderMallOrder = intent.getParcelableExtra(KEY_MALL_ORDER)
        rxPermissions = RxPermissions(this)
        updateLayout()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs on the main thread when MsgVirCodeEvent is posted. It refetches the order, broadcasts
     * MsgMallOrderRefreshEvent if the status differs from the copy held here, then redraws the
     * status and refreshes the existing list items. Unlike onResume, it leaves the info rows alone
     * and never builds a new adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshVCode(event: MsgVirCodeEvent) {

        addDisposable(UserApi.getMallOrderDetail(orderMallOrder.id)
                .compose(RxTransformers.bindLifecycle(this))
                .subscribeWith(object : ApiObserver<OrderMallOrder>(true) {
                    override fun onError(e: Throwable) {}
                    override fun onSuccess(order: OrderMallOrder?) {
                        if (null != order) {
                            // The comparison has to happen before orderMallOrder is overwritten;
                            // after the assignment the old status is gone and no change could be
                            // detected. If the held and fetched status differ, other listeners
                            // hear about it once.
                            val refresh = orderMallOrder.status != order.status
                            if (refresh){
                                    EventBus.getDefault().post(MsgMallOrderRefreshEvent(orderMallOrder.id))
                            }
                            orderMallOrder = order
                            val orderStatus = order.orderStatus
                            val orderStatusDetail = order.status
                            updateOrderStatus(orderStatus)

                            // Each item gets the detail status so rows can render according to it.
                            // An empty or null list skips both the tagging and the adapter update.
                            val orderItemList = order.orderItemList
                            if (orderItemList != null && orderItemList.isNotEmpty()) {

                                for (goods in order.orderItemList!!) {
                                    goods.orderStatusTag = orderStatusDetail
                                }
                                if (orderGoodsAdapter != null) {
                                    orderGoodsAdapter!!.setData(order.orderItemList)
                                }
                            }
                        }

                    }
                }))
    }

    /**
     * Refetches on every resume, so returning from the payment, refund or transport screens shows
     * fresh data. It redraws the info rows before the status and rebuilds the goods adapter each
     * time.
     */
    override fun onResume() {
        super.onResume()

        addDisposable(UserApi.getMallOrderDetail(orderMallOrder.id)
                .compose(RxTransformers.bindLifecycle(this))
                .subscribeWith(object : ApiObserver<OrderMallOrder>(false) {
                    override fun onError(e: Throwable) {}
                    override fun onSuccess(order: OrderMallOrder?) {
                        if (null != order) {
                            orderMallOrder = order
                            val orderStatus = order.orderStatus
                            val orderStatusDetail = order.status
                            // This must come before updateOrderStatus: updateOrderInfoLayout
                            // writes the pay-type row from payType, and updateOrderStatus then
                            // overwrites that row with getPayTypeString and may hide it.
                            updateOrderInfoLayout()
                            updateOrderStatus(orderStatus)

                            val orderItemList = order.orderItemList
                            if (orderItemList != null && orderItemList.isNotEmpty()) {


                                // Counts list entries, not selectCount; with three items the label
                                // reads 商品（3）.
                                val goodsCount = orderItemList.size
                                for (goods in order.orderItemList!!) {
                                    LogUtils.error(TAG, "order status = $orderStatusDetail")
                                    goods.orderStatusTag = orderStatusDetail
                                }
                                // productType 1 shows the goods header with its count on a card
                                // background. productType 2 hides the header and divider and uses
                                // the transport background. Any other value leaves the list
                                // without a new adapter.
                                if (order.productType == 1){
                                    findViewById<LinearLayout>(R.id.layout_goods_detail).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_goods_info_label).text = "商品（$goodsCount）"
                                    findViewById<LinearLayout>(R.id.layout_goods_detail).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_goods_info_label).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.layout_goods_detail).background = ResourceUtils.getDrawable(R.drawable.bg_shape_cardview_corner)
                                    // A fresh adapter is built on each resume, and
                                    // bindRecyclerView is given the same list the adapter is set
                                    // on.
                                    orderGoodsAdapter = MallOrderDetailGoodListAdapter(order.orderItemList)
                                    findViewById<RecyclerView>(R.id.rv_order_goods).adapter = orderGoodsAdapter
                                    if (orderGoodsAdapter != null) {
                                        orderGoodsAdapter!!.bindRecyclerView(findViewById(R.id.rv_order_goods))
                                    }
                                }else if (order.productType == 2){
                                    findViewById<LinearLayout>(R.id.layout_goods_detail).background = ResourceUtils.getDrawable(R.drawable.bg_shape_transport)
                                    findViewById<TextView>(R.id.tv_goods_info_label).visibility = View.GONE
                                    findViewById<View>(R.id.view_good_info_divider).visibility=View.GONE
                                    orderGoodsAdapter = MallOrderDetailGoodListAdapter(order.orderItemList)
                                    findViewById<RecyclerView>(R.id.rv_order_goods).adapter = orderGoodsAdapter
                                    if (orderGoodsAdapter != null) {
                                        orderGoodsAdapter!!.bindRecyclerView(findViewById(R.id.rv_order_goods))
                                    }

                                    // Only one bottom-spacing decoration is ever added. onResume
                                    // runs repeatedly, and without the count check each resume
                                    // would stack another margin under every row.
                                    val margin = ResourceUtils.getDimen(R.dimen.goods_inner_space_10)
                                    if (findViewById<RecyclerView>(R.id.rv_order_goods).itemDecorationCount == 0) {
                                        findViewById<RecyclerView>(R.id.rv_order_goods).addItemDecoration(object : RecyclerView.ItemDecoration() {
                                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                                super.getItemOffsets(outRect, view, parent, state)
                                                outRect.bottom = margin
                                            }
                                        })
                                    }
                                }

                            }
                        }

                    }
                }))
    }

    /**
     * First draw, from the Intent copy: the help icon opens SobotActivity, the info rows are
     * filled, and the headline comes from the status description before any server data arrives.
     */
    private fun updateLayout() {

        findViewById<ImageView>(R.id.iv_help).setOnClickListener { SobotActivity.start(this) }
        updateOrderInfoLayout()
        val orderStatus = OrderMallOrderStatus.stateOf(orderMallOrder.status)
        initOrderStatus(orderStatus.statusDesc)
    }

    /**
     * Hides all three action buttons and sets the headline; the buttons get their text and
     * listeners only later, in updateOrderStatus.
     */
    private fun initOrderStatus(statusDesc: String?) {
        findViewById<Button>(R.id.btn_release_client).visibility = View.GONE
        findViewById<Button>(R.id.btn_share_client).visibility = View.GONE
        findViewById<Button>(R.id.btn_book_set_reboot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_mall_order_status).text = statusDesc
    }

    /**
     * Central status renderer, called from fetches, the countdown, release and receipt
     * confirmation. It first resets the button bar and transport row to hidden and the pay-type
     * row to visible with getPayTypeString, so every call starts from the same base. Each branch
     * then sets headline, tip and buttons. Statuses without a branch keep only that reset.
     */
    private fun updateOrderStatus(orderStatus: OrderMallOrderStatus) {
        findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.layout_mall_transport).visibility = View.GONE
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).visibility=View.VISIBLE
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).content=orderMallOrder.getPayTypeString()

        when (orderStatus) {
            // Expired and invalid orders share the closed headline and hide both the pay-type row
            // and the buttons.
            OrderMallOrderStatus.PayOvertime
                    , OrderMallOrderStatus.PayOvertime_VIRTURE
                    , OrderMallOrderStatus.INVALID -> {
                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_close)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_close)
            }

            // Cancelled orders look like closed ones but use the cancel tip.
            OrderMallOrderStatus.Cancel
                    , OrderMallOrderStatus.Cancel_VIRTURE ->{
                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_close)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_cancel)
            }

            // Unpaid: a button pair offers release (cancel) and pay, and a countdown over the
            // payment window drives the tip.
            OrderMallOrderStatus.UnPay
                    , OrderMallOrderStatus.UnPay_VIRTURE -> {
                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_notpay)
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                updateLockButton(false
                        , getString(R.string.mall_order_button_release)
                        , getString(R.string.mall_order_button_notpay)
                        , ""
                        , View.OnClickListener { showReleaseDialog() }
                        , View.OnClickListener {
                    // Tracks the tap with the order id. The payment screen opens only for a
                    // positive orderPrice, so on a zero-price order the tap does nothing beyond
                    // tracking.
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_Pay",map)

                    if (orderMallOrder.orderPrice > 0) {
                        MallSelectPayTypeActivity.start(this, orderMallOrder, false, true)
                    }
                }
                        , null)

                // The virtual unpaid variant also hides the transport fee and paid-amount rows.
                if (orderStatus == OrderMallOrderStatus.UnPay_VIRTURE) {
                    findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_transport_fee).visibility = View.GONE
                    findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_price).visibility = View.GONE
                }

                val systemCurrentTimeMillis = System.currentTimeMillis()
                // normalOrderOvertime is multiplied by 60 here, and remainTime comes out in
                // seconds: window seconds times 1000, plus creation millis, minus now, divided by
                // 1000. Example: a value of 30 gives 1800; for an order created 600 s ago that is
                // (1,800,000 − 600,000) / 1000 = 1200 seconds left. Without createTime, remainTime
                // stays 0.
                val normalOrderOverTime = orderMallOrder.normalOrderOvertime * 60
                var remainTime = 0L
                if (orderMallOrder.createTime != null) {
                    remainTime = (normalOrderOverTime * 1000L + DateUtils.toMillis(orderMallOrder.createTime!!) - systemCurrentTimeMillis) / 1000
                }
                LogUtils.error(TAG, "system time is = $systemCurrentTimeMillis total remain time = $normalOrderOverTime remainTime = $remainTime")
                // Out-of-range values skip the countdown. A negative remaining time redraws as
                // PayOvertime and returns. Exactly 0, or more than the whole window (a creation
                // time after now), shows the long-unpaid tip instead. Example: 1200 against an
                // 1800 window falls through to the countdown.
                if (remainTime < 1 || normalOrderOverTime < remainTime) {
                    if (remainTime < 0) {
                        // The recursive call ends there, because the PayOvertime branch starts no
                        // timer. The return keeps the tip below from overwriting it.
                        updateOrderStatus(OrderMallOrderStatus.PayOvertime)
                        return
                    }

                    findViewById<TextView>(R.id.mall_order_detail_status_tip).setText(ResourceUtils.getString(R.string.mall_order_tip_notpay_long_time))

                } else {

                    // Any previous timer is disposed first, so repeated calls never run two
                    // countdowns writing to the same tip.
                    if (timeSubscription != null) {
                        timeSubscription!!.dispose()
                    }
                    timeSubscription = TimerUtils.countdown(remainTime).subscribeWith(object : SimpleSubscriber<Long>() {
                        override fun onNext(aLong: Long) {

                            // aLong is the tick value emitted by TimerUtils.countdown, and
                            // leftTime is what the tip shows. Example: remainTime 1200 at tick 5
                            // gives 1195.
                            val leftTime = remainTime - aLong

                            // At zero the countdown hands over to a short polling phase instead of
                            // declaring overtime at once. That way a status change the server
                            // already holds, meaning any non-unpaid status, is shown instead of
                            // overtime.
                            if (leftTime == 0L) {
                                if (timeSubscription != null) {
                                    timeSubscription!!.dispose()
                                }

                                // Polling reuses timeSubscription, so disposing it from
                                // updateOrderInfo or releaseOrder stops this phase too. Tick value
                                // 4 ends polling and redraws as PayOvertime; any other tick
                                // refetches via updateOrderInfo.
                                timeSubscription = TimerUtils.pollingTimer(4).subscribeWith(object : SimpleSubscriber<Long>() {
                                    override fun onNext(aLong: Long) {

                                        if (4 - aLong == 0L) {
                                            if (timeSubscription != null) {
                                                timeSubscription!!.dispose()
                                            }

                                            updateOrderStatus(OrderMallOrderStatus.PayOvertime)
                                        } else {
                                            updateOrderInfo(orderMallOrder.id)
                                        }
                                    }
                                })

                                // The polling timer is also handed to the activity's disposables,
                                // alongside the countdown registered below.
                                addDisposable(timeSubscription!!)

                            } else {

                                // The text is set first and then highlighted:
                                // StringUtils.highlight receives the same formatted string, the
                                // formatted time as the part to color, and the target view.
                                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_notpay, DateUtils.format(leftTime))
                                //高亮显示
                                StringUtils.highlight(getString(R.string.mall_order_tip_notpay, DateUtils.format(leftTime))
                                        , "#666666"
                                        , 2
                                        , DateUtils.format(leftTime)
                                        , "#5B6CD4"
                                        , false
                                        , findViewById(R.id.mall_order_detail_status_tip))
                            }
                        }
                    })

                    // Registers the countdown. timeSubscription may later be reassigned to the
                    // polling timer, which registers itself separately.
                    addDisposable(timeSubscription!!)
                }
            }

            // Unused: when a refund order exists, the pair offers the after-sale list and a new
            // refund application; otherwise a single button applies for a refund. The transport
            // fee row is hidden either way.
            OrderMallOrderStatus.UnUsed -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_unuse)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_unuse)
                // existRefundOrder is nullable; only an explicit true counts, and null behaves
                // like false.
                if (orderMallOrder.existRefundOrder != null && orderMallOrder.existRefundOrder == true) {
                    findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                    updateLockButton(false,
                            getString(R.string.mall_order_button_refunded),
                            getString(R.string.mall_order_button_unuse),
                            "",
                            View.OnClickListener {
                                val map = HashMap<String, String>()
                                map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                                EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)
                                MallRejectedListActivity.start(this@MallOrderDetailActivity,orderMallOrder.id)
                            },
                            View.OnClickListener {
                                //打点
                                val map = HashMap<String, String>()
                                map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                                EventTracker.onEventWithMap(this,"MALL_OrderDetail_Refund",map)

                                // Passes the UnUsed status code along with the order id.
                                MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.UnUsed.status)
                            },
                            null)
                }else{
                    updateLockButton(true
                            , ""
                            , ""
                            , getString(R.string.mall_order_button_unuse)
                            , null
                            , null
                            , View.OnClickListener {
                        //打点
                        val map = HashMap<String, String>()
                        map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                        EventTracker.onEventWithMap(this,"MALL_OrderDetail_Refund",map)

                        MallRejectedApplyActivity.start(this, orderMallOrder.id, OrderMallOrderStatus.UnUsed.status)
                    })
                }

                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_transport_fee).visibility = View.GONE
            }

            // Not yet shipped: the single button only tracks the tap and shows a dialog pointing
            // to online customer service; no refund flow starts here.
            OrderMallOrderStatus.UnDelivered -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_undelivered)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_undelivered)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_unuse)
                        , null
                        , null
                        , View.OnClickListener {

                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_Refund",map)

                    showSingleBtnDialog("",
                            "如果您有退款或售后需求，请联系在线客服。",
                            getString(R.string.dialog_known_btn),
                            null)
                })
            }
            // Awaiting receipt: the pair shows a service dialog and a confirmation dialog whose OK
            // calls confirmReceived. The transport row is then filled from deliverySn.
            OrderMallOrderStatus.UnReceived -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_unreceived)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_unreceived)
                updateLockButton(false
                        , getString(R.string.mall_order_button_unuse)
                        , getString(R.string.mall_order_button_order_unreceived)
                        , ""
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_Refund",map)

                    showSingleBtnDialog("",
                            "如果您有退款或售后需求，请联系在线客服。",
                            getString(R.string.dialog_known_btn),
                            null)
                }
                        , View.OnClickListener {

                    // Receipt confirmation takes two steps: confirmReceived runs only from the
                    // dialog's positive button, and the final true lets the back key and outside
                    // touches dismiss the dialog.
                    showCommonDialog("确认收到货了吗？",
                            "为了保证您的售后权益，请收到商品检查无误后再确认收货",
                            getString(R.string.cancel),
                            null,
                            getString(R.string.dialog_ok_btn),
                            View.OnClickListener { confirmReceived() },
                            true
                            )
                }
                        , null)


                updateTransportLayout()
            }
            // The refund-success branches set the closed headline and a single after-sale button.
            // These two only track the tap, while the virtual variants further down also open
            // MallRejectedListActivity.
            OrderMallOrderStatus.Refunded_ALI -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_close)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_ali_success)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)
                })
            }
            OrderMallOrderStatus.Refunded_WECHART -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_close)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_wechat_success)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)
                })
            }
            // The refund-failure branches pick the failed headline and a tip matching the payment
            // channel, and give the single button an after-sale tracking click.
            OrderMallOrderStatus.RefundedFail_WECHART -> {
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_refunded_failed)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_failed_wechat)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        ,
                        View.OnClickListener {
                            val map = HashMap<String, String>()
                            map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                            EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)
                        })
            }
            OrderMallOrderStatus.RefundedFail_ALI -> {
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_refunded_failed)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_failed_ali)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)
                })
            }

            OrderMallOrderStatus.Refunded_WECHART_VIRTURE -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_close)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_wechat_success)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)

                    MallRejectedListActivity.start(this,orderMallOrder.id)
                })
                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_transport_fee).visibility = View.GONE
            }
            OrderMallOrderStatus.Refunded_ALI_VIRTURE -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_close)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_ali_success)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)

                    MallRejectedListActivity.start(this,orderMallOrder.id)
                })
                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_transport_fee).visibility = View.GONE
            }

            OrderMallOrderStatus.RefundedFail_Virtual_WECHART -> {
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_refunded_failed)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_failed_wechat)

                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)

                    MallRejectedListActivity.start(this,orderMallOrder.id)
                })
            }
            OrderMallOrderStatus.RefundedFail_Virtual_ALI -> {
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_refunded_failed)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_refunded_failed_ali)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_refunded)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)

                    MallRejectedListActivity.start(this,orderMallOrder.id)
                })
            }

            // Used: the button bar stays hidden unless a refund order exists, in which case a
            // single after-sale button opens MallRejectedListActivity.
            OrderMallOrderStatus.Used -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_used)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_used)

                if (orderMallOrder.existRefundOrder != null && orderMallOrder.existRefundOrder == true) {
                    findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                    updateLockButton(true
                            , ""
                            , ""
                            , getString(R.string.mall_order_button_refunded)
                            , null
                            , null
                            , View.OnClickListener {
                        //打点
                        val map = HashMap<String, String>()
                        map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                        EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSaleDet",map)

                        MallRejectedListActivity.start(this,orderMallOrder.id)
                    })
                }

                findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_transport_fee).visibility = View.GONE
            }
            // Completed: the single after-sale button tracks the tap and then requests CALL_PHONE
            // to dial a fixed number; the transport row is also filled.
            OrderMallOrderStatus.Completed -> {
                findViewById<RelativeLayout>(R.id.layout_order_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_status).text = getString(R.string.mall_order_status_complete)
                findViewById<TextView>(R.id.mall_order_detail_status_tip).text = getString(R.string.mall_order_tip_complete)
                updateLockButton(true
                        , ""
                        , ""
                        , getString(R.string.mall_order_button_complete)
                        , null
                        , null
                        , View.OnClickListener {
                    //打点
                    val map = HashMap<String, String>()
                    map.put("MALL_Key_OrderID", orderMallOrder.id.toString())
                    EventTracker.onEventWithMap(this,"MALL_OrderDetail_AfterSale",map)

                    //直接联系客服
                    requestCallPermission("4000000000")
                })

                updateTransportLayout()
            }
        }
    }

    /**
     * Confirms receipt on the server. On a non-null result it broadcasts the refresh event and
     * redraws as Completed from the local copy, without refetching. Errors are swallowed, which
     * leaves the screen in the unreceived state.
     */
    private fun confirmReceived() {
        addDisposable(UserApi.confirmMallOrderReceived(orderMallOrder.id)
                .compose(RxTransformers.bindLifecycle(this))
                .subscribeWith(object : ApiObserver<Int>(true) {
                    override fun onError(e: Throwable) {}
                    override fun onSuccess(integer: Int?) {
                        if (null != integer) {
                            EventBus.getDefault().post(MsgMallOrderRefreshEvent(orderMallOrder.id));
                            updateOrderStatus(OrderMallOrderStatus.Completed)
                        }
                    }
                }))
    }

    private fun getOrderDetail() {
        addDisposable(UserApi.getMallOrderDetail(orderMallOrder.id)
                .subscribeWith(object : ApiObserver<OrderMallOrder>(false) {
                    override fun onSuccess(order: OrderMallOrder?) {
                        if (null != order) {
                            if (orderMallOrder.status != order.status) {
                                EventBus.getDefault().post(MsgMallOrderRefreshEvent(orderMallOrder.id))
                            }
                            orderMallOrder = order
                            val orderStatus = order.orderStatus
                            updateOrderStatus(orderStatus)

                            val orderItemList = orderMallOrder.orderItemList
                            if (orderItemList != null && orderItemList.isNotEmpty()) {
                                for (goods in orderMallOrder.orderItemList!!) {
                                    goods.orderStatusTag = orderStatus.status
                                }
                                if (orderGoodsAdapter != null) {
                                    orderGoodsAdapter!!.setData(orderMallOrder.orderItemList)
                                }
                            }
                        }
                    }
                }))
    }

    private fun hadRefundVirtualCode(): Boolean {
        val orderItemList = orderMallOrder.orderItemList
        if (orderItemList != null && orderItemList.isNotEmpty()) {
            for (goods in orderMallOrder.orderItemList!!) {
                if (!goods.tickets.isNullOrEmpty()) {
                    for (code in goods.tickets) {
                        if (code.status == 1) {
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
     * Switches between the two button layouts. With isShowOneButton true, only btn_book_set_reboot
     * is shown, with bookSetRebootTxt and its listener. Otherwise the release/share pair is shown,
     * and the book-set text and click are ignored. A null listener clears any earlier click
     * handler on that button.
     */
    private fun updateLockButton(isShowOneButton: Boolean
                                 , releaseClientTxt: String?
                                 , shareClientTxt: String?
                                 , bookSetRebootTxt: String?
                                 , releaseClientClick: View.OnClickListener?
                                 , shareClientClick: View.OnClickListener?
                                 , bookSetRebootClick: View.OnClickListener?) {
        if (isShowOneButton) {
            findViewById<Button>(R.id.btn_release_client).visibility = View.GONE
            findViewById<Button>(R.id.btn_share_client).visibility = View.GONE
            findViewById<Button>(R.id.btn_book_set_reboot).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_book_set_reboot).text = bookSetRebootTxt
            findViewById<Button>(R.id.btn_book_set_reboot).setOnClickListener(bookSetRebootClick)
        } else {
            findViewById<Button>(R.id.btn_release_client).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_share_client).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_book_set_reboot).visibility = View.GONE

            findViewById<Button>(R.id.btn_release_client).text = releaseClientTxt
            findViewById<Button>(R.id.btn_share_client).text = shareClientTxt
            findViewById<Button>(R.id.btn_release_client).setOnClickListener(releaseClientClick)
            findViewById<Button>(R.id.btn_share_client).setOnClickListener(shareClientClick)
        }
    }

    /**
     * Cancel confirmation: the negative button, labelled confirm, tracks the tap and calls
     * releaseOrder; the positive button, labelled to think again, gets no listener.
     */
    private fun showReleaseDialog() {

        CommonDialogBuilder().setTitle("")
                .setContent(getString(R.string.mall_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener {
                    EventTracker.onEvent(this@MallOrderDetailActivity,"MALL_OrderDetail_CancleOrder")
                    releaseOrder()
                })
                .setPositiveButton(getString(R.string.mall_order_release_think), null)
                .show(supportFragmentManager)
    }

    /**
     * Builds and shows a two-button dialog. The cancelable flags are set on the builder right
     * after show, and one flag governs both back-key and outside-touch dismissal.
     */
    private fun showCommonDialog(
        title: String?,
        content: String?,
        negativeButtonTxt: String?,
        negativeOnClick: View.OnClickListener? = null,
        positiveOnClickTxt: String?,
        positiveOnClick: View.OnClickListener? = null,
        isBacKeykDismiss: Boolean = true) {

        val dialog = CommonDialogBuilder()
        dialog.setTitle(title)
            .setContent(content)
            .setNegativeButton(negativeButtonTxt, negativeOnClick)
            .setPositiveButton(positiveOnClickTxt, positiveOnClick)
            .show(supportFragmentManager)
        dialog.setCancelable(isBacKeykDismiss)
        dialog.setCanceledOnTouchOutside(isBacKeykDismiss)
    }

    /**
     * One-button information dialog; with the default null listener the button has no handler
     * here.
     */
    private fun showSingleBtnDialog(
            title: String?,
            content: String?,
            positiveButtonTxt: String?,
            positiveOnClick: View.OnClickListener? = null) {

        SingleButtonDialog().setTitle(title)
                .setContent(content)
                .setButton(positiveButtonTxt, positiveOnClick)
                .show(supportFragmentManager)
    }

    /**
     * Cancels the order on the server. On a non-null result it broadcasts the refresh event and
     * stops the countdown so a later tick cannot redraw the unpaid state. It then renders Cancel
     * for productType 1 and Cancel_VIRTURE for any other value.
     */
    private fun releaseOrder() {

        addDisposable(UserApi.cancelMallOrder(orderMallOrder.id)
                .compose(RxTransformers.bindLifecycle(this))
                .subscribeWith(object : ApiObserver<Int>(true) {
                    override fun onError(e: Throwable) {
                    }

                    override fun onSuccess(integer: Int?) {
                        if (null != integer) {

                            EventBus.getDefault().post(MsgMallOrderRefreshEvent(orderMallOrder.id))
                            if (timeSubscription != null) {
                                timeSubscription!!.dispose()
                            }
                            //判断是实体还是虚拟
                            if (orderMallOrder.productType == 1){
                                updateOrderStatus(OrderMallOrderStatus.Cancel)
                            }else{
                                updateOrderStatus(OrderMallOrderStatus.Cancel_VIRTURE)
                            }

                        }
                    }
                }))
    }

    private fun startAutoRefreshPayResult() {
        stopAutoRefreshPayResult()

        timerSubscriber = Flowable.interval(5, TimeUnit.SECONDS).subscribeWith(object : SimpleSubscriber<Long>() {
            override fun onNext(aLong: Long) {

                getOrderDetail()
            }
        })

        addDisposable(timerSubscriber as SimpleSubscriber<*>)

    }

    /**
     * Fills the static info rows from orderMallOrder: the address block (hidden for productType
     * 2), prices, order number with copy, creation time, remark and pay type. It also hides the
     * transport row and installs a layout manager on the goods list.
     */
    private fun updateOrderInfoLayout() {

        if (orderMallOrder.productType == 2){
            findViewById<RelativeLayout>(R.id.layout_mall_user_address).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.layout_mall_user_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_mall_order_detail_address).text = orderMallOrder.address
            // Name and phone are joined directly, with no separator.
            findViewById<TextView>(R.id.tv_mall_order_name).text = orderMallOrder.userName + orderMallOrder.userPhone
            // An empty or null userTag hides the tag view instead of showing a blank label.
            if (TextUtils.isEmpty(orderMallOrder.userTag)) {
                findViewById<TextView>(R.id.tv_mall_order_address_tag).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_mall_order_address_tag).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_order_address_tag).text = orderMallOrder.userTag
            }
        }
        findViewById<RelativeLayout>(R.id.layout_mall_transport).visibility = View.GONE


        // Vertical scrolling is turned off, so the goods list never scrolls by itself.
        findViewById<RecyclerView>(R.id.rv_order_goods).layoutManager = object : LinearLayoutManager(this@MallOrderDetailActivity, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }


        val goodList = orderMallOrder.orderItemList
        if (goodList != null && goodList.isNotEmpty()) {

            var goodsCount = 0
            for (goods in orderMallOrder.orderItemList!!) {
                goodsCount += goods.selectCount
            }

        }

        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_goods_price_all).content = getString(R.string.meal_order_price, PriceFormatter.format(orderMallOrder.goodsTotalPrice))
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_transport_fee).content = getString(R.string.meal_order_price, orderMallOrder.transportPriceString)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_coupon).content = ResourceUtils.formatString(R.string.format_online_use_coupne_amount, orderMallOrder.couponPrice.toString())

        // Points are appended to both totals when orderUserScore is positive. Example: with a
        // formatted price P and 300 points, both rows read P+300积分; zero or negative points leave
        // them unchanged.
        var orderPrice = PriceFormatter.format(orderMallOrder.orderPrice)
        var realAmount = PriceFormatter.format(orderMallOrder.realPayPrice)
        val orderUserScore = orderMallOrder.orderUserScore
        if (orderUserScore > 0) {
            orderPrice = orderPrice + "+" + orderUserScore.toString() + "积分"
            realAmount = realAmount + "+" + orderUserScore.toString() + "积分"
        }

        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_order_price).content = getString(R.string.meal_order_price, orderPrice)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_price).content = getString(R.string.meal_order_price, realAmount)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_id).content = orderMallOrder.groupOrderSn

        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_id).setCopyShow(true)
        // Reads the row's content at click time: null or empty shows a no-number toast, otherwise
        // it shows a success toast and copies the number.
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_id).copyClickListener = View.OnClickListener {
            if (findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_id).content == null
                    || findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_id).content.isEmpty()) {
                ToastUtils.show("无订单号")
            } else {
                ToastUtils.show("复制成功")
                copyActivityCode(findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_id).content)
            }
        }
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_create_time).content = orderMallOrder.createTime
        // The remark shows on at most two lines and is cut by StringUtils.ellipsize with 16; a
        // null or empty note shows 无.
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_remark).setContentTextMaxLine(2)

        if (orderMallOrder.note != null && !orderMallOrder.note!!.isEmpty()) {
            findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_remark).content = StringUtils.ellipsize(orderMallOrder.note!!, 16)
        } else {
            findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_remark).content = "无"
        }

        //计算支付方式 0.未支付，1、3.支付宝支付，2、4.微信支付

        when (orderMallOrder.payType) {
            // Mapping: 0 is unpaid, 1 or 3 gets one label, 2 or 4 the other, and any other payType
            // leaves the row unchanged. updateOrderStatus later overwrites this row with
            // getPayTypeString.
            0 -> findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).content = getString(R.string.meal_pay_type_notpay)
            3, 1 -> findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).content = getString(R.string.meal_pay_type_alipay)
            2, 4 -> findViewById<AutoPaddingHeightLayout>(R.id.layout_order_mall_pay_type).content = getString(R.string.meal_pay_type_wechat)

        }

    }

    //复制
    private fun copyActivityCode(content: String) {
        //获取剪贴板管理器：
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText(null, content)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
    }

    /**
     * Used by the polling phase after the countdown; a null id does nothing. The fetched order is
     * applied only once it has left both unpaid statuses: then the timer is disposed and the new
     * status rendered. While the order is still unpaid, the response is ignored and polling goes
     * on.
     */
    private fun updateOrderInfo(orderNo: Int?) {
        if (orderNo == null) {
            return
        }

        addDisposable(UserApi.getMallOrderDetail(orderNo)
                .subscribeWith(object : ApiObserver<OrderMallOrder>(true) {
                    override fun onError(e: Throwable) {}
                    override fun onSuccess(order: OrderMallOrder?) {
                        if (order != null && (order.orderStatus != OrderMallOrderStatus.UnPay && order.orderStatus != OrderMallOrderStatus.UnPay_VIRTURE)) {
                            if (timeSubscription != null) {
                                timeSubscription!!.dispose()
                            }
                            orderMallOrder = order
                            updateOrderStatus(order.orderStatus)
                        }
                    }
                }))
    }

    /**
     * Shows the go-to-settings dialog only if CALL_PHONE is still not granted; its settings button
     * opens the app settings through TimerUtils.
     */
    private fun onRequestPermissionFailed() {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            val content = getString(R.string.dialog_content_call_permission)

            showCommonDialog("",content,getString(R.string.cancel),null,getString(R.string.dialog_setting_btn),View.OnClickListener {
                TimerUtils.openAppSettings(this)
            })
        }
    }

    /**
     * Dials only a non-empty number; otherwise shows a no-number toast.
     */
    private fun onRequestPermissionSuccess(phone: String?) {
        if (phone != null && !TextUtils.isEmpty(phone)) {
            TimerUtils.dial(this, phone)
        } else {
            ToastUtils.show("没有联系电话")
        }
    }

    private fun stopAutoRefreshPayResult() {
        if (timerSubscriber != null) {
            timerSubscriber!!.dispose()
        }
    }

    /**
     * RxPermissions emits true when the permission is granted; a false result and a stream error
     * both go to onRequestPermissionFailed.
     */
    private fun requestCallPermission(phone: String) {
        addDisposable(rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe({ b ->
                    if (b) {
                        onRequestPermissionSuccess(phone)
                    } else {
                        onRequestPermissionFailed()
                    }
                }) { e -> onRequestPermissionFailed() })

    }

    /**
     * Runs only when deliverySn is present; otherwise the transport row stays hidden from
     * updateOrderStatus's reset. The arrow and the whole row both open MallTransportActivity, but
     * only the row tap is tracked. Once the transport request finishes, either way, the row is
     * made visible.
     */
    private fun updateTransportLayout() {

        if (orderMallOrder.deliverySn != null) {
            findViewById<ImageView>(R.id.iv_mall_order_transport_arrow).setOnClickListener(View.OnClickListener {
                MallTransportActivity.start(this@MallOrderDetailActivity, orderMallOrder.deliverySn!!)
            })
            findViewById<RelativeLayout>(R.id.layout_mall_transport).setOnClickListener(View.OnClickListener {
                //打点
                EventTracker.onEvent(this@MallOrderDetailActivity,"MALL_OrderDetail_Express")

                MallTransportActivity.start(this@MallOrderDetailActivity, orderMallOrder.deliverySn!!)
            })
            addDisposable(UserApi.getTransportInfo(orderMallOrder.deliverySn!!)
                    .subscribeWith(object : ApiObserver<MallTransport>(false) {
                        // On failure the row is still shown, with a failure status and a prompt to
                        // open the details.
                        override fun onError(throwable: Throwable) {
                            findViewById<RelativeLayout>(R.id.layout_mall_transport).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "获取状态失败"
                            findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).setText("点击查看快递详情")
                        }

                        override fun onSuccess(transport: MallTransport?) {
                            findViewById<RelativeLayout>(R.id.layout_mall_transport).visibility = View.VISIBLE

                            var tipInfo = "点击查看快递详情"
                            // A null body shows the no-trace status, and the tipInfo steps below
                            // are skipped.
                            if (transport == null) {
                              findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "暂无轨迹信息"
                              findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).setText("点击查看快递详情")
                            } else {
                                //"0":已发货,"1":已揽收,"2":运输中,"3":已签收,"4":物流异常, 其他:暂无轨迹信息
                                when (transport.state) {
                                    "0" -> {
                                    // States 0 and 4 replace the default tip with fixed text;
                                    // states 1 to 3 and unknown values keep the default prompt
                                    // unless traces override it.
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status).setImageResource(R.drawable.icon_transport_error)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "已发货"
                                    tipInfo = "您的订单已进入仓库，包裹正在等待揽收。"

                                }
                                    "1" -> {
                                        findViewById<ImageView>(R.id.iv_mall_order_transport_status).setImageResource(R.drawable.ic_transport_send)
                                        findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "已揽收"
                                    }
                                    "2" -> {
                                        findViewById<ImageView>(R.id.iv_mall_order_transport_status).setImageResource(R.drawable.ic_transport_going)
                                        findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "运输中"
                                    }
                                    "3" -> {
                                        findViewById<ImageView>(R.id.iv_mall_order_transport_status).setImageResource(R.drawable.ic_transport_get)
                                        findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "已签收"
                                    }
                                    "4" -> {
                                        findViewById<ImageView>(R.id.iv_mall_order_transport_status).setImageResource(R.drawable.icon_transport_error)
                                        findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "物流异常"
                                        tipInfo = "快件出现异常，请联系客服或快递公司协助处理。"

                                    }
                                        else ->{
                                            findViewById<ImageView>(R.id.iv_mall_order_transport_status).setImageResource(R.drawable.icon_transport_error)
                                            findViewById<TextView>(R.id.tv_mall_order_transport_status).text = "暂无轨迹信息"
                                        }
                                }

                                // The last trace entry wins over any state tip: its location in
                                // brackets, followed by acceptStation. Example: with three traces,
                                // index 2 is used.
                                if (transport.traces != null && transport.traces!!.isNotEmpty()) {
                                    tipInfo = "[" + transport.traces!!.get(transport.traces!!.size - 1).location+"]"+transport.traces!!.get(transport.traces!!.size - 1).acceptStation
                                }
                                findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).text = tipInfo
                                // Handles links detected in the tip text: phone numbers go through
                                // the CALL_PHONE flow, while web and mail links are only logged.
                                findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).setOnLinkClickListener(object : QMUILinkTextView.OnLinkClickListener {

                                    override fun onWebUrlLinkClick(url: String) {
                                        LogUtils.error(TAG, "识别到网页链接是：" + url)
                                    }

                                    override fun onMailLinkClick(mailAddress: String) {
                                        LogUtils.error(TAG, "识别到邮件地址是：" + mailAddress)
                                    }

                                    override fun onTelLinkClick(phoneNumber: String) {
                                        LogUtils.error(TAG, "识别到电话号码是：" + phoneNumber)
                                        requestCallPermission(phoneNumber)
                                    }
                                })
                            }
                        }
                    }))
        }
    }
}
