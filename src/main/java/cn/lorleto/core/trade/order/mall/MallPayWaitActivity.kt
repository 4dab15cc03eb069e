/*
 * Shows a waiting screen for a mall order whose payment did not go through, letting the user retry
 * through the Alipay gateway or go back to choosing a payment type. The launcher passes the order
 * and an optional trade number as extras, which initView reads before wiring the buttons. A retry
 * calls the prepay API; when it answers with a gateway payment, the activity stores the trade
 * number and sets hadPayRetry before handing the URL to the Alipay app. The next onResume sees
 * that flag, clears it and asks the server once for the order status. It then reports failure or
 * opens the success screen, clearing the trade number in both cases.
 */
package cn.lorleto.core.trade.order.mall

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.widget.Button
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.PayMallZLResult
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.ali.AliPayHelper

class MallPayWaitActivity : BaseActivity() {
    companion object Launcher {
        private const val KEY_ORDER_PAY = "pay_order"
        private const val KEY_REQUEST_ZL_TRADE_NO = "request_zl_trade_no"
        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?, order: OrderMallOrder?, tradeNo: String?) {
            if (context == null) return
            val intent = Intent(context, MallPayWaitActivity::class.java)
            intent.putExtra(KEY_ORDER_PAY, order)
            intent.putExtra(KEY_REQUEST_ZL_TRADE_NO, tradeNo)
            context.startActivity(intent)
        }
    }

    private var orderInfo: OrderMallOrder? = null
    /**
     * Set only when a gateway payment URL has been produced, so that the next onResume checks the
     * status once; onResume resets it before querying.
     */
    private var hadPayRetry = false
    /**
     * Amount passed to the success screen: it starts as the order's realPayPrice and is replaced
     * by the amount the prepay response returns.
     */
    private var payAmount = 0.0
    /**
     * Trade number used for the status query; it is cleared once a query settles as invalid, paid
     * or a business error, which stops further checks until a new prepay stores another.
     */
    private var zlTradeNo: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_pay_wait
    }

    override fun initView() {
        initTitleBar("", true)
        AnalyticsReporter.reportEventWithUser(this, "PaymentSuc_fail")

        orderInfo = intent.getParcelableExtra(KEY_ORDER_PAY)
        zlTradeNo = intent.getStringExtra(KEY_REQUEST_ZL_TRADE_NO)

        orderInfo?.run {
            this@MallPayWaitActivity.payAmount = realPayPrice
        }

        findViewById<Button>(R.id.btn_pay_continue).setOnClickListener {
            requestZlPrePay()
        }
        // Returns the user to payment type selection with the same order, or shows a tip when no
        // order came in the intent; the screen closes either way.
        findViewById<Button>(R.id.btn_pay_complete).setOnClickListener {
            if (orderInfo != null) {
                MallSelectPayTypeActivity.start(this, orderInfo!!, true, false)
                finish()
            } else {
                ToastUtils.showToast(R.string.tip_get_order_info)
            }
            finish()
        }
    }

    /**
     * With an order, goes back to payment type selection carrying the current trade number before
     * finishing; the default back handling runs in both cases.
     */
    override fun onBackPressed() {
        orderInfo?.run {
            MallSelectPayTypeActivity.startWithTradeNo(this@MallPayWaitActivity, this, true, false, zlTradeNo ?: "")
            finish()
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // After returning from the Alipay gateway, check the order status once
        if (hadPayRetry) {
            hadPayRetry = false
            if (!zlTradeNo.isNullOrEmpty()) {
                addSubscription(
                    UserApi.getZLMallOrderStatus(zlTradeNo)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<Int?>(false) {
                            override fun onSuccess(t: Int?) {
                                // A null status ends the callback without touching the trade
                                // number.
                                val orderStatus = t ?: return
                                when {
                                    // Both unpaid states keep zlTradeNo, so pressing back still
                                    // hands it to the payment type screen.
                                    OrderMallOrderStatus.stateOf(orderStatus) == OrderMallOrderStatus.UnPay || OrderMallOrderStatus.stateOf(
                                        orderStatus
                                    ) == OrderMallOrderStatus.UnPay_VIRTURE -> {
                                        onPayConfirmed()
                                    }
                                    OrderMallOrderStatus.stateOf(orderStatus) == OrderMallOrderStatus.INVALID -> {
                                        zlTradeNo = ""
                                        toastPayFailed()
                                    }
                                    else -> {
                                        zlTradeNo = ""
                                        openPaySuccess()
                                    }
                                }
                            }

                            // A business error also clears the trade number, just as a settled
                            // invalid or paid status does.
                            override fun onBusinessError(e: Throwable) {
                                zlTradeNo = ""
                            }
                        })
                )
            }
        }
    }

    private fun toastPayFailed() {
        ToastUtils.showToast(R.string.tip_pay_failed)
    }

    private fun onPayConfirmed() {

    }

    /**
     * Passes the tracked payAmount and closes this screen; without an order nothing happens.
     */
    private fun openPaySuccess() {
        orderInfo?.run {
            MallPaySuccessActivity.start(this@MallPayWaitActivity, this, this@MallPayWaitActivity.payAmount, true)
            finish()
        }
    }

    private fun requestZlPrePay() {
        // Records Alipay as the chosen pay type in the shared user manager before the request is
        // sent.
        UserManager2.lazyInstance.payType = PaymentType.Alipay.type
        // The elvis branch after this block shows the order-info tip when orderInfo is null.
        orderInfo?.run {
            // An id of 0 is sent as a null pay id; for example, id 57 is sent as 57.
            val payId: Int? = if (this.id == 0) null else this.id

            addSubscription(
                UserApi.mallOrderZLPrePay(this.groupOrderSn, payId, PaymentType.Alipay.type, true)
                    .compose(DialogTransformers.createDialogTransformer(this@MallPayWaitActivity))
                    .subscribeWith(object : ApiSubscriber2<PayMallZLResult?>() {
                        override fun onBusinessError(e: Throwable) {

                        }

                        // Only the AlipayGateway pay type proceeds: it sets hadPayRetry and stores
                        // outTradeNo before opening the URL, so the status check in onResume has a
                        // trade number. The amount is taken from the response even when another
                        // pay type then shows the failure tip.
                        override fun onSuccess(t: PayMallZLResult?) {
                            if (t == null) {
                                ToastUtils.showToast(R.string.tip_pay_failed)
                                return
                            }
                            this@MallPayWaitActivity.payAmount = t.callPayParams.amount
                            when (t.callPayParams.payType) {
                                PaymentType.AlipayGateway.type -> {
                                    hadPayRetry = true
                                    zlTradeNo = t.callPayParams.outTradeNo
                                    openAlipayUrl(t.callPayParams.callPayParams)
                                }
                                else -> {
                                    ToastUtils.showToast(R.string.tip_pay_failed)
                                }
                            }
                        }
                    })
            )
        } ?: ToastUtils.showToast(R.string.tip_get_order_info)
    }

    /**
     * Opens the URL only when the Alipay app is installed, otherwise shows a tip; hadPayRetry has
     * already been set by the caller in either case.
     */
    private fun openAlipayUrl(url: String?) {
        val hadInstall = AliPayHelper.checkAliPayInstalled(this)
        if (hadInstall)
            AliPayHelper.openAlipayUrl(this, url)
        else ToastUtils.showToast(R.string.tip_no_alipay_app)
    }

    override fun initData() {

    }
}
