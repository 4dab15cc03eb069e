/*
 * Pays an unpaid mall order. initView reads the order from the intent, shows its amount and
 * number, and loads the pay ways into PayTypeAdapter2; when a trade number came along, it also
 * asks for the order's status. pay() saves the chosen way, asks the server for prepay parameters
 * and acts on the pay type the server returns. In-app Alipay goes through payInApp, while WeChat
 * and the Alipay gateway hand off to another app and go straight to the waiting page. openPayWait
 * and openPaySuccess both finish this screen.
 */
package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.PayTypeAdapter2
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.PayMallZLResult
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.SelectPayTypeBody
import cn.lorleto.core.data.WeChatPrePayResponse
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.ali.AliPayHelper
import cn.lorleto.core.manager.ali.PayResult
import cn.lorleto.core.manager.helper.WeChatPayHelper
import cn.lorleto.core.trade.order.TradeOrderListActivity

/**
 * Paying an unpaid mall order: its amount, the pay ways the server offers (the one used last
 * preselected), and the payment. Alipay pays in the app, WeChat in its own app; an attempt that is not
 * confirmed paid leads to the waiting page. Come back with a trade number, its order's status is asked first. Left after an
 * order was just confirmed, the mall orders show.
 */
class MallSelectPayTypeActivity : BaseActivity() {

    /**
     * A required extra: the !! in initView throws when the intent carries no order.
     */
    private lateinit var order: OrderMallOrder
    /**
     * True when opened right after an order was confirmed. It is passed on to the success page and
     * makes Back open the mall orders.
     */
    private var fromConfirm = false
    private val payTypeAdapter = PayTypeAdapter2(null)

    override fun getLayoutId(): Int = R.layout.activity_mall_select_pay_type

    override fun initView() {
        initTitleBar(getString(R.string.title_select_pay_type), true)
        order = intent.getParcelableExtra(KEY_ORDER)!!
        fromConfirm = intent.getBooleanExtra(KEY_FROM_CONFIRM, false)
        findViewById<TextView>(R.id.tv_pay_amount).text =
            getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(order.realPayPrice))
        findViewById<TextView>(R.id.tv_pay_order_sn).text = getString(R.string.mall_pay_order_sn, order.orderSn)
        val list = findViewById<RecyclerView>(R.id.rv_pay_type)
        list.layoutManager = LinearLayoutManager(this)
        payTypeAdapter.attachTo(list)
        // A tap on the row and a tap on its check box both move the single selection.
        payTypeAdapter.setOnItemClickListener { _, _, position -> payTypeAdapter.setSelectedPosition(position) }
        payTypeAdapter.setOnItemCheckListener { _, _, position -> payTypeAdapter.setSelectedPosition(position) }
        findViewById<View>(R.id.btn_pay).setOnClickListener { pay() }
        addDisposable(UserApi.getSupportPayment().subscribeWith(object : ApiSubscriber2<SelectPayTypeBody>(false) {
            override fun onSuccess(t: SelectPayTypeBody?) {
                val payTypes = t?.items ?: return
                // The way paid with last, kept in UserManager2, is marked hadUsed and preselected.
                // Without it, the server's own selected item is preselected; when neither exists,
                // indexOfFirst gives -1.
                val last = payTypes.indexOfFirst { it.paymentType == UserManager2.lazyInstance.payType }
                if (last >= 0) payTypes[last].hadUsed = true
                payTypeAdapter.setNewData(payTypes)
                payTypeAdapter.setSelectedPosition(if (last >= 0) last else payTypes.indexOfFirst { it.selected })
            }
        }))
        val tradeNo = intent.getStringExtra(KEY_TRADE_NO)
        // Only a screen started with a trade number checks the status; start() passes null, so
        // screens it opens skip this.
        if (!tradeNo.isNullOrEmpty()) {
            addDisposable(UserApi.getZLMallOrderStatus(tradeNo).subscribeWith(object : ApiSubscriber2<Int>(false) {
                override fun onSuccess(t: Int?) {
                    val status = OrderMallOrderStatus.stateOf(t ?: return)
                    // Every status except the two unpaid ones and INVALID counts as paid, and the
                    // success page replaces this screen. A null status does nothing.
                    if (status != OrderMallOrderStatus.UnPay && status != OrderMallOrderStatus.UnPay_VIRTURE
                        && status != OrderMallOrderStatus.INVALID) openPaySuccess()
                }
            }))
        }
    }

    private fun pay() {
        val payType = payTypeAdapter.selectedItems.firstOrNull() ?: return ToastUtils.showStringRes(R.string.mall_pay_choose_type)
        // Saved before the prepay call, so the way is preselected next time even when this payment
        // fails.
        UserManager2.lazyInstance.payType = payType.paymentType
        val wechat = WeChatPayHelper()
        wechat.register()
        // Only WeChat needs its app to be installed here; the other ways go on regardless.
        if (payType.paymentType == PaymentType.Wechat.type && !wechat.isWeChatInstalled) {
            return ToastUtils.showStringRes(R.string.tip_no_wechat_app)
        }
        addDisposable(UserApi.mallOrderByIdZLPrePay(order.id, payType.paymentType)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<PayMallZLResult>() {
                override fun onSuccess(t: PayMallZLResult?) {
                    // Without callPayParams no payment can start, so the member is told and stays
                    // on this screen.
                    val params = t?.callPayParams ?: return ToastUtils.showStringRes(R.string.tip_get_pay_info_failed)
                    // The branch follows the pay type in the server's answer, not the row that was
                    // chosen.
                    when (params.payType) {
                        PaymentType.Alipay.type -> payInApp(params.callPayParams, params.outTradeNo)
                        // WeChat answers on its own screen; the waiting page follows the payment
                        PaymentType.Wechat.type -> {
                            // The !! throws when the parameters do not parse into a
                            // WeChatPrePayResponse.
                            wechat.pay(JsonUtil2.fromJson<WeChatPrePayResponse>(params.callPayParams, WeChatPrePayResponse::class.java)!!)
                            openPayWait(params.outTradeNo)
                        }
                        // The gateway hands the URL to the Alipay app. As with WeChat, the outcome
                        // is known only later, on the waiting page.
                        PaymentType.AlipayGateway.type -> if (AliPayHelper.checkAliPayInstalled(this@MallSelectPayTypeActivity)) {
                            AliPayHelper.openAlipayUrl(this@MallSelectPayTypeActivity, params.callPayParams)
                            openPayWait(params.outTradeNo)
                        } else {
                            ToastUtils.showStringRes(R.string.tip_no_alipay_app)
                        }
                        else -> ToastUtils.showStringRes(R.string.tip_pay_failed)
                    }
                }
            }))
    }

    /** Alipay in the app: "9000" is paid; anything else waits for the payment to be confirmed. */
    private fun payInApp(orderInfo: String, tradeNo: String?) {
        addDisposable(AliPayHelper.pay(this, orderInfo).subscribeWith(object : ApiSubscriber2<Map<String, String>>() {
            override fun onSuccess(t: Map<String, String>?) {
                val result = PayResult(t)
                result.parseResult()
                // Any other status, a cancel included, leads to the waiting page with the trade
                // number rather than back here.
                if (TextUtils.equals(result.resultStatus, "9000")) openPaySuccess() else openPayWait(tradeNo)
            }
        }))
    }

    private fun openPayWait(tradeNo: String?) {
        MallPayWaitActivity.start(this, order, tradeNo)
        // Finishing takes this screen off the back stack, so Back from the waiting page does not
        // return to a payment already begun.
        finish()
    }

    private fun openPaySuccess() {
        // realPayPrice is the amount shown as paid, and fromConfirm is passed on unchanged.
        MallPaySuccessActivity.start(this, order, order.realPayPrice, fromConfirm)
        finish()
    }

    override fun onBackPressed() {
        // Opens the mall page of the order list first; then this screen closes as usual.
        if (fromConfirm) TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.mallPageId)
        super.onBackPressed()
    }

    companion object {
        private const val KEY_ORDER = "order"
        private const val KEY_FROM_CONFIRM = "from_confirm"
        private const val KEY_FROM_DETAIL = "from_detail"
        private const val KEY_TRADE_NO = "trade_no"

        /**
         * Passes no trade number, so the status check in initView is skipped.
         */
        fun start(context: Context?, order: OrderMallOrder, fromConfirm: Boolean, fromDetail: Boolean = false) =
            startWithTradeNo(context, order, fromConfirm, fromDetail, null)

        /**
         * A null context starts nothing.
         */
        fun startWithTradeNo(context: Context?, order: OrderMallOrder, fromConfirm: Boolean, fromDetail: Boolean, tradeNo: String?) {
            context ?: return
            context.startActivity(Intent(context, MallSelectPayTypeActivity::class.java).putExtra(KEY_ORDER, order)
                .putExtra(KEY_FROM_CONFIRM, fromConfirm).putExtra(KEY_FROM_DETAIL, fromDetail).putExtra(KEY_TRADE_NO, tradeNo))
        }
    }
}
