/*
 * Runs a store recharge from choosing the store to checking the payment. initData takes the store
 * from the Intent, or else the first store of the recharge store list. Every store change goes
 * through loadDiscount, which fetches the amounts, activities and coupons and picks a coupon or an
 * activity; showDiscount then rebuilds the amount grid and the pay button from that choice.
 * onActivityResult replaces the choice with what SelectDiscountActivity returns. pay chains three
 * steps: prePay creates the order, payOrder waits for Alipay or for WeChat's answer relayed
 * through EventBus into weChatAnswer, and the status request decides between a toast and the wait
 * page.
 */
package cn.lorleto.core.trade.recharge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.PayOrderStatus
import cn.lorleto.core.data.PayResultInfo
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.RechargeActivityNewBody
import cn.lorleto.core.data.RechargeCouponBody
import cn.lorleto.core.data.RechargeDiscountBody
import cn.lorleto.core.data.RechargeItemNew
import cn.lorleto.core.data.RechargeMoneyActivity
import cn.lorleto.core.data.SelectStoreItem
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.WeChatPrePayResponse
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.WxPayEvent
import cn.lorleto.core.login.WxPayFailEvent
import cn.lorleto.core.manager.ali.AliPayHelper
import cn.lorleto.core.manager.helper.WeChatPayHelper
import cn.lorleto.core.trade.order.meal.WeChatPrePayTypeToken
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import org.greenrobot.eventbus.Subscribe

/**
 * Recharge the balance in a store: pick the store, an amount (or another one) and an activity or a
 * recharge coupon, then pay by WeChat or Alipay. A coupon handed in is chosen when the store offers it.
 * Once the payment is confirmed the recharge's wait page shows; an unpaid one leaves the balance as it was.
 */
class RechargeActivity : BaseActivity() {

    companion object {
        private const val KEY_COUPON = "coupon"
        private const val KEY_STORE = "store"

        fun start(context: Context?, coupon: Coupon? = null, store: Store? = null) {
            // The coupon and store extras may be null; initData then falls back to the server's
            // store list.
            context?.startActivity(Intent(context, RechargeActivity::class.java).putExtra(KEY_COUPON, coupon).putExtra(KEY_STORE, store))
        }
    }

    /**
     * Created in initView before any request is made, so the callbacks below can use it.
     */
    private lateinit var moneyAdapter: RechargeMoneyAdapter
    private var store: Store? = null
    private var discount: RechargeDiscountBody? = null
    private var selectedActivity: RechargeActivityNewBody? = null
    private var selectedCoupon: RechargeCouponBody? = null
    /**
     * The amount typed in the input dialog; money() uses it only while the last cell, whose money
     * is 0, is selected.
     */
    private var otherMoney = 0
    /** WeChat's answer to a payment, as its entry page posts it. */
    private val weChatAnswer = PublishProcessor.create<Any>()

    override fun getLayoutId(): Int = R.layout.activity_recharge

    override fun useEventBus() = true

    /**
     * Both events go into weChatAnswer and payOrder does not tell them apart, so a failed WeChat
     * payment still goes on to the status request, which reports it.
     */
    @Subscribe
    fun onWxPayEvent(event: WxPayEvent) = weChatAnswer.onNext(event)

    @Subscribe
    fun onWxPayFailEvent(event: WxPayFailEvent) = weChatAnswer.onNext(event)

    override fun initView() {
        initTitleBar(getString(R.string.title_recharge), true)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_recharge_money)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        moneyAdapter = RechargeMoneyAdapter(null)
        moneyAdapter.bindToRecyclerView(recyclerView)
        moneyAdapter.setOnItemClickListener { _, _, position ->
            moneyAdapter.selectedPosition = position
            // The last cell carries money 0 and opens the input dialog; the button is refreshed at
            // once, and again when the typed amount arrives.
            if (moneyAdapter.data[position].money == 0) {
                RechargeMoneyInputDialog().withListener { otherMoney = it; showPayButton() }.showDialog(supportFragmentManager)
            }
            showPayButton()
        }
        findViewById<TextView>(R.id.tv_recharge_store).setOnClickListener { pickStore() }
        findViewById<TextView>(R.id.tv_recharge_discount).setOnClickListener {
            // Nothing happens until the discount data has loaded.
            val body = discount ?: return@setOnClickListener
            // The flags are rewritten to match the current choice so the discount page opens with
            // it marked; activities are compared by number and coupons by code.
            body.validActivityList?.forEach { it.selected = it.chargeActivityNo == selectedActivity?.chargeActivityNo }
            body.ticketList?.forEach { it.isSelected = it.code == selectedCoupon?.code }
            // The page opens on coupons when a coupon is chosen, otherwise on activities.
            SelectDiscountActivity.launch(this, body.ticketList, body.validActivityList, body.invalidActivityList, money(),
                if (selectedCoupon != null) SelectDiscountActivity.getCouponPageId() else SelectDiscountActivity.getActivityPageId())
        }
        findViewById<Button>(R.id.btn_recharge).setOnClickListener { pay() }
    }

    override fun initData() {
        store = intent.getParcelableExtra(KEY_STORE)
        if (store != null) {
            loadDiscount()
            // A store handed in skips the store list request.
            return
        }
        addDisposable(UserApi.getRechargeStoreList().subscribeWith(object : ApiSubscriber<SelectStoreItem>() {
            override fun onSuccess(t: SelectStoreItem?) {
                // Frequent and collected stores come before the others; with no store at all,
                // nothing loads.
                store = stores(t).firstOrNull() ?: return
                loadDiscount()
            }
        }))
    }

    private fun stores(item: SelectStoreItem?): List<Store> = item?.oftenAndCollectdList.orEmpty() + item?.otherStoreList.orEmpty()

    private fun pickStore() {
        addDisposable(UserApi.getRechargeStoreList().subscribeWith(object : ApiSubscriber<SelectStoreItem>() {
            override fun onSuccess(t: SelectStoreItem?) {
                val list = stores(t)
                AlertDialog.Builder(this@RechargeActivity).setTitle(R.string.title_recharge_store)
                    .setItems(list.map { it.storeName }.toTypedArray()) { _, which ->
                        store = list[which]
                        loadDiscount()
                    }.show()
            }
        }))
    }

    /** The store's amounts, activities and coupons; the coupon handed in, else the activity the server marks, is chosen. */
    private fun loadDiscount() {
        findViewById<TextView>(R.id.tv_recharge_store).text = store?.storeName
        addDisposable(UserApi.getRechargeActivityV4(store?.commonCode).subscribeWith(object : ApiSubscriber<RechargeDiscountBody>() {
            override fun onSuccess(t: RechargeDiscountBody?) {
                discount = t
                // The coupon from the launching Intent is matched by code each time a store loads.
                // A store without that coupon gets no coupon and falls back to the activity the
                // server marks as selected.
                val code = intent.getParcelableExtra<Coupon>(KEY_COUPON)?.code
                selectedCoupon = t?.ticketList?.firstOrNull { it.code == code }
                selectedActivity = if (selectedCoupon != null) null else t?.validActivityList?.firstOrNull { it.selected }
                // The first amount is selected after every load, so a previous store's position is
                // not carried over.
                moneyAdapter.selectedPosition = 0
                showDiscount()
            }
        }))
    }

    /** Each amount with the reward of the chosen activity or coupon, and the other amount last. */
    private fun showDiscount() {
        val items = discount?.moneyList.orEmpty().map {
            // A coupon's reward applies to an amount only when the amount reaches the coupon's
            // minMoney; with minMoney 100, the amounts 100 and 200 qualify but 50 does not.
            RechargeItemNew(it, selectedActivity != null, selectedCoupon != null && it >= selectedCoupon!!.minMoney,
                selectedCoupon?.ticketName, selectedActivity?.let { a -> RechargeMoneyActivity(a.chargeRules) })
        }
        // The "other amount" cell is added last with money 0, which both money() and the click
        // listener rely on.
        moneyAdapter.setNewData(items + RechargeItemNew(0, false, false, null, null))
        // The activity name takes precedence over the coupon name; with neither, the no-discount
        // text shows.
        findViewById<TextView>(R.id.tv_recharge_discount).text = selectedActivity?.activityName ?: selectedCoupon?.ticketName
                ?: getString(R.string.text_recharge_no_discount)
        showPayButton()
    }

    /**
     * Returns 0 when nothing is selected. A positive preset amount is used as it is, while the 0
     * cell gives otherMoney, so typing 150 returns 150.
     */
    private fun money(): Int {
        val position = moneyAdapter.selectedPosition
        if (position < 0 || position >= moneyAdapter.data.size) return 0
        return moneyAdapter.data[position].money.takeIf { it > 0 } ?: otherMoney
    }

    private fun showPayButton() {
        findViewById<Button>(R.id.btn_recharge).text = getString(R.string.format_recharge_pay, money())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, cancelled results and a missing Intent are ignored.
        if (requestCode != SelectDiscountActivity.REQUEST_CODE_DISCOUNT || resultCode != Activity.RESULT_OK || data == null) return
        // Page 2 means the activity page answered. Any other value, including the 1 that
        // CouponPageFactory sends, is read as a coupon choice, which may be null.
        if (data.getIntExtra("select_from_page", 0) == 2) {
            selectedActivity = data.getParcelableExtra(SelectActivityFragment.KEY_VALID_ACTIVITYS)
            selectedCoupon = null
        } else {
            selectedCoupon = data.getParcelableExtra(CouponPageFactory.KEY_SELECT_COUPON)
            selectedActivity = null
        }
        showDiscount()
    }

    /** Orders the recharge, pays it in WeChat or Alipay, then asks whether it was paid. */
    private fun pay() {
        val money = money()
        // Stops when there is no store or the amount is 0, which money() also returns when the
        // typed text was not a whole number.
        if (store == null || money <= 0) {
            ToastUtils.showShort(getString(R.string.tip_recharge_choose_money))
            return
        }
        // Alipay is used only when its radio button is checked; anything else pays by WeChat.
        val payType = if (findViewById<RadioGroup>(R.id.rg_pay_type).checkedRadioButtonId == R.id.rb_pay_alipay) PayType.Alipay else PayType.WeChat
        addDisposable(UserApi.prePay(store?.commonCode, money, payType.type, selectedActivity?.chargeActivityNo, selectedCoupon?.code)
            .flatMap { payOrder(payType, it as Map<*, *>) }
            .flatMap { UserApi.getAliPayStatus(it["orderNo"] as String) }
            .subscribeWith(object : ApiSubscriber<PayResultInfo>() {
                override fun onSuccess(t: PayResultInfo?) {
                    // Init means unpaid and Invalid means failed; any other status, a null answer
                    // included, opens the wait page with the amount and closes this screen.
                    when (t?.status) {
                        PayOrderStatus.Init -> ToastUtils.showShort(getString(R.string.tip_recharge_unpaid))
                        PayOrderStatus.Invalid -> ToastUtils.showShort(getString(R.string.tip_recharge_failed))
                        else -> {
                            RechargeWaitActivity.startRechargeWait(this@RechargeActivity, money.toString())
                            finish()
                        }
                    }
                }
            }))
    }

    /** The order once the payer is back from the pay app with its payData. */
    private fun payOrder(payType: PayType, order: Map<*, *>): Flowable<Map<*, *>> =
        if (payType == PayType.Alipay) AliPayHelper.pay(this, order["payData"] as String?).map { order }
        else weChatAnswer.take(1).doOnSubscribe {
            // The WeChat request is sent only on subscription, once take(1) is already listening,
            // so the answer cannot arrive before anything waits on it; take(1) ends the wait at
            // the first event, paid or failed.
            WeChatPayHelper().apply { register() }
                .pay(JsonUtil2.fromJson<WeChatPrePayResponse>(JsonUtil2.toJson(order["payData"]), WeChatPrePayTypeToken().type)!!)
        }.map { order }
}
