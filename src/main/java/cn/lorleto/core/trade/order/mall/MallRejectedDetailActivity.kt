/*
 * Shows one after-sales request for a mall order (refund, return or exchange) and lets the user
 * act on it according to its status. The request arrives as a Parcelable extra set by
 * Launcher.launch. initView renders that copy at once, then reloads it with
 * UserApi.getMallRejectedDetail and renders again. showRejectedInfo fills the detail rows and
 * hands the status to updateStatusView, which chooses the status texts, the supplier address block
 * and the action buttons wired through setActionButtons. Cancel and confirm actions ask for
 * confirmation, call the API, post RejectedChangedEvent and reload the detail. For a
 * seller-shipped exchange, loadTransportInfo fetches tracking, and phone links in it lead into the
 * call-permission path.
 */
package cn.lorleto.core.trade.order.mall

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.LogUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.MallRejectedGoods
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.MallTransportTrace
import cn.lorleto.core.data.OrderMallRefuseStatus
import cn.lorleto.core.data.OrderMallRejectedType
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.permission.PermissionChecker
import cn.lorleto.core.setting.SobotActivity

import com.app.uicomponent.linearlayout.AutoHorizontalLayout
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 * getLayoutId and initView are BaseActivity overrides. Every view is looked up with findViewById
 * each time it is touched, so no view references are kept as fields and repeated renders always
 * act on the live layout.
 */
class MallRejectedDetailActivity : BaseActivity() {

    /**
     * The request currently on screen. It is set from the launch extra in initView and replaced by
     * each successful detail reload. A reload whose onSuccess delivers null makes it null again,
     * after which showRejectedInfo renders the fallbacks and the button listeners receive a null
     * order.
     */
    private var rejectedOrder: MallOrderRejected? = null
    /**
     * Created in initView. checkCallPermissionAndDial reads it, so that path must not run before
     * initView or the lateinit access throws.
     */
    private lateinit var rxPermissions: RxPermissions

    /**
     * The only way to open this screen in this code. The request travels as a Parcelable extra
     * under KEY_MALL_REJECTED_ORDER, and initView reads it back with the same key.
     */
    companion object Launcher {

        /**
         * Log tag used only by the link-click callbacks in loadTransportInfo.
         */
        private const val TAG = "debug"
        private const val KEY_MALL_REJECTED_ORDER = "rejected_order"

        /**
         * A null context makes this a silent no-op: no screen opens and nothing is reported back
         * to the caller.
         */
        fun launch(context: Context?, order: MallOrderRejected) {
            if (context == null) {
                return
            }
            val intent = Intent(context, MallRejectedDetailActivity::class.java)
            intent.putExtra(KEY_MALL_REJECTED_ORDER, order)
            context.startActivity(intent)
        }
    }

    /**
     * Builds and shows a two-button dialog with CommonDialogBuilder2 and passes both listeners
     * through unchanged. isBacKeykDismiss drives both setBackKeyDismiss and setCancelable, and
     * both are applied after showFragment. Every caller in this screen passes null for
     * negativeClick and true for the dismiss flag.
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
        val dialog = CommonDialogBuilder2()
        dialog.setTitle(title)
            .setContent(content)
            .setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick)
            .showFragment(supportFragmentManager)
        dialog.setBackKeyDismiss(isBacKeykDismiss)
        dialog.setCancelable(isBacKeykDismiss)
    }

    /**
     * One-button variant built on CommonDialogBuilder. It sets no back-key or cancelable flag, so
     * those keep the builder's own defaults.
     */
    private fun showSimpleDialog(
        title: String,
        content: String,
        positiveText: String,
        listener: View.OnClickListener? = null
    ) {
        CommonDialogBuilder()
            .setTitle(title)
            .setContent(content)
            .setPositiveButton(positiveText, listener)
            .also {
                it.showFragment(supportFragmentManager)
            }
    }

    // reboot 为 true 时只显示单个按钮，否则显示左右两个按钮
    private fun setActionButtons(
        reboot: Boolean,
        releaseText: String?,
        shareText: String?,
        rebootText: String?,
        releaseListener: View.OnClickListener?,
        shareListener: View.OnClickListener?,
        rebootListener: View.OnClickListener?
    ) {
        // When reboot is true, only the reboot button is updated. The hidden release and share
        // buttons keep whatever text and listeners an earlier render gave them. When reboot is
        // false, the hidden reboot button likewise keeps its old listener. Callers pass empty
        // strings and null listeners for the side they do not use.
        if (reboot) {
            findViewById<Button>(R.id.btn_release_client).visibility = View.GONE
            findViewById<Button>(R.id.btn_share_client).visibility = View.GONE
            findViewById<Button>(R.id.btn_rejected_set_reboot).visibility = View.VISIBLE

            findViewById<Button>(R.id.btn_rejected_set_reboot).text = rebootText
            findViewById<Button>(R.id.btn_rejected_set_reboot)
                .setOnClickListener(rebootListener)
        } else {
            findViewById<Button>(R.id.btn_release_client).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_share_client).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_rejected_set_reboot).visibility = View.GONE

            findViewById<Button>(R.id.btn_release_client).text = releaseText
            findViewById<Button>(R.id.btn_share_client).text = shareText
            findViewById<Button>(R.id.btn_release_client)
                .setOnClickListener(releaseListener)
            findViewById<Button>(R.id.btn_share_client)
                .setOnClickListener(shareListener)
        }
    }

    /**
     * Runs on the first render and again after every reload, so each row is set unconditionally.
     * With a null order, rows show empty content or their fallbacks instead of keeping stale
     * values. The status header and buttons are updated first through updateStatusView.
     */
    private fun showRejectedInfo(order: MallOrderRejected?) {
        // stateOf turns the raw status into the enum that updateStatusView switches on. For a null
        // order it receives null.
        updateStatusView(OrderMallRefuseStatus.stateOf(order?.status), order)

        // Exchanges hide the amount row. Every other type shows it, including the case where the
        // order is null.
        if (order?.rejectedType == OrderMallRejectedType.EXCHANGE) {
            findViewById<AutoHorizontalLayout>(R.id.layout_selected).visibility = View.GONE
        } else {
            findViewById<AutoHorizontalLayout>(R.id.layout_selected).visibility =
                View.VISIBLE
            // The amount text starts as orderActualReturn run through
            // ArithmeticUtils.formatTwoDecimals. Points are then either appended to it or
            // substituted for it.
            var alreadyRefundStr =
                "${ArithmeticUtils.formatTwoDecimals(order?.orderActualReturn)}"

            // Missing points count as 0, and then the points branch is skipped and the money text
            // stands alone.
            val orderUserScore = (order?.orderUserScore ?: 0)
            if (orderUserScore > 0) {
                // Example: with amount text 12.50 and 30 points, isNeedReturnAmount true gives
                // 12.50+30 followed by the points label. False or null drops the money and gives
                // 30 followed by the label.
                alreadyRefundStr = if (order?.isNeedReturnAmount == true) {
                    "$alreadyRefundStr+$orderUserScore${ResourceHelper2.getString(
                        R.string.point_text_label
                    )}"
                } else {
                    "$orderUserScore${ResourceHelper2.getString(
                        R.string.point_text_label
                    )}"
                }
            }
            // The composed amount string is inserted into the format_pay_money template before it
            // is shown.
            findViewById<AutoHorizontalLayout>(R.id.layout_selected).setContent(
                getString(
                    R.string.format_pay_money,
                    alreadyRefundStr
                )
            )
        }

        // The listener captures the order passed to this render, not the field. A later reload
        // rebinds it when this method runs again. A null order only shows the no-info toast.
        findViewById<AutoHorizontalLayout>(R.id.layout_rejected_process).setOnClickListener {
            if (order != null) {
                MallRejectedProcessActivity.start(this, order.id)
            } else {
                ToastUtils.showStringRes(R.string.tip_get_rejected_info)
            }
        }

        // A new adapter is built on every render from the request's preApplyItem list, so reloaded
        // goods replace the old rows completely.
        findViewById<RecyclerView>(R.id.rv_rejected_goods)
            .adapter = MallRejectedGoodsAdapter(order?.preApplyItem, false)

        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_order_sn)
            .setContent(order?.orderSn)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_order_sn)
            .setCopyShow(true)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_order_sn)
            .setOnClickListener {
                // Reads back whatever the row currently shows instead of order.orderSn, so the
                // clipboard matches the screen. An empty row only toasts that there is no number.
                val content = findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_order_sn)
                    .getContent()
                if (content.isNullOrEmpty()) {
                    ToastUtils.showShort("无退单号")
                } else {
                    // The success toast is shown before copyToClipboard actually runs.
                    ToastUtils.showStringRes(R.string.tip_copy_success)
                    copyToClipboard(
                        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_order_sn)
                            .getContent().toString()
                    )
                }
            }

        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_create_time)
            .setContent(order?.rejectedCreateTime)

        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_server_type)
            .setContent(order?.rejectedTypeString)

        // The reason is capped at two lines. A null or empty reason shows the placeholder 无
        // instead.
        findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_reason).setContentTextMaxLine(2)

        if (order?.reason.isNullOrEmpty()) {
            findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_reason).setContent("无")
        } else {
            // Reaching this branch means the reason is non-empty, which also means order is
            // non-null, so the order!! here cannot throw.
            findViewById<AutoPaddingHeightLayout>(R.id.layout_rejected_reason)
                .setContent(TextSpanUtils.splitByWidth(order!!.reason, 16))
        }
    }

    /**
     * Both the address block and the button bar are hidden first, because this runs after every
     * reload and an earlier status may have shown them. Each branch then shows only what its
     * status needs. Statuses not listed fall to else: both stay hidden and the previous status
     * texts remain.
     */
    private fun updateStatusView(status: OrderMallRefuseStatus, order: MallOrderRejected?) {
        findViewById<RelativeLayout>(R.id.layout_mall_order_rejected_address).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
        when (status) {
            // Pending-application statuses show one cancel button. Confirming it leads to
            // requestCancelReject.
            OrderMallRefuseStatus.APPLY,
            OrderMallRefuseStatus.APPLY_VIRTUAL,
            OrderMallRefuseStatus.APPLY_RETURN,
            OrderMallRefuseStatus.APPLY_EXCHANGE,
            OrderMallRefuseStatus.APPLY_COUPON_PACKAGE -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_waited))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_waited))
                setActionButtons(
                    true,
                    "",
                    "",
                    getString(R.string.mall_rejected_button_cancel),
                    null,
                    null,
                    View.OnClickListener {
                        confirmCancelReject(order, it)
                    }
                )
            }

            // Refunding statuses show no buttons, only a fixed title and tip.
            OrderMallRefuseStatus.REFUNDING_VIRTUAL,
            OrderMallRefuseStatus.REFUNDING,
            OrderMallRefuseStatus.REFUNDING_RETURN,
            OrderMallRefuseStatus.REFUNDING_COUPON_PACKAGE -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_refunding))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_refunding))
            }
            // This branch and the other success branches, for refund, return and exchange, put the
            // request's successTime string in the tip instead of a fixed message.
            OrderMallRefuseStatus.REFUND_SUCCESS -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_refund_success))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(order?.successTime)
            }
            OrderMallRefuseStatus.REFUND_SUCCESS_VIRTUAL,
            OrderMallRefuseStatus.REFUND_SUCCESS_VIRTUAL_EXPIRED,
            OrderMallRefuseStatus.REFUND_SUCCESS_COUPON_PACKAGE -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_refund_success))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(order?.successTime)
            }
            // Rejected refunds offer two buttons. Cancel confirms through confirmCancelModify.
            // Modify reopens the submit screen through openModifyPage with the current goods.
            OrderMallRefuseStatus.REFUND_FAIL_REFUSED,
            OrderMallRefuseStatus.CLOSED_FAIL_REFUSED -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_refunded_failed))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_refunded_failed))
                setActionButtons(
                    false,
                    getString(R.string.mall_rejected_button_cancel),
                    getString(R.string.mall_rejected_button_modify),
                    "",
                    View.OnClickListener {
                        confirmCancelModify(order, it)
                    },
                    View.OnClickListener {
                        openModifyPage(order, it)
                    },
                    null
                )
            }

            // The three groups of closed statuses share one title and differ only in the tip
            // string.
            OrderMallRefuseStatus.CLOSED_REVOCATION,
            OrderMallRefuseStatus.CLOSED_REVOCATION_RETURN,
            OrderMallRefuseStatus.CLOSED_REVOCATION_EXCHANGE -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_close))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_close_cancel))
            }

            OrderMallRefuseStatus.CLOSED_OVER_LIMIT,
            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_RETURN,
            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_EXCHANGE -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_close))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_close_long_time))
            }

            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES,
            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES_RETURN,
            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES_EXCHANGE -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_close))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_close_more_time))
            }

            // While a return or exchange is being processed, the supplier block appears if any one
            // of name, phone or address is present. Missing fields are then set as null text and
            // show blank.
            OrderMallRefuseStatus.PROCESSING_RETURN,
            OrderMallRefuseStatus.PROCESSING_EXCHANGE -> {

                val orderSupplierName = order?.orderSupplierName
                val orderSupplierPhoneNum = order?.orderSupplierPhoneNum
                val orderSupplierAddress = order?.orderSupplierAddress
                if (!orderSupplierName.isNullOrEmpty() || !orderSupplierPhoneNum.isNullOrEmpty() || !orderSupplierAddress.isNullOrEmpty()) {
                    findViewById<RelativeLayout>(R.id.layout_mall_order_rejected_address).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_mall_order_rejected_address_name).text =
                        orderSupplierName
                    findViewById<TextView>(R.id.tv_mall_order_name_phone).text =
                        orderSupplierPhoneNum
                    findViewById<TextView>(R.id.tv_mall_order_rejected_detail_address).text =
                        orderSupplierAddress
                }

                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_return_process))
                // The tip embeds exchangeDeliveryOverTime. The buttons lead to confirmCancelReturn
                // for cancelling and to openTransportEdit for entering shipping details.
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .text = getString(
                        R.string.mall_rejected_tip_return_process,
                        order?.exchangeDeliveryOverTime
                    )
                setActionButtons(
                    false,
                    getString(R.string.mall_rejected_button_cancel),
                    getString(R.string.mall_rejected_button_transport),
                    "",
                    View.OnClickListener {
                        confirmCancelReturn(order, it)
                    },
                    View.OnClickListener {
                        openTransportEdit(order, it)
                    },
                    null
                )
            }

            OrderMallRefuseStatus.PROCESSING_BUYER_DELIVERY -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_return))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_return))
            }
            OrderMallRefuseStatus.RETURN_SUCCESS -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_return_success))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(order?.successTime)
            }
            OrderMallRefuseStatus.PROCESSING_EXCHANGE_BUYER_DELIVERY,
            OrderMallRefuseStatus.PROCESSING_EXCHANGE_WAIT_SELLER_DELIVERY -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_exchange))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(getString(R.string.mall_rejected_tip_exchange))
            }
            // Once the seller has shipped the exchange item, the user can confirm receipt or open
            // the delivery details. This is the only status that loads the tracking card.
            OrderMallRefuseStatus.PROCESSING_EXCHANGE_SELLER_DELIVERY -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_exchange_process))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .text =
                    getString(
                        R.string.mall_rejected_tip_exchange_process,
                        order?.exchangeConfirmOverTime
                    )
                setActionButtons(
                    false,
                    getString(R.string.mall_rejected_button_return_confirm),
                    getString(R.string.mall_rejected_button_exchange),
                    "",
                    View.OnClickListener {
                        confirmReceive(order, it)
                    },
                    View.OnClickListener {
                        openDeliveryDetail(it)
                    },
                    null
                )
                // Runs on every render with this status. Each reload therefore issues a new
                // tracking request and re-registers the card's click listeners.
                loadTransportInfo()
            }
            OrderMallRefuseStatus.EXCHANGE_SUCCESS -> {
                findViewById<RelativeLayout>(R.id.layout_rejected_mall_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_mall_rejected_status)
                    .setText(getString(R.string.mall_rejected_status_exchange_success))
                findViewById<TextView>(R.id.mall_rejected_detail_status_tip)
                    .setText(order?.successTime)
            }
            else -> Unit
        }
    }

    /**
     * Puts code on the system clipboard as plain text with a null label, replacing any previous
     * primary clip.
     */
    private fun copyToClipboard(code: String) {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, code)
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Reached after a denied or failed permission request. If CALL_PHONE is still missing, it
     * shows a dialog with an empty title whose positive button opens the app settings. If the
     * permission is held, it does nothing.
     */
    private fun requestCallPermission() {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            val title = ""
            val content = getString(R.string.dialog_content_call_permission)
            val negativeText = getString(R.string.cancel)
            val positiveText = getString(R.string.dialog_setting_btn)
            showConfirmDialog(
                title,
                content,
                negativeText,
                null,
                positiveText,
                View.OnClickListener { openAppSettings(it) },
                true
            )
        }
    }

    /**
     * Null or empty numbers never reach AppLinkRouter.dialPhone. The user gets a no-number toast
     * instead.
     */
    private fun dialPhone(mobile: String?) {
        if (!mobile.isNullOrEmpty()) {
            AppLinkRouter.dialPhone(this, mobile)
        } else {
            ToastUtils.showShort("没有联系电话")
        }
    }

    private fun checkCallPermissionAndDial(mobile: String?) {
        // Dials only when the request emits granted. Both a denial and an error in the stream
        // route to requestCallPermission. The subscription is passed to addDisposable, as every
        // subscription in this screen is.
        val disposable = rxPermissions.request(Manifest.permission.CALL_PHONE)
            .subscribe({ granted ->
                if (granted) {
                    dialPhone(mobile)
                } else {
                    requestCallPermission()
                }
            }, {
                requestCallPermission()
            })

        addDisposable(disposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_rejected_detail
    }

    /**
     * rejectedOrder and rxPermissions are set before anything reads them. The screen renders the
     * launch copy first and then replaces it with server data, so the user sees content before the
     * reload finishes.
     */
    override fun initView() {
        initTitleBar("售后详情", true)
        // A missing extra leaves rejectedOrder null. showRejectedInfo still runs and shows its
        // fallbacks, and the else branch below toasts the failure.
        rejectedOrder = intent.getParcelableExtra(KEY_MALL_REJECTED_ORDER)
        rxPermissions = RxPermissions(this)

        findViewById<ImageView>(R.id.iv_help).setOnClickListener {
            openSobotService(it)
        }

        findViewById<RecyclerView>(R.id.rv_rejected_goods).layoutManager = LinearLayoutManager(
            this
        )

        val padding: Int = DensityUtil.dpToPx(14F)
        // The count check stops a repeated initView from stacking a second divider. 14dp,
        // converted to pixels, is passed for both padding arguments.
        if (findViewById<RecyclerView>(R.id.rv_rejected_goods).itemDecorationCount == 0) {
            findViewById<RecyclerView>(
                R.id.rv_rejected_goods
            ).addItemDecoration(
                SimpleDividerDecoration(
                    this,
                    padding,
                    padding
                )
            )
        }

        showRejectedInfo(rejectedOrder)
        if (rejectedOrder != null) {
            // This reload goes through the dialog transformer. Its result replaces the field
            // before the re-render. The onSuccess parameter shadows the field, hence the qualified
            // this on both lines.
            addDisposable(UserApi.getMallRejectedDetail(rejectedOrder!!.id)
                .compose(DialogTransformers.createDialogTransformer<MallOrderRejected>(this))
                .subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false) {
                    override fun onSuccess(rejectedOrder: MallOrderRejected?) {
                        this@MallRejectedDetailActivity.rejectedOrder = rejectedOrder
                        showRejectedInfo(this@MallRejectedDetailActivity.rejectedOrder)
                    }
                })
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    /**
     * Empty: all setup and loading happens in initView.
     */
    override fun initData() {
    }

    private fun openSobotService(view: View) {
        // Opens SobotActivity from the help icon set up in initView.
        SobotActivity.start(this)
    }

    // 确认撤销申请
    private fun confirmCancelReject(rejectedOuter: MallOrderRejected?, view: View) {
        // Confirmation only. The cancel request is sent only from the positive button, and the
        // negative button has no listener.
        showConfirmDialog(
            "",
            getString(R.string.mall_rejected_cancel_content),
            getString(R.string.mall_order_release_think),
            null,
            getString(R.string.confirm),
            View.OnClickListener {
                requestCancelReject(rejectedOuter, view)
            },
            true
        )
    }

    /**
     * Sends cancelMallReject for rejectedOuter.id. On success it posts RejectedChangedEvent and
     * fetches the detail again, then re-renders with the result. The event and the reload take
     * their id from the rejectedOrder field rather than from rejectedOuter.
     */
    private fun requestCancelReject(rejectedOuter: MallOrderRejected?, view: View) {
        if (rejectedOuter != null) {
            addDisposable(
                UserApi
                    .cancelMallReject(rejectedOuter.id)
                    .compose(
                        DialogTransformers.createDialogTransformer<MallOrderRejected>(this)
                    )
                    .subscribeWith(
                        object : ApiSubscriber2<MallOrderRejected>() {
                            override fun onSuccess(rejected: MallOrderRejected?) {
                                // 取消申请成功
                                EventBus.getDefault().post(RejectedChangedEvent(rejectedOrder!!.id))

                                // This follow-up reload has no DialogTransformers step, unlike the
                                // cancel call above it. Its onSuccess parameter shadows the field,
                                // so the assignment uses the qualified this.
                                addDisposable(UserApi.getMallRejectedDetail(rejectedOrder!!.id)
                                    .subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false) {
                                        override fun onSuccess(rejectedOrder: MallOrderRejected?) {
                                            this@MallRejectedDetailActivity.rejectedOrder =
                                                rejectedOrder
                                            showRejectedInfo(this@MallRejectedDetailActivity.rejectedOrder)
                                        }
                                    })
                                )
                            }
                        }
                    )
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    // 修改退换货申请：
    private fun openModifyPage(rejectedOuter: MallOrderRejected?, view: View) {
        // The goods are copied into a fresh ArrayList, so MallRejectedSubmitActivity.launch always
        // gets a non-null list, empty when preApplyItem is null or empty. applyType and orderId
        // are forced with !!, so a null in either throws before the launch.
        if (rejectedOuter != null) {
            val tempList: ArrayList<MallRejectedGoods> = ArrayList<MallRejectedGoods>()
            val preApplyItem = rejectedOuter.preApplyItem
            if (preApplyItem != null && preApplyItem.isNotEmpty()) {
                tempList.addAll(rejectedOuter.preApplyItem!!)
            }
            MallRejectedSubmitActivity.launch(
                this,
                rejectedOuter.applyType!!,
                rejectedOuter.orderId!!,
                tempList
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    // 确认取消申请：
    private fun confirmCancelModify(rejectedOuter: MallOrderRejected?, view: View) {
        // Same dialog text and buttons as confirmCancelReject. It is reached from the cancel
        // button of the rejected-refund statuses and continues to requestCancelModify.
        showConfirmDialog(
            "",
            getString(R.string.mall_rejected_cancel_content),
            getString(R.string.mall_order_release_think),
            null,
            getString(R.string.confirm),
            View.OnClickListener {
                requestCancelModify(rejectedOuter, view)
            },
            true
        )
    }

    /**
     * Same sequence as requestCancelReject: cancelMallReject, then the event, then a reload
     * without the dialog transformer and a re-render. The event and reload ids come from the
     * rejectedOrder field.
     */
    private fun requestCancelModify(rejectedOuter: MallOrderRejected?, view: View) {
        if (rejectedOuter != null) {
            addDisposable(
                UserApi
                    .cancelMallReject(rejectedOuter.id)
                    .compose(DialogTransformers.createDialogTransformer<MallOrderRejected>(this))
                    .subscribeWith(
                        object : ApiSubscriber2<MallOrderRejected>() {
                            override fun onSuccess(rejected: MallOrderRejected?) {
                                // 取消申请成功
                                EventBus.getDefault().post(RejectedChangedEvent(rejectedOrder!!.id))

                                addDisposable(UserApi.getMallRejectedDetail(rejectedOrder!!.id)
                                    .subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false) {
                                        override fun onSuccess(rejectedOrder: MallOrderRejected?) {
                                            this@MallRejectedDetailActivity.rejectedOrder =
                                                rejectedOrder
                                            showRejectedInfo(this@MallRejectedDetailActivity.rejectedOrder)
                                        }
                                    })
                                )
                            }
                        }
                    )
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    /**
     * Same dialog as the other cancel confirmations. It is reached from the cancel button shown
     * while a return or exchange is processing.
     */
    private fun confirmCancelReturn(rejectedOuter: MallOrderRejected?, view: View) {
        showConfirmDialog(
            "",
            getString(R.string.mall_rejected_cancel_content),
            getString(R.string.mall_order_release_think),
            null,
            getString(R.string.confirm),
            View.OnClickListener {
                requestCancelReturn(rejectedOuter, view)
            },
            true
        )
    }

    /**
     * Same cancel, event and reload sequence as requestCancelReject, sending cancelMallReject for
     * rejectedOuter.id.
     */
    private fun requestCancelReturn(rejectedOuter: MallOrderRejected?, view: View) {
        if (rejectedOuter != null) {
            addDisposable(
                UserApi
                    .cancelMallReject(rejectedOuter.id)
                    .compose(
                        DialogTransformers.createDialogTransformer<MallOrderRejected>(this)
                    )
                    .subscribeWith(
                        object : ApiSubscriber2<MallOrderRejected>() {
                            override fun onSuccess(rejected: MallOrderRejected?) {
                                // 取消申请成功
                                EventBus.getDefault().post(RejectedChangedEvent(rejectedOrder!!.id))

                                addDisposable(UserApi.getMallRejectedDetail(rejectedOrder!!.id)
                                    .subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false) {
                                        override fun onSuccess(rejectedOrder: MallOrderRejected?) {
                                            this@MallRejectedDetailActivity.rejectedOrder =
                                                rejectedOrder
                                            showRejectedInfo(this@MallRejectedDetailActivity.rejectedOrder)
                                        }
                                    })
                                )
                            }
                        }
                    )
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    /**
     * Opens the shipping-entry screen with the request's applyType, forced non-null, and its id. A
     * null request only toasts.
     */
    private fun openTransportEdit(rejectedOuter: MallOrderRejected?, view: View) {
        if (rejectedOuter != null) {
            MallRejectedTransportEditActivity.launch(
                this,
                rejectedOuter.applyType!!,
                rejectedOuter.id
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    /**
     * Receipt confirmation. Its positive button reuses the confirm-receipt label and leads to
     * requestConfirmReceive.
     */
    private fun confirmReceive(rejectedOuter: MallOrderRejected?, view: View) {
        showConfirmDialog(
            "",
            getString(R.string.mall_rejected_confirm_content),
            getString(R.string.cancel),
            null,
            getString(R.string.mall_rejected_button_return_confirm),
            View.OnClickListener {
                requestConfirmReceive(rejectedOuter, view)
            },
            true
        )
    }

    /**
     * Calls confirmMallRejectReceived. Success alone triggers the event and the reload, whatever
     * Int comes back, following the same pattern as the cancel flows.
     */
    private fun requestConfirmReceive(rejectedOuter: MallOrderRejected?, view: View) {
        if (rejectedOuter != null) {
            addDisposable(
                UserApi
                    .confirmMallRejectReceived(rejectedOuter.id)
                    .compose(
                        DialogTransformers.createDialogTransformer<Int>(this)
                    )
                    .subscribeWith(
                        object : ApiSubscriber2<Int>() {
                            override fun onSuccess(value: Int?) {
                                // 确认收货成功
                                EventBus.getDefault().post(RejectedChangedEvent(rejectedOrder!!.id))

                                addDisposable(UserApi.getMallRejectedDetail(rejectedOrder!!.id)
                                    .subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false) {
                                        override fun onSuccess(rejectedOrder: MallOrderRejected?) {
                                            this@MallRejectedDetailActivity.rejectedOrder =
                                                rejectedOrder
                                            showRejectedInfo(this@MallRejectedDetailActivity.rejectedOrder)
                                        }
                                    })
                                )
                            }
                        }
                    )
            )
        } else {
            ToastUtils.showStringRes(R.string.tip_get_rejected_info)
        }
    }

    private fun openDeliveryDetail(view: View) {
        // Does nothing when the current field has no deliverySn, so the delivery button stays
        // inert until a loaded request carries one.
        if (this.rejectedOrder?.deliverySn != null) {
            MallTransportActivity.start(this, rejectedOrder!!.deliverySn!!)
        }
    }

    private fun loadTransportInfo() {
        // Only acts when the current request has a deliverySn. It wires the arrow and the card to
        // the tracking screen, then fetches tracking data. The card is made visible only on
        // success or a business error, so other failures leave it as the layout set it.
        if (rejectedOrder?.deliverySn != null) {
            findViewById<ImageView>(R.id.iv_mall_order_transport_arrow).setOnClickListener {
                MallTransportActivity.start(this, rejectedOrder?.deliverySn!!)
            }
            findViewById<RelativeLayout>(R.id.layout_mall_transport).setOnClickListener {
                openTransportLayout(it)
            }
            addDisposable(UserApi.getTransportInfo(rejectedOrder?.deliverySn!!)
                .subscribeWith(object : ApiSubscriber2<MallTransport>(false) {
                    // A business error still shows the card, with a failure status and a prompt to
                    // open the courier details.
                    override fun onBusinessError(e: Throwable) {
                        findViewById<RelativeLayout>(R.id.layout_mall_transport).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                            "获取状态失败"
                        findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).text =
                            "点击查看快递详情"
                    }

                    override fun onSuccess(transport: MallTransport?) {
                        findViewById<RelativeLayout>(R.id.layout_mall_transport).visibility =
                            View.VISIBLE
                        // Default info line. Only states 0 and 4 replace it, and a last trace
                        // further down replaces it again.
                        var transportInfo = "点击查看快递详情"
                        if (transport == null) {
                            findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                "暂无轨迹信息"
                            findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).text =
                                "点击查看快递详情"
                        } else {
                            // state is compared as a string. Each known code picks an icon and a
                            // status label. Unknown codes get the error icon and the no-trace
                            // label.
                            when (transport.state) {
                                "0" -> {
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status)
                                        .setImageResource(R.drawable.ic_transport_send)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                        "已发货"
                                    transportInfo = "您的订单已进入仓库，包裹正在等待揽收。"
                                }
                                "1" -> {
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status)
                                        .setImageResource(R.drawable.ic_transport_going)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                        "已揽收"
                                }
                                "2" -> {
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status)
                                        .setImageResource(R.drawable.ic_transport_going)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                        "运输中"
                                }
                                "3" -> {
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status)
                                        .setImageResource(R.drawable.ic_transport_get)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                        "已签收"
                                }
                                "4" -> {
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status)
                                        .setImageResource(R.drawable.icon_transport_error)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                        "物流异常"
                                    transportInfo = "快件出现异常，请联系客服或快递公司协助处理。"
                                }
                                else -> {
                                    findViewById<ImageView>(R.id.iv_mall_order_transport_status)
                                        .setImageResource(R.drawable.icon_transport_error)
                                    findViewById<TextView>(R.id.tv_mall_order_transport_status).text =
                                        "暂无轨迹信息"
                                }
                            }
                            val traces = transport.traces
                            if (!traces.isNullOrEmpty()) {
                                // 显示最后一条轨迹
                                val trace: MallTransportTrace = traces[traces.size - 1]
                                transportInfo = "[${trace.location}]${trace.acceptStation}"
                            }
                            findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info).text =
                                transportInfo
                            // Links found in the info text are handled here. Web and mail links
                            // are only logged. A phone number goes through
                            // checkCallPermissionAndDial, which dials only once CALL_PHONE is
                            // granted.
                            findViewById<QMUILinkTextView>(R.id.tv_mall_order_transport_info)
                                .setOnLinkClickListener(object : QMUILinkTextView.OnLinkClickListener {
                                    override fun onWebUrlLinkClick(url: String) {
                                        LogUtils.log(TAG, "识别到网页链接是：$url")
                                    }

                                    override fun onMailLinkClick(mailAddress: String) {
                                        LogUtils.log(TAG, "识别到邮件地址是：$mailAddress")
                                    }

                                    override fun onTelLinkClick(phoneNumber: String) {
                                        LogUtils.log(TAG, "识别到电话号码是：$phoneNumber")
                                        checkCallPermissionAndDial(phoneNumber)
                                    }
                                })
                        }
                    }
                })
            )
        }
    }

    private fun openTransportLayout(view: View) {
        // Records the MALL_OrderDetail_Express event for the user, then opens the tracking screen.
        // It is reached from the card listener, which loadTransportInfo only sets when deliverySn
        // was present.
        AnalyticsReporter.reportEventWithUser(this, "MALL_OrderDetail_Express")

        MallTransportActivity.start(this, rejectedOrder?.deliverySn!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK with request code 1000 starts a reload. Every other result skips straight
        // to super, which is called in all cases after any reload has been started.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    // 刷新当前界面的数据
                    if (rejectedOrder != null) {
                        addDisposable(UserApi.getMallRejectedDetail(rejectedOrder!!.id)
                            .compose(DialogTransformers.createDialogTransformer<MallOrderRejected>(this))
                            .subscribeWith(object : ApiSubscriber2<MallOrderRejected>(false) {
                                override fun onSuccess(rejectedOrderInner: MallOrderRejected?) {
                                    // The event carries the id of the request that was on screen.
                                    // Only after that is the field replaced by the reloaded
                                    // request and re-rendered.
                                    EventBus.getDefault().post(RejectedChangedEvent(rejectedOrder!!.id))
                                    rejectedOrder = rejectedOrderInner
                                    showRejectedInfo(rejectedOrder)
                                }
                            })
                        )
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun openAppSettings(view: View) {
        // Opens this app's system settings through AppLinkRouter. It is reached from the positive
        // button of the call-permission dialog.
        AppLinkRouter.openAppSettings(this)
    }
}
