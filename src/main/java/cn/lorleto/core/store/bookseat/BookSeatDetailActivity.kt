/*
 * Shows the detail screen for a held-seat booking passed in through the launch intent, then keeps
 * it current from the order service. initView reads the HoldSeatResult, fills the static fields in
 * setupViews, and asks for banner ads. The current order status picks which status texts,
 * unlock-code area and button set are shown. While the order is still Processing, a countdown
 * polls the order until its status changes or the countdown ends, and then shows the failed state.
 * Rebooking, releasing, sharing and calling support each start an API call or another screen, and
 * every subscription is handed to addDisposable.
 */
package cn.lorleto.core.store.bookseat

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.common.widget.CommonDialogBuilder2 as CommonConfirmDialog
import cn.lorleto.core.common.widget.CommonDialogBuilder2 as CommonInfoDialog
import cn.lorleto.core.data.BannerShow
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.HoldSeatOrder
import cn.lorleto.core.data.HoldSeatOrderStatus
import cn.lorleto.core.data.HoldSeatParameter
import cn.lorleto.core.data.HoldSeatResult
import cn.lorleto.core.data.OrderGift
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.CountdownObserver as SimpleObserver
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ShareUtil
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.mall.BannerImageAdapter as MallBannerAdapter
import cn.lorleto.core.manager.UserManager2
import app.analytics.AnalyticsReporter
import cn.lorleto.core.manager.permission.PermissionChecker
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.store.bookseat.adapter.SeatClientAdapter
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.online.OnlineOrderDetailActivity
import cn.lorleto.core.trade.order.online.OrderReleasedEvent
import androidx.cardview.widget.CardView
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import com.app.uicomponent.linearlayout.AutoVerticalHeightLayout
import com.app.uicomponent.util.ResUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.media.UMImage
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_online_order_detail.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap

/**
 * 预定座位详情页
 */
class BookSeatDetailActivity : BaseActivity() {

    /**
     * Set once in initView from the intent extra and read by almost every method afterwards, so
     * nothing may touch it before initView has assigned it.
     */
    private lateinit var holdSeatResult: HoldSeatResult

    /**
     * The polling countdown started by showUnlockCode; refreshOrder and the countdown itself
     * dispose it once the order leaves Processing or the countdown ends.
     */
    private var timeSubscription: Disposable? = null

    private lateinit var rxPermissions: RxPermissions

    /**
     * Holds the banners currently shown, in the same order as the image URLs given to the adapter,
     * so a click position from the banner can index straight into this list.
     */
    private var bannerList: MutableList<BannerShow> = mutableListOf()

    /**
     * Mini program id passed to the share call; initView fills it from the user config or a fixed
     * fallback.
     */
    private var wxProgrameId = ""

    /**
     * Entry point for other screens; KEY_HOLD_ORDER is the extra key shared by start and initView.
     */
    companion object Launcher {

        private const val KEY_HOLD_ORDER = "HOLD_ORDER"
        private const val REMAIN_TIME = 600

        private const val TAG = "debug"

        /**
         * Returns without doing anything when either argument is null, so callers never get an
         * error for a missing context or result.
         */
        fun start(context: Context?, result: HoldSeatResult?) {
            if (null == context || null == result) return
            val intent = Intent(context, BookSeatDetailActivity::class.java)
            // Cast to Parcelable so putExtra picks the Parcelable overload; initView reads it back
            // with getParcelableExtra under the same key.
            intent.putExtra(KEY_HOLD_ORDER, result as Parcelable)
            context.startActivity(intent)
        }
    }

    /**
     * With hasUnlock true, shows the code text and hides the loading image. Otherwise it shows the
     * animated loading image and starts polling the order, because the code is not known while the
     * order is still processing.
     */
    private fun showUnlockCode(hasUnlock: Boolean, unlockCode: String?) {
        if (hasUnlock) {
            online_order_detail_unlock_label.visibility = View.VISIBLE
            online_order_detail_unlock_code_text.visibility = View.VISIBLE
            online_order_detail_unlock_code_image.visibility = View.GONE

            online_order_detail_unlock_code_text.text = unlockCode
        } else {
            online_order_detail_unlock_label.visibility = View.GONE
            online_order_detail_unlock_code_text.visibility = View.GONE
            online_order_detail_unlock_code_image.visibility = View.VISIBLE

            startUnlockLoading()

            // 倒计时结束前轮询订单状态，结束时显示下单失败
            timeSubscription = AppLinkRouter.countdownDuration(11L)
                .subscribeWith(object : SimpleObserver<Long>() {
                    override fun onNext(count: Long) {
                        if (11L - count == 0L) {
                            timeSubscription?.dispose()
                            showOrderFailed(holdSeatResult)
                        } else {
                            refreshOrder(holdSeatResult.orderNo)
                        }
                    }
                })
            // Also registers the countdown with the activity so it is disposed with the other
            // subscriptions, not only by the two explicit dispose calls.
            BookSeatDetailActivity@ addDisposable(timeSubscription!!)
        }
    }

    /**
     * Offered when the user already has a seat order at a store that allows reordering. The first
     * button opens the existing order's detail, and the second starts a new booking at the given
     * store.
     */
    private fun showBookingDialog(
        storeName: String?,
        remainNum: Int,
        store: Store,
        order: HoldSeatOrder
    ) {
        // The dialog text is built from the booking store name and the number of seats still
        // selectable.
        val content = getString(R.string.dialog_content_booking, storeName, remainNum)
        val positiveText = getString(R.string.dialog_booking_btn)
        val negativeClick = View.OnClickListener { OnlineOrderDetailActivity.Launcher.start(this@BookSeatDetailActivity, order) }
        val positive = getString(R.string.dialog_booking_continue_btn)
        showConfirmDialog(
            "",
            content,
            positiveText,
            negativeClick,
            positive,
            View.OnClickListener { BookSeatActivity.Launcher.start(this@BookSeatDetailActivity, store) }
        )
    }

    /**
     * Explains why no new booking is allowed: isLimitOrder picks the order-limit text, and false
     * picks the seat-limit text.
     */
    private fun showLimitDialog(isLimitOrder: Boolean, orders: List<HoldSeatOrder>?) {
        val content = if (isLimitOrder) {
            getString(R.string.dialog_content_booking_limit_order)
        } else {
            getString(R.string.dialog_content_booking_limit_seat)
        }
        val negativeText = getString(R.string.dialog_booking_btn)
        val negativeClick = View.OnClickListener {
            // With exactly one order it opens that order's detail, and with two or more it opens
            // the online page of the order list. An empty list does nothing, and a null list shows
            // a toast saying no order was found.
            if (null != orders) {
                if (orders.size == 1) {
                    OnlineOrderDetailActivity.Launcher.start(this@BookSeatDetailActivity, orders[0])
                } else if (orders.size >= 2) {
                    TradeOrderListActivity.startWithPage(
                        this@BookSeatDetailActivity,
                        TradeOrderListActivity.getOnlinePageId()
                    )
                }
            } else {
                ToastUtils.showShort("未查询到订单信息")
            }
        }
        val positiveText = getString(R.string.dialog_known_btn)
        showConfirmDialog(
            "",
            content,
            negativeText,
            negativeClick,
            positiveText,
            null
        )
    }

    /**
     * Asks the user to confirm a release. Cancel only reports an analytics event, and confirm
     * calls releaseHoldOrder.
     */
    private fun showReleaseDialog() {
        val title = getString(R.string.online_order_release_title)
        val negativeText = getString(R.string.cancel)
        val positiveText = getString(R.string.confirm)
        val dialogFragment = CommonConfirmDialog()
            .setTitle(title)
            .setContent(getString(R.string.online_order_release_content))
            .setNegativeButton(negativeText) { AnalyticsReporter.reportEvent(this@BookSeatDetailActivity, "BOOKING_DETAIL_CANCEL") }
            .setPositiveButton(positiveText) { releaseHoldOrder() }
        dialogFragment.showFragment(supportFragmentManager)
    }

    /**
     * A single-button info dialog; the listener defaults to null, so the button only closes the
     * dialog unless one is given.
     */
    private fun showSimpleDialog(
        title: String,
        content: String,
        negativeText: String,
        listener: View.OnClickListener? = null
    ) {
        val dialogFragment = CommonInfoDialog()
            .setTitle(title)
            .setContent(content)
            .setButton(negativeText, listener)
        dialogFragment.showFragment(supportFragmentManager)
    }

    /**
     * Used when the user already holds an order but the store does not support reordering. It
     * shows the server's tip, a button to open the existing order, and an acknowledge button that
     * only closes the dialog.
     */
    private fun showStoreUnsupportDialog(tip: String, order: HoldSeatOrder) {
        val positiveText = getString(R.string.dialog_booking_btn)
        val negativeClick = View.OnClickListener { OnlineOrderDetailActivity.Launcher.start(this@BookSeatDetailActivity, order) }
        val knownText = getString(R.string.dialog_known_btn)
        showConfirmDialog(
            "",
            tip,
            positiveText,
            negativeClick,
            knownText,
            null
        )
    }

    private fun openSupport() {
        SobotActivity.Launcher.start(this)
    }

    /**
     * Sets the frame-animation background on the unlock image and starts it; the cast assumes
     * bg_loading_unlock is an animation-list drawable.
     */
    private fun startUnlockLoading() {
        online_order_detail_unlock_code_image.setBackgroundResource(R.drawable.bg_loading_unlock)
        val frameAnim = online_order_detail_unlock_code_image.background as AnimationDrawable
        frameAnim.start()
    }

    /**
     * Sets the same background again before stopping it, so the stop acts on the image's current
     * AnimationDrawable, then hides the image.
     */
    private fun stopUnlockLoading() {
        online_order_detail_unlock_code_image.setBackgroundResource(R.drawable.bg_loading_unlock)
        val frameAnim = online_order_detail_unlock_code_image.background as AnimationDrawable
        frameAnim.stop()
        online_order_detail_unlock_code_image.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        // The synthetic view properties used throughout are imported from this same layout, so any
        // id they name must exist in it.
        return R.layout.activity_online_order_detail
    }

    /**
     * Replaces the stored banner list and shows the banner card only when the new list is
     * non-empty, otherwise it hides the card. The click handler reads bannerList at click time, so
     * it always matches the latest list.
     */
    private fun showBanners(list: List<BannerShow>) {
        bannerList.clear()
        if (list.isNotEmpty()) {
            findViewById<CardView>(R.id.layout_banner_card).visibility = View.VISIBLE
            bannerList.addAll(list)
            val adapter = MallBannerAdapter(getBannerImageUrls())
            adapter.setOnBannerListener { _, position ->
                if (bannerList.isNotEmpty()) {
                    val bannerShow = bannerList.get(position)
                    val redirectUrl = bannerShow.redirectUrl
                    val umengPoint = bannerShow.umengPoint
                    // The banner's own analytics point is reported only when present; the fixed
                    // banner event below is reported on every click.
                    if (!TextUtils.isEmpty(umengPoint)) {
                        AnalyticsReporter.reportEvent(this@BookSeatDetailActivity, umengPoint)
                    }
                    val params = HashMap<String, String>()
                    params["SourcePage"] = "banner"
                    params["event_time"] = DateUtil.ServerClockInstance.formatTime(System.currentTimeMillis())
                    AnalyticsReporter.reportEventWithParams(this@BookSeatDetailActivity, "ORDER_Booking_DETAIL_banner", params)

                    // Only banners with clickAction 1 and a non-empty redirect URL open a web
                    // page; other clicks just report analytics.
                    if (!redirectUrl.isNullOrEmpty() && bannerShow.clickAction == 1) {
                        AppLinkRouter.openWebUrl(this@BookSeatDetailActivity, redirectUrl)
                    }
                }
            }
            val banner = findViewById<Banner<String, MallBannerAdapter>>(R.id.banner_card)
            with(banner) {
                setAdapter(adapter)
                setIndicator(CircleIndicator(this@BookSeatDetailActivity))
                setIndicatorGravity(IndicatorConfig.Direction.CENTER)
                // The banner's lifecycle observer was attached in initView, which lets the banner
                // react to the activity's lifecycle after start.
                start()
            }
        } else {
            findViewById<CardView>(R.id.layout_banner_card).visibility = View.GONE
        }
    }

    /**
     * Produces one image URL per stored banner in the same order, which keeps adapter positions
     * aligned with bannerList indices.
     */
    private fun getBannerImageUrls(): List<String> {
        val imageUrls: MutableList<String> = mutableListOf()
        imageUrls.clear()
        for (bannerShow in bannerList) {
            imageUrls.add(bannerShow.bannerImageUrl)
        }

        return imageUrls
    }


    /**
     * Turns each client number into a Client for the seat list, using the number in three of the
     * constructor arguments and fixed values elsewhere. A null list gives an empty result.
     */
    private fun buildClients(clientNos: ArrayList<String>?): List<Client> {
        val clients: MutableList<Client> = mutableListOf()
        if (clientNos != null) {
            for (clientNo in clientNos) {
                clients.add(
                    Client(
                        "",
                        "",
                        1,
                        clientNo,
                        0,
                        "",
                        clientNo,
                        clientNo,
                        2
                    )
                )
            }
        }
        return clients
    }

    /**
     * Puts the code on the system clipboard as plain text with no label.
     */
    private fun copyToClipboard(code: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, code))
    }

    /**
     * Decides what a rebook does by asking the server for hold parameters for the store's
     * commonCode. The checks run in this order: bad behaviour shows a tip, then the order limit,
     * then the seat-count limit, then an existing order, and only otherwise the booking screen
     * opens.
     */
    private fun loadHoldParameter(store: Store) {
        // The dialog transformer shows a progress dialog while the request runs.
        val subscription = UserApi.getHoldParameter(store.commonCode).compose(
            DialogTransformers.createDialogTransformer(this)
        ).subscribeWith(object : ApiObserver<HoldSeatParameter>(false) {
            override fun onSuccess(parameter: HoldSeatParameter?) {
                if (parameter == null) {
                    // A null response gets the same retry toast as a network failure.
                    ToastUtils.showShort("未查询到已订座信息，请重试")
                } else {
                    if (parameter.checkBadBehavior()) {
                        showSimpleDialog(
                            "",
                            parameter.getUserBehaviorTip(),
                            getString(R.string.dialog_known_btn)
                        )
                    } else {
                        val seatingOrder = parameter.seatingOrder
                        val limitOrder = parameter.isLimitOrder()
                        if (limitOrder) {
                            showLimitDialog(true, seatingOrder)
                        } else if (parameter.isLimitNum()) {
                            showLimitDialog(false, seatingOrder)
                        } else if (parameter.isHadOrder()) {
                            // An existing order with an empty order list falls through without any
                            // dialog or navigation; otherwise only the first order is offered.
                            if (!seatingOrder.isNullOrEmpty() && seatingOrder.isNotEmpty()) {
                                val storeSupport = parameter.getStoreSupportReorder()
                                if (storeSupport) {
                                    showBookingDialog(
                                        parameter.getBookingStoreName(),
                                        parameter.getCanSelectNum(),
                                        store,
                                        seatingOrder[0]
                                    )
                                } else {
                                    showStoreUnsupportDialog(
                                        parameter.getStoreUnSupportTip(),
                                        seatingOrder[0]
                                    )
                                }
                            }
                        } else {
                            BookSeatActivity.Launcher.start(this@BookSeatDetailActivity, store)
                        }
                    }
                }
            }

            override fun onFailure(e: Throwable) {
                ToastUtils.showShort("未查询到已订座信息，请重试")
            }
        })
        addDisposable(subscription)
    }

    /**
     * 最新订单状态与 status 不同时更新界面状态，否则提示状态未改变
     */
    private fun checkOrderStatusChanged(orderNo: String, status: Int?) {
        val subscription = UserApi.getHoldSeatOrderInfo(orderNo).subscribeWith(object : ApiObserver<HoldSeatOrder>(false) {
            override fun onSuccess(order: HoldSeatOrder?) {
                if (order != null) {
                    if (order.orderStatus != HoldSeatOrderStatus.stateOf(status)) {
                        showOrderStatus(order)
                    } else {
                        ToastUtils.showShort("订单状态未改变")
                    }
                } else {
                    ToastUtils.showShort("订单状态未改变")
                }
            }

            override fun onFailure(e: Throwable) {
                ToastUtils.showShort("获取订单状态失败")
            }

        })
        addDisposable(subscription)
    }

    /**
     * Hides all two-row buttons and the unlock area before setting the status text, so the caller
     * only turns on what its status needs.
     */
    private fun showStatusDesc(status: Int?) {
        btn_release_client.visibility = View.GONE
        btn_share_client.visibility = View.GONE
        btn_book_set_reboot.visibility = View.GONE
        online_order_detail_unlock_layout.visibility = View.GONE
        tv_order_status.text = HoldSeatOrderStatus.stateOf(status).statusDesc
    }


    //检查权限
    private fun checkCallPermission() {
        val isGrant = PermissionChecker.hasPermission(this, Manifest.permission.CALL_PHONE)
        if (!isGrant) {
            val tip = getString(R.string.dialog_content_call_permission)
            showConfirmDialog(
                "",
                tip,
                getString(R.string.cancel),
                null,
                getString(R.string.dialog_setting_btn),
                View.OnClickListener { AppLinkRouter.openAppSettings(this@BookSeatDetailActivity) },
                true
            )
        }
    }


    /**
     * A null or empty number shows a toast instead of dialing.
     */
    private fun dialPhone(phone: String?) {
        if (phone != null && !TextUtils.isEmpty(phone)) {
            AppLinkRouter.dialPhone(this@BookSeatDetailActivity, phone)
        } else {
            ToastUtils.showShort("没有联系电话")
        }
    }

    /**
     * 客户释放订单
     */
    private fun releaseHoldOrder() {
        val subscription =
            UserApi.releaseHoldSeatOrder(holdSeatResult.orderNo!!).subscribeWith(object : ApiObserver<Boolean>() {
                override fun onSuccess(response: Boolean?) {
                    EventBus.getDefault().post(OrderReleasedEvent(holdSeatResult.commonCode!!))
                    BookSeatDetailActivity@ checkOrderStatusChanged(
                        holdSeatResult.orderNo!!, holdSeatResult.status
                    )
                }
            })
        addDisposable(subscription)
    }

    /**
     * Asks for CALL_PHONE through RxPermissions. A grant dials the number, while a denial or an
     * error goes to checkCallPermission, which offers the settings dialog.
     */
    private fun requestCallPhone(mobile: String?) {
        addDisposable(rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe(
            { aBoolean ->
                if (aBoolean) {
                    dialPhone(mobile)
                } else {
                    checkCallPermission()
                }
            }
        ) { throwable -> checkCallPermission() })
    }

    /**
     * Shared builder for two-button dialogs. The first text and listener go to the negative button
     * and the second pair to the positive button, and a null listener gives a button that only
     * closes.
     */
    private fun showConfirmDialog(
        title: String,
        content: String,
        negativeText: String,
        negativeClick: View.OnClickListener? = null,
        positiveText: String,
        positiveClick: View.OnClickListener? = null,
        isBacKeykDismiss: Boolean = true
    ) {

        val dialogFragment = CommonConfirmDialog()

        dialogFragment.setTitle(title)
            .setContent(content)
            .setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick)
            .showFragment(supportFragmentManager)

        // One flag controls both back-key dismissal and general dismissibility. It is applied
        // after showFragment has been called.
        dialogFragment.setBackKeyDismiss(isBacKeykDismiss)
        // The same flag also sets whether a touch outside the dialog closes it.
        dialogFragment.setOutsideDismiss(isBacKeykDismiss)
    }

    /**
     * Fills every field that comes straight from holdSeatResult, such as store, gift, seats, time,
     * price, order number and creation time. It then branches on status: Processing starts
     * polling, and any other status goes through showOrderStatus.
     */
    private fun setupViews() {
        iv_help.setOnClickListener { openSupport() }
        val storeInfoLayout = findViewById<AutoVerticalHeightLayout>(R.id.layout_store_info)
        storeInfoLayout.setTitle(holdSeatResult.storeName)
        storeInfoLayout.setContent(holdSeatResult.storeAddress)
        // The gift row is hidden for NONE and shows a coupon or points tip otherwise.
        when (holdSeatResult.getOrderGift()) {
            OrderGift.NONE -> findViewById<AutoPaddingHeightLayout>(R.id.layout_present).visibility =
                View.GONE
            OrderGift.COUPON -> {
                findViewById<AutoPaddingHeightLayout>(R.id.layout_present).visibility =
                    View.VISIBLE
                findViewById<AutoPaddingHeightLayout>(R.id.layout_present).setTitle(
                    getString(
                        R.string.order_gift_coupon_tip
                    )
                )
            }
            OrderGift.POINT -> {
                findViewById<AutoPaddingHeightLayout>(R.id.layout_present).visibility =
                    View.VISIBLE
                findViewById<AutoPaddingHeightLayout>(R.id.layout_present).setTitle(
                    getString(
                        R.string.order_gift_point_tip
                    )
                )
            }
        }

        // The seat list is set up only when client numbers exist, so a null list leaves it without
        // adapter or decoration.
        if (holdSeatResult.clientNos != null) {
            rv_book_seat.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            val clients = buildClients(holdSeatResult.clientNos)
            val clientAdapter = SeatClientAdapter(clients)
            rv_book_seat.adapter = clientAdapter

            // 座位之间的间距
            val innerSpace = ResUtil.getDimen(R.dimen.seat_inner_space_3)
            rv_book_seat.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Every item except the first gets a left gap, so three seats get two gaps at
                    // positions 1 and 2 and nothing before the first seat.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.left = innerSpace
                    }
                }
            })
        }

        val layoutOnlineTime = findViewById<AutoPaddingHeightLayout>(R.id.layout_online_time)
        layoutOnlineTime.setTitle(holdSeatResult.orderLeaveDate)

        val totalFee = holdSeatResult.getTotalFee()
        val money = ArithmeticUtils.formatTwoDecimals(totalFee)
        var content = ""
        // A positive total gets the highlighted price text and a click that opens the fee
        // breakdown. Zero or a negative total shows plain pay-money text with no click.
        if (totalFee > 0) {
            content = String.format(ResUtil.getString(R.string.online_order_price_nodesc), money)
            val layoutOrderPrice = findViewById<AutoPaddingHeightLayout>(R.id.layout_order_price)
            val tvPrice = layoutOrderPrice.getTvContent()
            highlightPrice(content, money, tvPrice)
            layoutOrderPrice.setOnClickListener {
                BookSeatExpenseActivity.Launcher.start(
                    this@BookSeatDetailActivity,
                    holdSeatResult.feeDetailBody
                )
            }
        } else {
            content = String.format(ResUtil.getString(R.string.format_pay_money), money)
            val layoutOrderPrice = findViewById<AutoPaddingHeightLayout>(R.id.layout_order_price)
            layoutOrderPrice.setContent(content)
        }

        val layoutOrderId = findViewById<AutoPaddingHeightLayout>(R.id.layout_order_id)
        layoutOrderId.setContent(holdSeatResult.orderNo)
        layoutOrderId.setCopyShow(true)
        // The click reads the order number back from the row at click time, so an empty row shows
        // a toast rather than copying an empty string.
        layoutOrderId.setCopyClickListener {
            val layoutOrderId = this@BookSeatDetailActivity.findViewById<AutoPaddingHeightLayout>(R.id.layout_order_id)
            if (layoutOrderId.getContent().isNullOrEmpty()) {
                ToastUtils.showShort("无订单号")
            } else {
                ToastUtils.showStringRes(R.string.tip_copy_success)
                val layoutOrderId = this@BookSeatDetailActivity.findViewById<AutoPaddingHeightLayout>(R.id.layout_order_id)
                copyToClipboard(layoutOrderId.getContent())
            }
        }

        val layoutCreateTime = findViewById<AutoPaddingHeightLayout>(R.id.layout_createtime)
        layoutCreateTime.setContent(holdSeatResult.beginDate)

        // Resets buttons and unlock area and sets a default status text; the Processing branch
        // then replaces the status text with its own.
        showStatusDesc(holdSeatResult.status)

        // A processing order has no unlock code yet, so this shows only the call-support button
        // and starts the polling countdown through showUnlockCode(false, null).
        if (holdSeatResult.getStatus() == HoldSeatOrderStatus.Processing) {
            tv_order_status.text = getString(R.string.online_order_status_order_processing)
            online_order_detail_status_tip.text = getString(R.string.online_order_tip_order_processing)
            online_order_detail_unlock_layout.visibility = View.VISIBLE
            showTwoButtons(
                true,
                "",
                "",
                getString(R.string.online_order_button_release_failed),
                null,
                null,
                View.OnClickListener {
                    requestCallPhone("4000000000")
                })
            showUnlockCode(false, null)
        } else {
            // Repacks the launch result into a HoldSeatOrder, with null for the third argument, so
            // the same status rendering serves both the launch data and orders refreshed from the
            // server.
            showOrderStatus(
                HoldSeatOrder(
                    holdSeatResult.allFee,
                    holdSeatResult.beginTime,
                    null,
                    holdSeatResult.commonCode,
                    holdSeatResult.endTime,
                    holdSeatResult.mobile,
                    holdSeatResult.orderNo,
                    holdSeatResult.status,
                    holdSeatResult.storeAddress,
                    holdSeatResult.storeName,
                    holdSeatResult.unlockCode,
                    holdSeatResult.clientType,
                    holdSeatResult.systemType,
                    holdSeatResult.paymentStatus,
                    holdSeatResult.chargingMode,
                    holdSeatResult.orderGift,
                    holdSeatResult.feeDetailBody,
                    holdSeatResult.totalFee,
                    holdSeatResult.storeLat,
                    holdSeatResult.storeLng
                )
            )
        }

    }


    /**
     * Switches to the two-button row. With hasReboot true only the single reboot button is shown,
     * and releaseText, shareText and their listeners are ignored. With false the release and share
     * buttons are shown and the reboot ones are ignored.
     */
    private fun showTwoButtons(
        hasReboot: Boolean, releaseText: String?, shareText: String?,
        rebootText: String?, releaseListener: View.OnClickListener?,
        shareListener: View.OnClickListener?, rebootListener: View.OnClickListener?
    ) {
        layout_two_button.visibility = View.VISIBLE
        layout_three_button.visibility = View.GONE

        if (hasReboot) {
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
     * Switches to the three-button row and always shows all three buttons; null listeners leave a
     * button without a click action.
     */
    private fun showThreeButtons(
        releaseText: String?, shareText: String?,
        rebootText: String?, releaseListener: View.OnClickListener?,
        shareListener: View.OnClickListener?, rebootListener: View.OnClickListener?
    ) {
        layout_two_button.visibility = View.GONE
        layout_three_button.visibility = View.VISIBLE

        btn_release_client_wait.visibility = View.VISIBLE
        btn_share_client_wait.visibility = View.VISIBLE
        btn_book_set_reboot_wait.visibility = View.VISIBLE
        btn_release_client_wait.text = releaseText
        btn_share_client_wait.text = shareText
        btn_book_set_reboot_wait.text = rebootText
        btn_release_client_wait.setOnClickListener(releaseListener)
        btn_share_client_wait.setOnClickListener(shareListener)
        btn_book_set_reboot_wait.setOnClickListener(rebootListener)
    }

    /**
     * One polling tick. It does nothing for a null order number, and while the server still says
     * Processing it leaves the countdown running.
     */
    private fun refreshOrder(orderNo: String?) {
        if (orderNo == null) return
        val subscription = UserApi.getHoldSeatOrderInfo(orderNo).subscribeWith(object : ApiObserver<HoldSeatOrder>(false) {
            override fun onSuccess(order: HoldSeatOrder?) {
                // Any other status stops polling, hides the loading image and renders the new
                // status. A null order is treated like still processing.
                if (order != null && order.orderStatus != HoldSeatOrderStatus.Processing) {
                    timeSubscription?.dispose()
                    stopUnlockLoading()
                    showOrderStatus(order)
                }
            }

            // Failures are ignored on purpose, so the next countdown tick simply retries.
            override fun onFailure(e: Throwable) {

            }
        })
        addDisposable(subscription)
    }


    /**
     * Maps a server status to the status texts, the unlock area and the button row. The branch
     * decides whether the order can be rebooked, released, shared or only taken to support.
     */
    private fun showOrderStatus(order: HoldSeatOrder) {
        when (order.orderStatus) {
            // Cancel, Closed, and Completed or ReleaseSuccess each get their own texts but share
            // the buttons. The first rebooks the same store through loadHoldParameter, and the
            // second calls support.
            HoldSeatOrderStatus.Cancel, HoldSeatOrderStatus.Completed, HoldSeatOrderStatus.Closed, HoldSeatOrderStatus.ReleaseSuccess -> {
                if (order.orderStatus == HoldSeatOrderStatus.Cancel) {
                    tv_order_status.text = getString(R.string.online_order_status_cancel)
                    online_order_detail_status_tip.text = getString(R.string.online_order_tip_cancel)
                } else if (order.orderStatus == HoldSeatOrderStatus.Closed) {
                    tv_order_status.text = getString(R.string.online_order_status_close)
                    online_order_detail_status_tip.text = getString(R.string.online_order_tip_close)
                } else {
                    tv_order_status.text = getString(R.string.online_order_status_complete)
                    online_order_detail_status_tip.text = getString(R.string.online_order_tip_complete)
                }
                online_order_detail_unlock_layout.visibility = View.GONE
                showTwoButtons(false, getString(R.string.online_order_button_order_failed),
                    getString(R.string.online_order_button_releasing), "",
                    View.OnClickListener {
                        AnalyticsReporter.reportEvent(this@BookSeatDetailActivity, "BOOKING_DETAIL_ONCEAGAIN")
                        // A Store is built from the order's name, address and commonCode with
                        // fixed values elsewhere; loadHoldParameter only needs commonCode for the
                        // request.
                        val store = Store("", order.storeName, order.storeAddress, null, order.commonCode,
                            "", "", 0, 0, null, -1)
                        loadHoldParameter(store)
                    },
                    View.OnClickListener {
                        requestCallPhone("4000000000")
                    }, null
                )
            }
            // A waiting or uncompleted order shows the unlock code and three buttons: release
            // after a confirm dialog, share the booking, and call support.
            HoldSeatOrderStatus.Waited, HoldSeatOrderStatus.UnCompleted -> {
                tv_order_status.text = getString(R.string.online_order_status_wait)
                online_order_detail_status_tip.text = getString(R.string.online_order_tip_wait)
                online_order_detail_unlock_layout.visibility = View.VISIBLE
                showThreeButtons(getString(R.string.online_order_button_release),
                    getString(R.string.online_order_button_share),
                    getString(R.string.online_order_button_releasing),
                    View.OnClickListener {
                        showReleaseDialog()
                    },
                    View.OnClickListener {
                        AnalyticsReporter.reportEvent(this@BookSeatDetailActivity, "BOOKING_DETAIL_SHARE")
                        // The share path depends on the order's system type, and the order number
                        // is added as a query parameter. For order "A1" on the older system this
                        // gives "/pages/seatShare/seatShare?orderNo=A1".
                        val path = if (order.isNewSystemType()) {
                            "/taro/pages/book-seat/invite/i"
                        } else {
                            "/pages/seatShare/seatShare"
                        }
                        val shareUrl = "https://share.example/h5apps/index.html"
                        val shareTitle = getString(R.string.share_programe_title, order.storeName)
                        val shareContent = getString(R.string.text_share_description)
                        val umImage = UMImage(this@BookSeatDetailActivity, R.drawable.icon_share)
                        val newpath = "$path?orderNo=${order.orderNo}"
                        ShareUtil.shareMiniProgram(
                            this@BookSeatDetailActivity, shareUrl, shareTitle,
                            shareContent, umImage, newpath, wxProgrameId, null
                        ).share()
                    },
                    View.OnClickListener {
                        requestCallPhone("4000000000")
                    }
                )
                showUnlockCode(true, order.unlockCode)
            }
            // Processing is left unchanged here; the polling started in setupViews updates the
            // screen once the status moves on.
            HoldSeatOrderStatus.Processing -> { }
            // A failed order gets the same rebook and support buttons as the closed states, with
            // failure texts.
            HoldSeatOrderStatus.OrderFailed -> {
                tv_order_status.text = getString(R.string.online_order_status_order_failed)
                online_order_detail_status_tip.text = getString(R.string.online_order_tip_order_failed)
                online_order_detail_unlock_layout.visibility = View.GONE
                showTwoButtons(false, getString(R.string.online_order_button_order_failed),
                    getString(R.string.online_order_button_releasing), "",
                    View.OnClickListener {
                        AnalyticsReporter.reportEvent(this@BookSeatDetailActivity, "BOOKING_DETAIL_ONCEAGAIN")
                        val store = Store("", order.storeName, order.storeAddress, null, order.commonCode,
                            "", "", 0, 0, null, -1)
                        loadHoldParameter(store)
                    },
                    View.OnClickListener {
                        requestCallPhone("4000000000")
                    }, null
                )
            }
            // Releasing and ReleaseFailed show only the support call button, since the user cannot
            // act on the order while a release is pending or has failed.
            HoldSeatOrderStatus.Releasing -> {
                tv_order_status.text = getString(R.string.online_order_status_releasing)
                online_order_detail_status_tip.text = getString(R.string.online_order_tip_releasing)
                online_order_detail_unlock_layout.visibility = View.GONE
                showTwoButtons(true, "", "",
                    getString(R.string.online_order_button_release_failed),
                    null,
                    null,
                    View.OnClickListener {
                        requestCallPhone("4000000000")
                    }
                )
            }
            HoldSeatOrderStatus.ReleaseFailed -> {
                tv_order_status.text = getString(R.string.online_order_status_release_failed)
                online_order_detail_status_tip.text = getString(R.string.online_order_tip_release_failed)
                online_order_detail_unlock_layout.visibility = View.GONE
                showTwoButtons(true, "", "",
                    getString(R.string.online_order_button_release_failed),
                    null,
                    null,
                    View.OnClickListener {
                        requestCallPhone("4000000000")
                    }
                )
            }
            else -> {
                // Any other status gets the not-paid text and a release button; the second button
                // has a null listener and does nothing on click.
                tv_order_status.text = getString(R.string.online_order_status_notpay)
                online_order_detail_unlock_layout.visibility = View.GONE
                showTwoButtons(false, getString(R.string.online_order_button_release),
                    getString(R.string.online_order_button_notpay), "",
                    View.OnClickListener {
                        showReleaseDialog()
                    },
                    null,
                    null
                )
            }
        }
    }

    /**
     * Colours the first cash length plus 2 characters with the normal text colour and the rest of
     * the string blue. For cash "12.50" in a 20-character string, characters 0 to 6 get the text
     * colour and 7 to 19 get blue.
     */
    private fun highlightPrice(s: String, cash: String?, view: TextView) {
        val spanText = SpannableString(s)
        val spanStartTip = s.length
        val spanStartCash = (cash?.length ?: 0) + 2
        spanText.setSpan(ForegroundColorSpan(ResUtil.getColor(R.color.colorText)), 0, spanStartCash, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(ForegroundColorSpan(ResUtil.getColor(R.color.blueText)), spanStartCash, spanStartTip, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = spanText
    }


    /**
     * Shown when the countdown ends without a new status. It stops the loading animation and
     * offers a single rebook button, passed as the trailing lambda, that reloads hold parameters
     * for the launch store.
     */
    private fun showOrderFailed(result: HoldSeatResult) {
        stopUnlockLoading()
        tv_order_status.text = getString(R.string.online_order_status_order_failed)
        online_order_detail_status_tip.text = getString(R.string.online_order_tip_order_failed)
        online_order_detail_unlock_layout.visibility = View.GONE
        showTwoButtons(true, "", "", getString(R.string.online_order_button_order_failed),
            null, null
        ) {
            val store = Store("", result.storeName, result.storeAddress, null, result.commonCode,
                "", "", 0, 0, null, -1)
            loadHoldParameter(store)
        }
    }

    override fun initView() {
        // Must run before setupViews and any other use of holdSeatResult; the assertion throws if
        // the screen was started without the extra.
        holdSeatResult = intent.getParcelableExtra(KEY_HOLD_ORDER)!!
        initTitleBar(getString(R.string.title_online_order_detail), true)
        val config = UserManager2
        // Uses the mini program id from the user config when it is non-empty, otherwise a fixed
        // fallback id.
        wxProgrameId = if (!TextUtils.isEmpty(config.getInstance().wechatProId)) {
            config.getInstance().wechatProId
        } else {
            "YOUR_MINI_PROGRAM_ID"
        }
        // Created here so requestCallPhone, which is reached only from button clicks, always finds
        // it set.
        rxPermissions = RxPermissions(this)
        val banner = findViewById<Banner<String, MallBannerAdapter>>(R.id.banner_card)
        banner.addBannerLifecycleObserver(this)
        setupViews()
        // Asks for order-page banners for the user's stored location; a null response or an empty
        // ad list leaves the banner card untouched.
        val subscription = UserApi
            .getBannerAdvertisementList(
                "appOrder",
                config.getInstance().getLongitudeText(),
                config.getInstance().getLatitudeText(),
                config.getInstance().getLocationProvince(),
                config.getInstance().getLocationCity(),
                config.getInstance().getLocationDistrict(),
                config.getInstance().getLocationCityCode(),
                config.getInstance().getLocationDistrictCode()
            ).subscribeWith(object : ApiObserver<cn.lorleto.core.data.Banner>(false) {
                override fun onSuccess(response: cn.lorleto.core.data.Banner?) {
                    if (null != response) {
                        if (!response.bannerAds.isNullOrEmpty()) {
                            showBanners(response.bannerAds)
                        }
                    }
                }
            })
        addDisposable(subscription)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only forwards to the base class; this screen handles no results of its own.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // After the normal back handling finishes this screen, the main screen is opened.
        super.onBackPressed()
        MainActivity.start(this)
    }
}
