/*
 * Pays a meal order from the balance or by a way the server lists. initView shows the amount and
 * preselects the balance. initData loads the pay ways and the order detail, whose creation time
 * starts the countdown of pay time left. pay() asks the server for prepay data for payType. The
 * balance goes straight to PaymentStatusPoller, while Alipay and WeChat hand off to their apps and
 * set payingOnline; on return, onResume or a WeChat event starts OrderStatusPoller.
 */
package cn.lorleto.core.trade.order.meal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.MealOrderDetailInfo
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.MealPrePayResultInfo
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.SelectPayType
import cn.lorleto.core.data.SelectPayTypeBody
import cn.lorleto.core.data.WeChatPrePayResponse3
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.WxPayEvent
import cn.lorleto.core.login.WxPayFailEvent
import cn.lorleto.core.manager.ali.AliPayHelper
import cn.lorleto.core.manager.helper.WeChatPayHelper
import cn.lorleto.core.store.ordermeals.adapter.PayTypeAdapter
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe

/**
 * Paying an unpaid meal order: its amount and the pay time left, the balance or one of the ways the
 * server offers, and the payment. Paid from the balance, the order's status is asked until it is paid
 * and its detail opens; back from WeChat or Alipay, the status is asked the same way.
 */
class MealSelectPayTypeActivity : BaseActivity() {

    /** The pay time left. */
    var countdownDisposable: Disposable? = null
    /** The status checks after paying. */
    var pollDisposable: Disposable? = null

    /**
     * Comes from a required intent extra. The !! in initView throws without it, and getOrderId
     * needs it set.
     */
    private lateinit var orderResult: MealOrderResult
    /**
     * This one list is shared with payTypeAdapter, and clicks index into it, so it must match the
     * rows shown.
     */
    private val payTypes = ArrayList<SelectPayType>()
    private val payTypeAdapter = PayTypeAdapter(payTypes)
    /** A PayType code; the balance first. */
    private var payType = PayType.Wallet.type
    /** Gone to WeChat or Alipay: back here, the status is asked. */
    private var payingOnline = false

    override fun getLayoutId(): Int = R.layout.activity_meal_select_pay_type

    override fun useEventBus(): Boolean = true

    override fun initView() {
        initTitleBar(getString(R.string.title_meal_select_pay_type), true)
        orderResult = intent.getParcelableExtra(KEY_ORDER_RESULT)!!
        findViewById<TextView>(R.id.txv_pay_amount).text =
                getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(orderResult.orderTotalAmount))
        // The balance is not a row in the list; -1 is the position passed for it.
        findViewById<CheckedTextView>(R.id.ct_pay_wallet).setOnClickListener { choose(PayType.Wallet.type, -1) }
        findViewById<RecyclerView>(R.id.rv_pay_type).apply {
            layoutManager = LinearLayoutManager(this@MealSelectPayTypeActivity)
            adapter = payTypeAdapter
        }
        payTypeAdapter.setOnItemClickListener { _, _, position -> choose(payTypes[position].payType, position) }
        payTypeAdapter.setOnItemChildClickListener { _, _, position -> choose(payTypes[position].payType, position) }
        // The balance is chosen before any pay way has loaded.
        choose(PayType.Wallet.type, -1)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { pay() }
    }

    override fun initData() {
        addDisposable(UserApi.getSupportPayment().subscribeWith(object : ApiSubscriber2<SelectPayTypeBody>(false) {
            override fun onSuccess(t: SelectPayTypeBody?) {
                // Refilled in place, since the adapter holds this same list. No answer leaves it
                // empty.
                payTypes.clear()
                payTypes.addAll(t?.items.orEmpty())
                payTypeAdapter.setNewData(payTypes)
            }
        }))
        addDisposable(UserApi.getMealOrderDetail(getOrderId(this)).subscribeWith(object : ApiSubscriber2<MealOrderDetailInfo>(false) {
            override fun onSuccess(t: MealOrderDetailInfo?) {
                t ?: return
                // Uses the same limit as the detail page, PAY_MINUTES after creation. A passed
                // deadline gives a negative left, which is raised to 0 below.
                val left = (t.getOrderCreateTimeEN() + MealOrderDetailActivity.PAY_MINUTES * 60_000L - System.currentTimeMillis()) / 1000
                countdownDisposable = AppLinkRouter.countdown(maxOf(left, 0)).subscribeWith(PayCountdownObserver(maxOf(left, 0), this@MealSelectPayTypeActivity))
                addDisposable(countdownDisposable!!)
            }
        }))
    }

    private fun choose(type: Int, position: Int) {
        payType = type
        // The balance box is checked only while the balance is chosen.
        findViewById<CheckedTextView>(R.id.ct_pay_wallet).isChecked = type == PayType.Wallet.type
        payTypeAdapter.setSelectedPosition(position)
    }

    private fun pay() {
        addDisposable(UserApi.orderMealPrePay(getOrderId(this), payType)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<MealPrePayResultInfo>() {
                    override fun onSuccess(t: MealPrePayResultInfo?) {
                        // Acts on the chosen type; any other type does nothing here.
                        when (PayType.typeOf(payType)) {
                            // No other app is involved, so the status is asked at once.
                            PayType.Wallet -> poll(PaymentStatusPoller(POLL_TIMES, this@MealSelectPayTypeActivity))
                            // payData is taken as the Alipay order string, and becomes null when
                            // it is not a String.
                            PayType.Alipay -> payWithAlipay(t?.payData as? String)
                            PayType.WeChat -> payWithWeChat(t?.payData)
                        }
                    }
                }))
    }

    private fun payWithAlipay(orderString: String?) {
        if (!AliPayHelper.checkAliPayInstalled(this)) return ToastUtils.showStringRes(R.string.tip_no_alipay_app)
        // Set only once the app is found, so coming back without paying still triggers a status
        // check in onResume.
        payingOnline = true
        // Both outcomes are ignored here; the status check after coming back decides.
        addDisposable(AliPayHelper.pay(this, orderString).subscribe({}, {}))
    }

    private fun payWithWeChat(payData: Any?) {
        val weChat = WeChatPayHelper()
        weChat.register()
        if (!weChat.isWeChatInstalled) return ToastUtils.showStringRes(R.string.tip_no_wechat_app)
        payingOnline = true
        // payData is turned back into JSON and parsed to WeChatPrePayResponse3 through the type
        // token. The !! throws when that gives null.
        weChat.pay(JsonUtil2.fromJson<WeChatPrePayResponse3>(JsonUtil2.toJson(payData), WeChatPrePayTypeToken().type)!!)
    }

    private fun poll(poller: CountdownObserver<Long>) {
        // Any earlier poller is stopped, so only one runs when onResume and a WeChat event both
        // start one.
        pollDisposable?.dispose()
        pollDisposable = AppLinkRouter.countdown(POLL_TIMES).subscribeWith(poller)
        addDisposable(pollDisposable!!)
    }

    override fun onResume() {
        super.onResume()
        // Cleared before polling, so a later resume does not poll again.
        if (payingOnline) {
            payingOnline = false
            poll(OrderStatusPoller(POLL_TIMES, this))
        }
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. Clearing the flag
     * keeps a later onResume from polling a second time.
     */
    @Subscribe
    fun onWxPayEvent(event: WxPayEvent) {
        payingOnline = false
        poll(OrderStatusPoller(POLL_TIMES, this))
    }

    /**
     * A failed WeChat payment only shows a message, and nothing is polled.
     */
    @Subscribe
    fun onWxPayFailEvent(event: WxPayFailEvent) {
        payingOnline = false
        ToastUtils.showStringRes(R.string.tip_pay_failed)
    }

    companion object LAUNCHER {
        private const val KEY_ORDER_RESULT = "order_result"
        /** How many times, a second apart, the status is asked after paying. */
        private const val POLL_TIMES = 5L

        fun start(context: Context?, orderResult: MealOrderResult) {
            context ?: return
            context.startActivity(Intent(context, MealSelectPayTypeActivity::class.java).putExtra(KEY_ORDER_RESULT, orderResult))
        }

        /**
         * Reads the private orderResult, so it needs initView to have run.
         */
        fun getOrderId(activity: MealSelectPayTypeActivity): String = activity.orderResult.resultOrderNo

        /** Paid: the order's detail in place of this page. */
        fun openOrderDetailAfterPay(activity: MealSelectPayTypeActivity) {
            // Finishing after the start keeps Back on the detail page from leading here.
            MealOrderDetailActivity.start(activity, getOrderId(activity))
            activity.finish()
        }

        /** No payment seen in time: the order's detail tells how it stands. */
        fun showPayTimeoutDialog(activity: MealSelectPayTypeActivity) = showTipDialog(activity,
                activity.getString(R.string.meal_pay_unconfirmed), activity.getString(R.string.meal_pay_see_detail),
                activity.getString(R.string.meal_pay_to_detail), View.OnClickListener { openOrderDetailAfterPay(activity) }, false)

        /**
         * With cancelable false, the dialog stays open against Back and outside taps, so its
         * button is the only way on.
         */
        fun showTipDialog(activity: MealSelectPayTypeActivity, title: String, content: String, buttonText: String,
                          listener: View.OnClickListener, cancelable: Boolean = true) {
            CommonDialogBuilder2().setTitle(title).setContent(content).setPositiveButton(buttonText, listener)
                    .setBackKeyDismiss(cancelable).setOutsideDismiss(cancelable).showFragment(activity.supportFragmentManager)
        }
    }
}
