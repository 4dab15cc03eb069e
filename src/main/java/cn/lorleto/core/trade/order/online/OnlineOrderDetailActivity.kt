/*
 * Shows a seat reservation fetched by its order number and system type, both read from the Intent
 * that one of the two Launcher.start overloads builds. initView wires the fixed views and calls
 * loadOrder, and each non-null answer goes to showOrder, which fills every field and shows the
 * release controls only while the order is Waited. Releasing first asks for confirmation, then
 * calls the release API behind a progress dialog. On success it posts OnlineOrderReleaseEvent with
 * the order's commonCode so other screens can reload, and calls loadOrder again so this page
 * redraws with the new status.
 */
package cn.lorleto.core.trade.order.online

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.HoldSeatOrder
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.ReservationOrderInfo
import cn.lorleto.core.data.ReservationOrderStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.setting.SobotActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.store.bookseat.adapter.SeatClientAdapter
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import com.app.uicomponent.linearlayout.AutoVerticalHeightLayout
import org.greenrobot.eventbus.EventBus

/**
 * A seat reservation's detail: store, seats, time, fee, payment and unlock code. A reservation that is
 * waiting for the member can be released.
 */
class OnlineOrderDetailActivity : BaseActivity() {

    /**
     * Set in initView before any request; an Intent without the extra gives an empty string
     * instead of leaving it unset.
     */
    private lateinit var orderNo: String
    /**
     * Sent with the order number to the detail request; it is 0 when the launcher put no value.
     */
    private var systemType = 0

    override fun getLayoutId(): Int = R.layout.activity_online_order_detail

    override fun initView() {
        initTitleBar(getString(R.string.title_online_order_detail), true)
        orderNo = intent.getStringExtra(KEY_ORDER_NO) ?: ""
        systemType = intent.getIntExtra(KEY_SYSTEM_TYPE, 0)
        findViewById<View>(R.id.iv_help).setOnClickListener { SobotActivity.start(this) }
        // The booked seats are laid out side by side in one horizontal row.
        findViewById<RecyclerView>(R.id.rv_book_seat).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_id).setContent(orderNo)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_id).setCopyShow(true)
        // Copies the same order number that is displayed, as plain text with no label.
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_id).setCopyClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(null, orderNo))
            ToastUtils.showStringRes(R.string.tip_copy_success)
        }
        loadOrder()
    }

    private fun loadOrder() {
        // A null answer leaves the page as it was.
        addDisposable(UserApi.getReservationOrderInfo(orderNo, systemType).subscribeWith(object : ApiSubscriber2<ReservationOrderInfo>() {
            override fun onSuccess(t: ReservationOrderInfo?) {
                t?.let { showOrder(it) }
            }
        }))
    }

    private fun showOrder(order: ReservationOrderInfo) {
        findViewById<TextView>(R.id.tv_order_status).text = order.getStatusDes()
        findViewById<TextView>(R.id.online_order_detail_status_tip).text = order.getCostDes()
        findViewById<AutoVerticalHeightLayout>(R.id.layout_store_info).setTitle(order.getOrderStoreName())
        findViewById<AutoVerticalHeightLayout>(R.id.layout_store_info).setContent(order.getOrderStoreAddress())
        findViewById<RecyclerView>(R.id.rv_book_seat).adapter =
                SeatClientAdapter(order.getClientNoList().map { Client(roomName = null, clientNo = it, clientPrice = null) })
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_time).setTitle(order.getOrderLeaveDate())
        findViewById<AutoPaddingHeightLayout>(R.id.layout_order_price)
                .setContent(getString(R.string.format_pay_money, order.getTotalSeatFee()) + " " + order.getPayWayDes())
        findViewById<AutoPaddingHeightLayout>(R.id.layout_createtime).setContent(order.getBeginDate())
        // The unlock block is hidden when the code is null or empty.
        findViewById<View>(R.id.online_order_detail_unlock_layout).visibility = if (order.unlockCode.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.online_order_detail_unlock_code_text).text = order.unlockCode ?: ""
        // The two-button bar and the release button follow the same Waited check, so after a
        // release and reload both go away once the status has moved on.
        val waited = order.getStatus() == ReservationOrderStatus.Waited
        findViewById<View>(R.id.layout_two_button).visibility = if (waited) View.VISIBLE else View.GONE
        val release = findViewById<TextView>(R.id.btn_release_client)
        release.visibility = if (waited) View.VISIBLE else View.GONE
        // Each showOrder replaces the listener, so the dialog works on the order loaded most
        // recently.
        release.setOnClickListener { showReleaseDialog(order) }
    }

    private fun showReleaseDialog(order: ReservationOrderInfo) {
        // Confirm sits on the negative button and cancel on the positive one; cancel only closes
        // the dialog.
        CommonDialogBuilder2().setTitle("").setContent(getString(R.string.online_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener { releaseOrder(order) })
                .setPositiveButton(getString(R.string.cancel), null)
                .showFragment(supportFragmentManager)
    }

    private fun releaseOrder(order: ReservationOrderInfo) {
        // Only the order number is sent; the system type is not part of the release request.
        addDisposable(UserApi.releaseHoldSeatOrder(orderNo)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<Boolean>() {
                    override fun onSuccess(t: Boolean?) {
                        // The event is posted before the reload, so listeners hear of the release
                        // even if the reload fails.
                        EventBus.getDefault().post(OnlineOrderReleaseEvent(order.commonCode))
                        loadOrder()
                    }
                }))
    }

    companion object Launcher {
        private const val KEY_ORDER_NO = "order_no"
        private const val KEY_SYSTEM_TYPE = "system_type"

        fun start(context: Context?, order: OnlineOrderInfo) {
            // A null context does nothing.
            context ?: return
            context.startActivity(Intent(context, OnlineOrderDetailActivity::class.java)
                    .putExtra(KEY_ORDER_NO, order.orderNo).putExtra(KEY_SYSTEM_TYPE, order.systemType))
        }

        /** A held-seat order (the held-seat page's waiting or limiting orders). */
        fun start(context: Context?, order: HoldSeatOrder) {
            context ?: return
            context.startActivity(Intent(context, OnlineOrderDetailActivity::class.java)
                    .putExtra(KEY_ORDER_NO, order.orderNo).putExtra(KEY_SYSTEM_TYPE, order.systemType ?: 0))
        }
    }
}
