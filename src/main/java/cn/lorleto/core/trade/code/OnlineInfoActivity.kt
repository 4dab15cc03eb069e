/*
 * Shows the service screen for a client identified by the OnlineInfo passed in at start, fetches
 * that client's code-based online details, and fills in the seat, store and price views. Once the
 * response arrives, setupButtonListeners hides the offline button, the booking label and the
 * reserved-seat button and attaches their handlers. updateButtonVisibility then shows only the
 * controls that the response flags allow. The offline button asks the server for the user's
 * current state and routes to one of four offline screens, or shows a dialog. The reserved-seat
 * button opens either a single reservation order or the online tab of the order list.
 */
package cn.lorleto.core.trade.code

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.ClientBaseInfo
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.OnlineInfo
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.ReservationInfo
import cn.lorleto.core.data.ReservationOrderStatus
import cn.lorleto.core.data.UserOnlineStatus
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.trade.offline.OfflineActivity
import cn.lorleto.core.trade.offline.OfflineNewActivity
import cn.lorleto.core.trade.offline.OfflineNotOnSeatActivity
import cn.lorleto.core.trade.offline.OfflineNotOnSeatNewActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity

import java.math.BigDecimal

class OnlineInfoActivity : BaseActivity() {

    companion object {
        private const val KEY_ONLINE_INFO = "online_info"

        /**
         * A null context makes this a no-op; otherwise the OnlineInfo travels as an extra under
         * KEY_ONLINE_INFO, which initView reads back.
         */
        fun start(context: Context?, onlineInfo: OnlineInfo) {
            if (context == null) {
                return
            }
            val intent = Intent(context, OnlineInfoActivity::class.java)
            intent.putExtra(KEY_ONLINE_INFO, onlineInfo)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_online_info

    override fun initView() {
        setupTitleBar("上机服务", true)
        // This reads back the parcel stored by start, and its commonCode, clientNo and clientIp
        // choose which client the request describes.
        val onlineInfo: OnlineInfo = intent.getParcelableExtra(KEY_ONLINE_INFO)
        // The request is wrapped by the dialog transformer bound to this activity and tracked
        // through addDisposable.
        addDisposable(UserApi.getQrScanCodeOnlineInfo(onlineInfo.commonCode, onlineInfo.clientNo, onlineInfo.clientIp, true)
            .compose(DialogTransformers.createDialogTransformer(this@OnlineInfoActivity))
            .subscribeWith(object : ApiSubscriber2<OnlineCodeInfo>(true) {
                override fun onSuccess(onlineCode: OnlineCodeInfo?) {
                    // A null body leaves every view and button as the layout declared them.
                    onlineCode ?: return
                    bindClientInfoViews(onlineCode.baseInfo, onlineCode.onlineInfo)
                    // Views are bound before button state, and updateButtonVisibility resets the
                    // buttons itself before revealing any of them.
                    updateButtonVisibility(onlineCode.onlineInfo, onlineCode.reservationInfo, onlineCode.systemType)
                }

                override fun onBusinessError(throwable: Throwable) {
                }
            })
        )
    }

    override fun initData() {
    }

    private fun bindClientInfoViews(clientInfo: ClientBaseInfo?, onlineInfo: OnlineInfo?) {
        // Missing client info or a missing field shows an empty string rather than null.
        findViewById<TextView>(R.id.online_order_detail_unlock_label).text = clientInfo?.seatArea ?: ""
        // The format string is used only for a non-empty number, so "A12" goes through
        // qr_scan_online_client_num, while null or "" shows the fallback text.
        findViewById<TextView>(R.id.tv_client_num).text =
            clientInfo?.showClientNum?.takeIf { it.isNotEmpty() }?.let {
                getString(R.string.qr_scan_online_client_num, it)
            } ?: "暂无座位信息"
        findViewById<TextView>(R.id.tv_store_name).text = clientInfo?.storeName ?: ""
        findViewById<TextView>(R.id.tv_online_price).text = onlineInfo?.onlineCashText
    }

    /**
     * All three controls go to GONE first, so the caller only has to switch on what the response
     * allows, and each click handler keeps the reservationInfo and systemType from this call.
     */
    private fun setupButtonListeners(reservationInfo: ReservationInfo?, systemType: Int? = 2) {
        findViewById<Button>(R.id.btn_offline).visibility = View.GONE
        findViewById<TextView>(R.id.tv_book_seat_label).visibility = View.GONE
        findViewById<Button>(R.id.btn_had_bookseat).visibility = View.GONE
        findViewById<Button>(R.id.btn_offline).setOnClickListener {
            routeUserOnlineState()
        }
        findViewById<Button>(R.id.btn_had_bookseat).setOnClickListener {
            navigateToOrder(reservationInfo, systemType)
        }
    }

    /**
     * Empty title; the content and button label come from string resources.
     */
    private fun showOfflineDisabledDialog() {
        val content = getString(R.string.dialog_content_disable_offline)
        val btnName = getString(R.string.dialog_known_btn)
        showCommonDialog("", content, btnName, null)
    }

    /**
     * Builds a dialog with one positive button and hands the listener, possibly null, straight to
     * it.
     */
    private fun showCommonDialog(title: String, content: String, btnName: String, listener: View.OnClickListener? = null) {
        val dialog = CommonDialogBuilder()
            .title(title)
            .content(content)
            .positiveButton(btnName, listener)
        dialog.showFragment(supportFragmentManager)
    }

    private fun showKnownDialog(title: String, content: String, listener: View.OnClickListener?) {
        val btnName = getString(R.string.dialog_known_btn)
        showCommonDialog(title, content, btnName, listener)
    }

    /**
     * Only a single reservation with a non-empty order number opens that order; a null
     * reservation, a non-single one, or a single one without an order number goes to the online
     * page of the order list.
     */
    private fun navigateToOrder(reservationInfo: ReservationInfo?, systemType: Int? = 2) {
        if (reservationInfo == null) {
            TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.getOnlinePageId())
            return
        }
        // Comparing to true treats a null single flag as false, so that case takes the order-list
        // branch.
        if (reservationInfo.single == true) {
            if (reservationInfo.orderNo.isNullOrEmpty()) {
                TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.getOnlinePageId())
            } else {
                // A minimal order is built from the reservation's order number and unlock code,
                // with status Waited and zero or empty values in the remaining fields.
                val onlineInfo = OnlineOrderInfo(
                    reservationInfo.orderNo,
                    null,
                    1,
                    "",
                    "",
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    ReservationOrderStatus.Waited.status,
                    "",
                    2,
                    "",
                    "",
                    reservationInfo.unlockCode
                )
                AppLinkRouter.openReservationOrder(this, onlineInfo)
            }
        } else {
            TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.getOnlinePageId())
        }
    }

    /**
     * 上下机按钮点击
     */
    private fun routeUserOnlineState() {
        addDisposable(UserApi.getUserOnlineState()
            .compose(DialogTransformers.createDialogTransformer(this@OnlineInfoActivity))
            .subscribeWith(object : ApiSubscriber2<UserSurfInfoBody>(false) {
                override fun onSuccess(t: UserSurfInfoBody?) {
                    // The analytics event fires only for a non-null body, and a missing store code
                    // or client number is sent as an empty string.
                    if (t != null) {
                        val mapData = HashMap<String, String>()
                        mapData["store_id"] = t.commonCode ?: ""
                        mapData["PCcode"] = t.clientNo ?: ""
                        AnalyticsReporter.reportEventWithParams(this@OnlineInfoActivity, "Scan_TurnOnPC_Bill", mapData)
                    }
                    // A null body yields a null status, which falls to the else branch and shows
                    // the generic offline dialog.
                    when (t?.userStatus) {
                        //已开卡未上机
                        UserOnlineStatus.OpenCard -> {
                            OfflineNotOnSeatActivity.start(this@OnlineInfoActivity, t)
                        }
                        //已上机
                        UserOnlineStatus.Online -> {
                            OfflineActivity.start(this@OnlineInfoActivity)
                        }
                        // The two New statuses hand the response body to their screens, while the
                        // Online branch starts OfflineActivity with no body.
                        UserOnlineStatus.OpenCardNew -> {
                            OfflineNotOnSeatNewActivity.start(this@OnlineInfoActivity, t)
                        }
                        UserOnlineStatus.OnlineNew -> {
                            OfflineNewActivity.start(this@OnlineInfoActivity, t)
                        }
                        // CloseOffline shows the disabled-offline dialog instead of opening any
                        // screen.
                        UserOnlineStatus.CloseOffline -> {
                            showOfflineDisabledDialog()
                        }
                        else -> {
                            showKnownDialog("", getString(R.string.dialog_content_offline), null)
                        }
                    }
                }

                override fun onBusinessError(throwable: Throwable) {
                    // A failed state query shows the same dialog as an unrecognised status.
                    showKnownDialog("", getString(R.string.dialog_content_offline), null)
                }
            }))
    }

    /**
     * For example, online true with holdseat false shows only the offline button, while online
     * null leaves it hidden because only an exact true passes.
     */
    private fun updateButtonVisibility(onlineInfo: OnlineInfo?, reservationInfo: ReservationInfo?, systemType: Int? = 2) {
        setupButtonListeners(reservationInfo, systemType)
        if (onlineInfo?.online == true) {
            findViewById<Button>(R.id.btn_offline).visibility = View.VISIBLE
        }
        // The booking label and the reserved-seat button are always revealed together, and only
        // when holdseat is exactly true.
        if (reservationInfo?.holdseat == true) {
            findViewById<TextView>(R.id.tv_book_seat_label).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_had_bookseat).visibility = View.VISIBLE
        }
    }
}
