/*
 * Shows the detail screen for one mall refund or return order. The order arrives as an Intent
 * extra and is drawn at once, then replaced by a fresh copy fetched with getMallRejectedDetail and
 * drawn again. updateOrderLayout fills the order fields and hands the status to
 * updateRejectedStatus, which picks the status texts and, only for the four apply states, shows a
 * cancel button. Cancelling asks for confirmation, calls cancelMallReject, stores the returned
 * order in rejectedOrder and redraws only the status section.
 */
package cn.lorleto.core.trade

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
import cn.lorleto.core.common.widget.SingleButtonDialog
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.OrderMallRefuseStatus
import cn.lorleto.core.data.OrderMallRejectedType
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.toast.ToastUtils
import cn.lorleto.core.util.RxTransformers
import cn.lorleto.core.util.text.PriceFormatter
import cn.lorleto.core.util.text.StringUtils
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration
import com.app.uicomponent.util.DensityUtils
import kotlinx.android.synthetic.main.activity_mall_rejected_detail.*

class MallRejectedDetailActivity : BaseActivity() {

    companion object {
        private const val DEBUG_TAG = "debug"

        /**
         * initView reads the order back with getParcelableExtra under this same key, so the two
         * must stay equal.
         */
        private const val EXTRA_REJECTED_ORDER = "rejected_order"
        fun start(context: Context?, order: MallOrderRejected) {
            // With a null context nothing is launched and the call returns silently.
            context ?: return
            val intent = Intent(context, MallRejectedDetailActivity::class.java)
            intent.putExtra(EXTRA_REJECTED_ORDER, order)
            context.startActivity(intent)
        }

    }

    /**
     * 通过 Intent 传入的退单，可能为 null
     */
    private var rejectedOrder: MallOrderRejected? = null

    /**
     * reboot 为 true 时只显示单个按钮，否则显示释放/分享两个按钮
     */
    private fun updateLockButton(
        reboot: Boolean,
        releaseText: String?,
        shareText: String?,
        rebootText: String?,
        releaseListener: View.OnClickListener?,
        shareListener: View.OnClickListener?,
        rebootListener: View.OnClickListener?
    ) {
        // The two modes are exclusive: reboot mode hides release and share and shows only
        // btn_rejected_set_reboot; the other mode does the reverse, so exactly one group is
        // visible after each call.
        if (reboot) {
            btn_release_client.visibility = View.GONE
            btn_share_client.visibility = View.GONE
            btn_rejected_set_reboot.visibility = View.VISIBLE
            btn_rejected_set_reboot.text = rebootText
            // Listeners are reassigned on every call, so a redraw replaces the handler left by the
            // previous render.
            btn_rejected_set_reboot.setOnClickListener(rebootListener)
        } else {
            btn_release_client.visibility = View.VISIBLE
            btn_share_client.visibility = View.VISIBLE
            btn_rejected_set_reboot.visibility = View.GONE
            btn_release_client.text = releaseText
            btn_share_client.text = shareText
            btn_release_client.setOnClickListener(releaseListener)
            btn_share_client.setOnClickListener(shareListener)
        }
    }

    // Called twice per screen: first with the Intent copy, then with the server copy. A null order
    // still renders, leaving rows empty or with placeholders.
    private fun updateOrderLayout(order: MallOrderRejected?) {
        updateRejectedStatus(OrderMallRefuseStatus.stateOf(order?.status), order)
        // A null order gives a null rejectedType, which is not EXCHANGE, so the paid row is still
        // shown for a missing order. Only exchange orders hide it.
        if (order?.rejectedType != OrderMallRejectedType.EXCHANGE) {


            layout_selected.visibility = View.VISIBLE
            var goodsPrice = PriceFormatter.formatPrice(order?.orderPrice)
            // A missing score counts as 0, so no points suffix is added. For example, if
            // formatPrice returns "12.00" and the score is 50, the row becomes "12.00+50积分".
            val goodsScore = order?.orderUserScore ?: 0
            if (goodsScore > 0) {
                goodsPrice = "$goodsPrice+${goodsScore}积分"
            }
            layout_selected.setContent(getString(R.string.format_pay_money, goodsPrice))
        } else {
            layout_selected.visibility = View.GONE
        }
        // The listener captures the order passed to this call; the second render replaces it with
        // one holding the fetched order.
        layout_rejected_process.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (order != null) {
                    // Only the id is passed on, so the process screen works from that id alone.
                    MallRejectedProcessActivity.start(this@MallRejectedDetailActivity, order.id)
                } else {
                    ToastUtils.show("未获取到退单信息")
                }
            }
        })
        // A new adapter is built on every render and replaces the previous one instead of updating
        // it.
        val rejectedAdapter = RejectedGoodsAdapter(order?.preApplyItem, false)
        rv_rejected_goods.adapter = rejectedAdapter
        layout_rejected_order_sn.setContent(order?.orderSn)
        layout_rejected_order_sn.setCopyShow(true)
        layout_rejected_order_sn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The copied value is whatever the row currently shows, not order.orderSn read
                // directly.
                val content = layout_rejected_order_sn.getContent()
                // An empty row shows a toast and skips the clipboard write. Otherwise the success
                // toast is shown before the copy runs.
                if (content == null || content.isEmpty()) {
                    ToastUtils.show("无退单号")
                } else {
                    ToastUtils.show("复制成功")
                    copyActivityCode(layout_rejected_order_sn.getContent().toString())
                }
            }
        })
        layout_rejected_create_time.setContent(order?.rejectedCreateTime)
        layout_rejected_server_type.setContent(order?.rejectedTypeString)
        layout_rejected_reason.setContentTextMaxLine(2)
        // A null order yields a null reason, which takes the "无" branch, so the !! below is
        // reached only when order and reason are both non-null.
        if (!order?.reason.isNullOrEmpty()) {
            layout_rejected_reason.setContent(StringUtils.limit(order!!.reason, 16))
        } else {
            layout_rejected_reason.setContent("无")
        }
    }

    // The button area is hidden first, so only the apply branch can make it visible. Every branch
    // sets both the status line and the tip line.
    private fun updateRejectedStatus(status: OrderMallRefuseStatus, rejected: MallOrderRejected?) {
        layout_rejected_mall_btn.visibility = View.GONE
        when (status) {
            // These four apply states are the only ones that offer cancelling.
            OrderMallRefuseStatus.APPLY, OrderMallRefuseStatus.APPLY_VIRTUAL,
            OrderMallRefuseStatus.APPLY_RETURN, OrderMallRefuseStatus.APPLY_EXCHANGE -> {
                layout_rejected_mall_btn.visibility = View.VISIBLE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_waited)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_waited)
                // reboot=true shows only the single cancel button, so the release and share texts
                // and listeners passed here are ignored.
                updateLockButton(
                    true, "", "",
                    getString(R.string.mall_rejected_button_cancel), null, null,
                    View.OnClickListener {
                        // The negative button has no listener; only the positive button starts the
                        // cancel request.
                        showCommonDialog("",
                            getString(R.string.mall_rejected_cancel_content),
                            getString(R.string.mall_order_release_think),
                            null, getString(R.string.confirm), object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // rejected is the order this render was given, not necessarily
                                    // the current rejectedOrder.
                                    if (rejected != null) {
                                        // The request is registered with addDisposable and bound
                                        // to the activity lifecycle through bindLifecycle.
                                        addDisposable(
                                            UserApi.cancelMallReject(rejected.id)
                                                .compose(
                                                    RxTransformers.bindLifecycle(
                                                        this@MallRejectedDetailActivity
                                                    )
                                                )
                                                .subscribeWith(object :
                                                    ApiObserver<MallOrderRejected>(false) {
                                                    // This parameter shadows the outer rejected. A null
                                                    // response leaves the screen unchanged.
                                                    override fun onSuccess(rejected: MallOrderRejected?) {
                                                        if (rejected != null) {
                                                            rejectedOrder = rejected
                                                            // Only the status section is redrawn; the price,
                                                            // goods and reason rows keep the values from the
                                                            // last full render.
                                                            updateRejectedStatus(
                                                                OrderMallRefuseStatus.stateOf(
                                                                    rejectedOrder?.status
                                                                ),
                                                                rejectedOrder
                                                            )
                                                        }
                                                    }
                                                })
                                        )
                                    } else {
                                        ToastUtils.show("未获取到退单信息")
                                    }
                                }
                            })
                    })
            }

            // No action is available while a refund is in progress.
            OrderMallRefuseStatus.REFUNDING_VIRTUAL,
            OrderMallRefuseStatus.REFUNDING, OrderMallRefuseStatus.REFUNDING_RETURN -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_refunding)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_refunding)
            }

            // The tip shows successTime instead of a resource string; a null time leaves the tip
            // blank.
            OrderMallRefuseStatus.REFUND_SUCCESS -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_refund_success)
                mall_rejected_detail_status_tip.text = rejected?.successTime
            }
            // Repeats the REFUND_SUCCESS branch for the virtual variant, with the same texts.
            OrderMallRefuseStatus.REFUND_SUCCESS_VIRTUAL -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_refund_success)
                mall_rejected_detail_status_tip.text = rejected?.successTime
            }
            OrderMallRefuseStatus.REFUND_FAIL_REFUSED -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text =
                    getString(R.string.mall_rejected_status_refunded_failed)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_refunded_failed)
            }

            // Each closed group covers the plain, return and exchange variants. All three closed
            // groups share one status text and differ only in the tip.
            OrderMallRefuseStatus.CLOSED_REVOCATION,
            OrderMallRefuseStatus.CLOSED_REVOCATION_RETURN, OrderMallRefuseStatus.CLOSED_REVOCATION_EXCHANGE-> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_close)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_close_cancel)
            }

            OrderMallRefuseStatus.CLOSED_OVER_LIMIT,
            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_RETURN, OrderMallRefuseStatus.CLOSED_OVER_LIMIT_EXCHANGE -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_close)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_close_long_time)
            }

            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES,
            OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES_RETURN, OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES_EXCHANGE -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_close)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_close_more_time)
            }

            OrderMallRefuseStatus.PROCESSING_RETURN, OrderMallRefuseStatus.PROCESSING_EXCHANGE -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text =
                    getString(R.string.mall_rejected_status_return_process)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_return_process)
            }

            OrderMallRefuseStatus.PROCESSING_BUYER_DELIVERY -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_return)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_return)
            }

            // Reuses the tip string of PROCESSING_BUYER_DELIVERY; EXCHANGE_SUCCESS below reuses it
            // as well.
            OrderMallRefuseStatus.RETURN_SUCCESS -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_return_success)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_return)
            }

            OrderMallRefuseStatus.PROCESSING_EXCHANGE_BUYER_DELIVERY -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_exchange)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_exchange)
            }
            // Seller-delivery and buyer-delivery exchange states share the tip and differ only in
            // the status text.
            OrderMallRefuseStatus.PROCESSING_EXCHANGE_SELLER_DELIVERY -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_exchange_process)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_exchange)
            }
            OrderMallRefuseStatus.EXCHANGE_SUCCESS -> {
                layout_rejected_mall_btn.visibility = View.GONE
                tv_mall_rejected_status.text = getString(R.string.mall_rejected_status_exchange_success)
                mall_rejected_detail_status_tip.text =
                    getString(R.string.mall_rejected_tip_return)
            }
        }
    }

    // The flag defaults to true, so a dialog can be dismissed with back or by cancelling unless
    // the caller passes false.
    private fun showCommonDialog(
        title: String,
        content: String,
        negativeText: String,
        negativeClick: View.OnClickListener? = null,
        positiveText: String,
        positiveClick: View.OnClickListener? = null,
        isBacKeykDismiss: Boolean = true
    ) {
        val dialog = CommonDialogBuilder()
        dialog.setTitle(title)
            .setContent(content)
            .setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick)
            .show(supportFragmentManager)
        // The back-key and cancelable settings are applied to the builder after show has been
        // called.
        dialog.setBackKeyDismiss(isBacKeykDismiss)
        dialog.setCancelable(isBacKeykDismiss)
    }

    private fun showSingleBtnDialog(
        title: String,
        content: String,
        positiveText: String,
        listener: View.OnClickListener? = null
    ) {
        // Shown on supportFragmentManager, with a single button whose listener may be null.
        SingleButtonDialog().setTitle(title)
            .setContent(content)
            .setButton(positiveText, listener)
            .show(supportFragmentManager)
    }

    // The order of steps matters: the RecyclerView must have its layout manager before
    // updateOrderLayout sets the adapter, and the Intent copy is drawn before the network copy
    // replaces it.
    override fun initView() {
        initTitleBar("退款详情", true)

        // Null when the extra is missing; the code below still renders and then shows a toast.
        rejectedOrder = intent.getParcelableExtra(EXTRA_REJECTED_ORDER)
        iv_help.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SobotActivity.start(this@MallRejectedDetailActivity)
            }
        })
        rv_rejected_goods.layoutManager = LinearLayoutManager(this)
        // 14dp is converted to pixels once and used for both divider arguments.
        val dividerSize = DensityUtils.dp2px(14f)
        // The count check adds the divider only once, so a repeated initView does not stack
        // spacing.
        if (rv_rejected_goods.itemDecorationCount == 0) {
            rv_rejected_goods.addItemDecoration(
                SimpleDividerDecoration(
                    this,
                    dividerSize,
                    dividerSize
                )
            )
        }
        // Draws the Intent data at once so the screen is filled before the request returns.
        updateOrderLayout(rejectedOrder)
        // A local val gives a stable non-null value for the id; the var property could be
        // reassigned by a callback.
        val rejected = rejectedOrder
        if (rejected != null) {
            addDisposable(
                UserApi.getMallRejectedDetail(rejected.id)
                    .compose(RxTransformers.bindLifecycle(this))
                    .subscribeWith(object : ApiObserver<MallOrderRejected>(false) {
                        // Unlike the cancel path, a null response is stored and drawn, which turns
                        // the screen into placeholders.
                        override fun onSuccess(rejected: MallOrderRejected?) {
                            rejectedOrder = rejected
                            updateOrderLayout(rejectedOrder)
                        }
                    })
            )
        } else {
            // Without an order no request is sent; the placeholder layout from
            // updateOrderLayout(null) stays on screen.
            ToastUtils.show("未获取到退单信息")
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_rejected_detail
    }

    private fun copyActivityCode(code: String) {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE, so the cast to ClipboardManager
        // holds.
        val clipboard =
            this.getSystemService("clipboard") as ClipboardManager
        // The clip is plain text with a null label; setting it replaces the current primary clip.
        val clip = ClipData.newPlainText(null, code)
        clipboard.setPrimaryClip(clip)
    }

}
