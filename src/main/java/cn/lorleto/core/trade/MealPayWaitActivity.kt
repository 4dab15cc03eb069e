/*
 * Shows a waiting page for a meal order paid through Alipay, where the user can pay again or go
 * back to choosing a payment type. The order and a trade number arrive as intent extras and are
 * read in initView. A retry asks UserApi for a prepay, stores the returned order, sets hadPayRetry
 * and opens Alipay with the returned order string. When the page resumes with that flag set, it
 * clears the flag and queries the Alipay status by trade number to decide between waiting, a
 * failure toast or the success page.
 */
package cn.lorleto.core.trade

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.data.OrderMealOrder
import cn.lorleto.core.data.OrderMealResult
import cn.lorleto.core.data.PayOrderStatus
import cn.lorleto.core.data.PayResultInfo
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.util.tools.DeviceUtils
import cn.lorleto.core.util.tools.ToastUtils
import cn.lorleto.core.manager.AppContext
import cn.lorleto.core.manager.alipay.AliUtils
import kotlinx.android.synthetic.main.activity_mall_pay_wait.*

class MealPayWaitActivity : BaseActivity() {

    /**内部跳转常量**/
    companion object Launcher {
        private const val KEY_ORDER_PAY = "pay_order"
        private const val KEY_REQUEST_ZL_TRADE_NO = "request_zl_trade_no"

        /**
         * Does nothing for a null context; the order travels as a Parcelable extra, matching
         * getParcelableExtra in initView.
         */
        fun start(context: Context?, order: OrderMealOrder?, tradeNo: String?) {
            context ?: return
            val intent = Intent(context, MealPayWaitActivity::class.java)
            intent.putExtra(KEY_ORDER_PAY, order)
            intent.putExtra(KEY_REQUEST_ZL_TRADE_NO, tradeNo)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_mall_pay_wait

    private var orderInfo: OrderMealOrder? = null
    // Replaced in initView by the extra, which may be null; onResume skips the status query when
    // it is null or empty.
    private var zlTradeNo: String? = ""
    private var payAmount = 0.0
    /**返回后是否会有调回**/
    private var hadPayRetry = false

    override fun initView() {
        setupTitleBar("", true)
        orderInfo = intent.getParcelableExtra(KEY_ORDER_PAY)
        zlTradeNo = intent.getStringExtra(KEY_REQUEST_ZL_TRADE_NO)
        // Read once from the launch order, e.g. an orderPrice of 25.5 gives 25.5, which is later
        // sent as "25.5"; a missing price gives 0.0.
        payAmount = orderInfo?.orderPrice?:0.0
        btn_pay_continue.setOnClickListener { requestPrePay() }
        btn_pay_complete.setOnClickListener {
            orderInfo?.let {
                // Goes back to payment type selection with the current order, passing an empty
                // trade number when none was given.
                MealSelectPayTypeActivity.start(this@MealPayWaitActivity, it, zlTradeNo?:"")
                finish()
            }?:ToastUtils.showToast("未获取到订单信息")
            finish()
        }
    }

    // With an order, back first opens payment type selection; without one, only the default back
    // handling runs.
    override fun onBackPressed() {
        orderInfo?.let {
            MealSelectPayTypeActivity.start(this, it, zlTradeNo?:"")
            finish()
        }

        super.onBackPressed()
    }

    /**请求预支付**/
    private fun requestPrePay() {
        val order = orderInfo?: run {
            ToastUtils.showToast("未获取到订单信息")
            return
        }
        // 记录选择的支付方式
        AppContext.getInstance().setPaymentType(PaymentType.Alipay.type)

        val deviceIp = DeviceUtils.getIpAddress(this)


        // sn, commonCode and productList must be non-null or the !! throws; the channel is fixed
        // to "zl_zfb".
        val subscription = UserApi.orderPrePay(
            order.sn!!,
            order.commonCode!!,
            order.productList!!,
            null,
            null,
            order.remark,
            payAmount.toString(),
            "zl_zfb",
            order.shopName,
            deviceIp)
            .subscribeWith(object : ApiSubscriber<OrderMealResult>() {
                override fun onFailed(e: Throwable) {

                }

                override fun onResult(t: OrderMealResult?) {
                    if (t == null) {
                        ToastUtils.showToast("支付失败，请重试")
                        return
                    }
                    // Set only after a non-null prepay result, so onResume checks the status only
                    // once a retry has reached the server.
                    hadPayRetry = true
                    // The server's copy replaces the stored order, so later back and success
                    // navigation use it.
                    orderInfo = t.orderInfo

                    //如果需要支付
                    if (t.alipayOrder != null) {
                        // 调用支付
                        openAlipay(t.alipayOrder)
                    } else {
                        ToastUtils.showToast("获取支付信息失败，请重试")
                    }
                }
            })
        addDisposable(subscription)
    }

    /**打开支付宝支付**/
    private fun openAlipay(url: String?) {
        // Without Alipay installed only a toast appears, but hadPayRetry stays set, so the next
        // resume still queries the status.
        val isInstall = AliUtils.checkAliPayInstalled(this)
        if (isInstall) {
            AliUtils.startPay(this, url)
        } else {
            ToastUtils.showResToast(R.string.tip_no_alipay_app)
        }
    }

    override fun onResume() {
        super.onResume()
        if (hadPayRetry) {
            // Cleared before the query so each retry leads to at most one status check.
            hadPayRetry = false
            if (zlTradeNo.isNullOrEmpty()) {
                return
            }
            val subscription = UserApi.getAliPayStatus(zlTradeNo)
                .subscribeWith(object : ApiSubscriber<PayResultInfo>(false) {
                    override fun onFailed(e: Throwable) {
                    }

                    override fun onResult(info: PayResultInfo?) {
                        // The trade number stays, so a payment made again from this page is
                        // checked on the next return too.
                        if (info == null) {
                            return
                        }
                        // Init waits, Invalid shows a failure toast, and every other status is
                        // treated as paid.
                        when (info.status) {
                            PayOrderStatus.Init -> handlePayPending()
                            PayOrderStatus.Invalid -> {
                                showPayFailedToast()
                            }
                            else -> {
                                navigateToPaySuccess()
                            }
                        }
                    }
                })
            addDisposable(subscription)
        }
    }

    /**等待支付成功**/
    private fun handlePayPending() {

    }

    /**显示支付失败提示**/
    private fun showPayFailedToast() {
        ToastUtils.showToast("支付失败，请重试")
    }

    /**支付成功跳转**/
    private fun navigateToPaySuccess() {
        orderInfo?.let {
            // Hands payAmount, the price read at launch, to the success page and closes this one;
            // nothing happens when orderInfo is null.
            MealPaySuccessActivity.start(this, it, payAmount)
            finish()
        }
    }
}
