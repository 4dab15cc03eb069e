/*
 * Shows a payment-waiting screen for a meal order received as a MealOrderResult extra. The
 * continue button requests prepay data and hands its payData to Alipay. Any non-null prepay result
 * sets hadPayRetry, and the next onResume then asks the server for the order status: it stays put,
 * shows a failure toast, or opens the success screen with the amount read at start. The complete
 * button and the back press both return to the pay-type screen with the same order result.
 */
package cn.lorleto.core.trade.order.meal

import android.content.Context
import android.content.Intent
import android.widget.Button
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.MealOrderStatus
import cn.lorleto.core.data.MealPrePayResultInfo
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.ali.AliPayHelper

class MealPayWaitActivity : BaseActivity() {
    companion object {
        private const val KEY_REQUEST_ZL_TRADE_NO = "request_zl_trade_no"
        private const val KEY_ORDER_RESULT = "order_result"

        /**
         * A null context makes this do nothing. A null orderResult is still put into the extra,
         * and the screen then treats the order as missing.
         */
        fun start(context: Context?, orderResult: MealOrderResult?) {
            if (context == null) {
                return
            }
            context.startActivity(
                    Intent(context, MealPayWaitActivity::class.java)
                            .apply {
                                putExtra(KEY_ORDER_RESULT, orderResult)
                            }
            )
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_mall_pay_wait
    }

    override fun initView() {
        initTitleBar("", true)
        // These fields are read once here. Without the extra, orderNo becomes empty and payAmount
        // 0.0, and an empty orderNo blocks both the prepay request and the status check.
        mealOrderResult = intent.getParcelableExtra(KEY_ORDER_RESULT)
        orderNo = mealOrderResult?.resultOrderNo ?: ""
        payAmount = mealOrderResult?.orderTotalAmount ?: 0.00
        findViewById<Button>(R.id.btn_pay_continue).setOnClickListener {
            requestPrePay()
        }
        findViewById<Button>(R.id.btn_pay_complete).setOnClickListener {
            // Without an order result there is no screen to return to, so only a toast is shown
            // before this screen closes.
            if (mealOrderResult != null) {
                MealSelectPayTypeActivity.start(this, mealOrderResult!!)
                finish()
            } else {
                ToastUtils.showStringRes(R.string.tip_get_order_info)
            }
            finish()
        }
    }

    override fun onBackPressed() {
        // Reopens the pay-type screen with the same order before the default back handling runs.
        if (mealOrderResult != null) {
            MealSelectPayTypeActivity.start(this, mealOrderResult!!)
            finish()
        }
        super.onBackPressed()
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so each prepay result leads to one status check rather than
        // one on every later resume.
        if (hadPayRetry) {
            hadPayRetry = false
            if (orderNo.isNotEmpty()) {
                addDisposable((UserApi.checkMealOrderStatus(orderNo))
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<MealOrderCheckStatus>(false) {
                            override fun onSuccess(t: MealOrderCheckStatus?) {
                                // UnPay waits; a null result or a cancelled or closed order was not
                                // paid; any other status opens the success screen.
                                if (t?.mealOrderStatus == MealOrderStatus.UnPay) {
                                    //还未支付  什么都不做
                                    noOp()
                                } else if (t == null || t.mealOrderStatus == MealOrderStatus.Cancel || t.mealOrderStatus == MealOrderStatus.RefundClosed) {
                                    showPayFailed()
                                } else {
                                    //支付成功
                                    goToPaySuccess()
                                }
                            }

                            override fun onBusinessError(e: Throwable) {
                                showPayFailed()
                            }
                        }))
            }
        }
    }

    private var hadPayRetry = false
    private var mealOrderResult: MealOrderResult? = null
    private var orderNo: String = ""
    /**
     * Used only to tell the success screen the amount paid.
     */
    private var payAmount: Double = 0.0

    private fun requestPrePay() {
        if (mealOrderResult == null || orderNo.isEmpty()) {
            ToastUtils.showStringRes(R.string.tip_get_order_info)
            return
        }

        UserManager2.lazyInstance.payType = PaymentType.Alipay.type

        // A business error leaves hadPayRetry unset, so no status check follows on the next
        // resume.
        val paySubscribe = UserApi.orderMealPrePay(orderNo, 3).subscribeWith(object : ApiSubscriber2<MealPrePayResultInfo>() {
            override fun onBusinessError(e: Throwable) {

            }

            override fun onSuccess(t: MealPrePayResultInfo?) {
                if (t == null) {
                    ToastUtils.showStringRes(R.string.tip_pay_failed)
                    return
                }
                // This is set for any non-null result, before payData is checked, so onResume
                // queries the status even when Alipay was not opened.
                hadPayRetry = true
                if (t.payData != null) {
                    openAlipay(t.payData as String)
                } else {
                    ToastUtils.showStringRes(R.string.tip_get_pay_info_failed)
                }
            }
        })
        addDisposable(paySubscribe)
    }

    private fun openAlipay(orderString: String) {
        if (AliPayHelper.checkAliPayInstalled(this)) {
            // Both the result and the error of the pay call are dropped. The outcome is read from
            // the server in onResume instead.
            addDisposable(AliPayHelper.pay(this, orderString).subscribe({}, {}))
        } else {
            ToastUtils.showStringRes(R.string.tip_no_alipay_app)
        }
    }

    private fun noOp() {
        //nothing
    }

    private fun showPayFailed() {
        ToastUtils.showStringRes(R.string.tip_pay_failed)
    }

    private fun goToPaySuccess() {
        // finish closes this waiting screen once the success screen has been started.
        MealPaySuccessActivity.start(this, payAmount)
        finish()
    }

}
