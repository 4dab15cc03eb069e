/*
 * Confirms a meal-cart order: it shows the chosen goods, seat, totals, coupon and payment way,
 * then creates the order and starts payment. initView reads the extras written by start(), fills
 * the views, and fetches the usable discounts and the supported payment ways. The confirm button
 * first checks how many orders are pending, then createOrder posts the order and its prepay
 * request; the prepay's callback drives Alipay or WeChat through the companion's helpers. Payment
 * outcomes come back through onResume (guarded by hadPayByZlAli) or through WeChat event-bus
 * events, and the coupon choice comes back through onActivityResult. orderResult, selectPayType
 * and hadSelectCoupon are shared by all these paths.
 */
package cn.lorleto.core.store.ordermeals

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.SimpleTextWatcher
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.MealCarGoods
import cn.lorleto.core.data.MealDiscountGoods
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.MealOrderSelectCoupon
import cn.lorleto.core.data.MealOrderStatus
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.SelectPayType
import cn.lorleto.core.data.SelectPayTypeBody
import cn.lorleto.core.data.UserMealCouponBody
import cn.lorleto.core.data.UserMealDiscountBody
import cn.lorleto.core.data.WeChatPrePayResponse3
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.WxPayEvent
import cn.lorleto.core.login.WxPayFailEvent
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.ali.AliPayHelper
import cn.lorleto.core.manager.helper.WeChatPayHelper
import cn.lorleto.core.store.ordermeals.adapter.MealCarOrderAdapter
import cn.lorleto.core.store.ordermeals.widget.PayTypeDialog
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity
import cn.lorleto.core.trade.order.meal.MealPayWaitActivity
import cn.lorleto.core.trade.order.meal.MealSelectPayTypeActivity
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_meal_order_confirm.*
import org.greenrobot.eventbus.Subscribe

/**
 * Implements PayTypeSelectListener so the PayTypeDialog opened from the pay-type row can report
 * the user's choice back through onPayTypeSelected.
 */
class OrderMealConfirmActivity : BaseActivity(), PayTypeDialog.PayTypeSelectListener {

    /**
     * Filled in initView from the "GOODs" extra; createOrder does nothing while it is null.
     */
    private var selectedGoodsData: ArrayList<MealCarGoods>? = null
    /**
     * Store code read in initView; it is sent with the discount, coupon-picker and create-order
     * requests.
     */
    private lateinit var commonCode: String
    /**
     * Seat value; null or empty shows the no-seat text instead of a seat number.
     */
    private var client: String? = null
    private var totalCount: Int = 0
    /**
     * Cart total before any coupon. It decides the default payment way and the zero-amount rule,
     * and it is shown again when a coupon is cleared; choosing a coupon never changes it.
     */
    private var amount: Double = 0.0
    /**
     * Set from onActivityResult, passed back to the coupon picker for preselection, and sent by
     * createOrder as a single MealOrderSelectCoupon.
     */
    private var hadSelectCoupon: UserMealCouponBody? = null
    // 支付方式,0钱包,1支付宝,2微信
    private var selectPayType: Int = 0

    /**
     * Set through the companion's setHadPayByZlAli; onResume clears it and checks the order status
     * once.
     */
    private var hadPayByZlAli = false
    /**
     * Set when createMealOrder succeeds; null means no order exists, and checkOrderStatus and
     * onPayFailed branch on that.
     */
    private var orderResult: MealOrderResult? = null

    /**
     * Result of getUserMealDiscount, or null when it fails; its useAbleList feeds the coupon row
     * text and the coupon picker.
     */
    private var userMealDiscountBody: UserMealDiscountBody? = null
    private var screenHeight: Int = 0
    /**
     * Height change, in pixels, above which a layout change counts as the keyboard opening;
     * computeKeyboardHeight sets it.
     */
    private var keyHeight = 0

    /**
     * Filled from getSupportPayment and handed to PayTypeDialog; stays empty if that request fails
     * or returns no items.
     */
    private val payTypeList = arrayListOf<SelectPayType>()

    companion object Starter {
        // 支付方式,1支付宝,2微信，3钱包
        const val PAY_WAY_ALI = 1
        const val PAY_WAY_WECHAT = 2
        const val PAY_WAY_WALLET = 3

        // Launches nothing when context is null or goods is empty, so initView can expect a
        // non-empty goods extra.
        fun start(
            context: Context?,
            commonCode: String?,
            client: String?,
            total: Int = 0,
            amount: Double = 0.0,
            goods: ArrayList<MealCarGoods>
        ) {
            if (context == null || goods.isEmpty()) {
                return
            }
            val intent = Intent(context, OrderMealConfirmActivity::class.java)
            // These extra keys must match the ones initView reads back.
            intent.putParcelableArrayListExtra("GOODs", goods)
            intent.putExtra("COMMON_CODE", commonCode)
            intent.putExtra("client", client)
            intent.putExtra("total_count", total)
            intent.putExtra("amount", amount)
            context.startActivity(intent)
        }

        // The prepay's answer (PrePayResultCallback) acts through these.
        fun getSelectPayType(activity: OrderMealConfirmActivity) = activity.selectPayType

        fun setHadPayByZlAli(activity: OrderMealConfirmActivity, hadPay: Boolean) {
            activity.hadPayByZlAli = hadPay
        }

        fun invokeCheckOrderStatus(activity: OrderMealConfirmActivity) = activity.checkOrderStatus()

        fun invokePayWithAlipay(activity: OrderMealConfirmActivity, orderString: String) = activity.payWithAlipay(orderString)

        // payData is serialized to JSON and parsed again as WeChatPrePayResponse3, so any object
        // whose JSON has that shape is accepted.
        fun invokeLaunchWeChatPay(activity: OrderMealConfirmActivity, payData: Any?) = activity.launchWeChatPay(payData)
    }

    override fun getLayoutId() = R.layout.activity_meal_order_confirm

    // The WeChat pay results come as events.
    override fun useEventBus() = true


    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    fun onNetworkRetry() {

    }

    /**
     * Maps the dialog's choice to selectPayType (Wallet to 0, WeChat to PAY_WAY_WECHAT, Alipay to
     * PAY_WAY_ALI) and updates the row text; createOrder later turns this into the server's pay
     * code.
     */
    override fun onPayTypeSelected(type: PayType) {
        when(type){
            PayType.Wallet->{
                layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_wangyu))
                selectPayType = 0
            }
            PayType.WeChat->{
                layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_wechat))
                selectPayType = PAY_WAY_WECHAT
            }
            PayType.Alipay->{
                layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_alipay))
                selectPayType = PAY_WAY_ALI
            }
        }
        LogUtil2.logDebug("debug","selectPayType = $selectPayType")
    }

    /**
     * Compares the root view's new bottom with its old one. A drop larger than keyHeight is taken
     * as the keyboard opening, and the page scrolls to its end so the comment box stays visible.
     * Example: screen 1920 gives keyHeight 640, and a bottom moving from 1800 to 1000 (drop 800)
     * scrolls. A zero bottom on either side is ignored.
     */
    private fun watchLayoutChange() {
        root_view.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
                // 键盘弹出时滚动到底部
                scroll_view_root.smoothScrollTo(0, DensityUtil.getScreenHeight())
            } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            }
        }
    }

    private fun computeKeyboardHeight() {
        // Integer division, e.g. 1920 / 3 = 640.
        keyHeight = DensityUtil.getScreenHeight() / 3
    }

    // 以12sp字号设置输入框提示文字
    private fun setHintTextSize(source: String, textView: EditText) {
        val spannableString = SpannableString(source)
        // The span runs from 0 to source.length, so it covers the whole hint; the true flag makes
        // the size density-independent.
        spannableString.setSpan(AbsoluteSizeSpan(12, true), 0, source.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.hint = spannableString
    }

    @SuppressLint("WrongConstant", "StringFormatMatches")
    override fun initView() {
        initTitleBar(getString(R.string.title_confirm_order), true)
        // Reads back the extras that start() wrote.
        selectedGoodsData = intent.getParcelableArrayListExtra<MealCarGoods>("GOODs")
        commonCode = intent.getStringExtra("COMMON_CODE")
        client = intent.getStringExtra("client")
        totalCount = intent.getIntExtra("total_count", 0)
        amount = intent.getDoubleExtra("amount", 0.0)
        tv_meal_order_name.text = MealOrderManager.get().storeName
        tv_meal_order_detail_address.text = MealOrderManager.get().address
        // Vertical scrolling is turned off so the list lays out every row and scrolls with
        // scroll_view_root instead of by itself.
        rv_order_meal.layoutManager =
            object : LinearLayoutManager(this, VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        // Copies only the pricing fields of each cart item. This list is used for the discount
        // request and is handed to the coupon picker; it stays empty when no goods were passed.
        val discountGoodsList = arrayListOf<MealDiscountGoods>()
        selectedGoodsData?.let {
            rv_order_meal.apply {
                adapter = MealCarOrderAdapter(it)
            }
            it.forEach {
                discountGoodsList.add(
                    MealDiscountGoods(
                        majorType = it.majorType,
                        secondType = it.secondType,
                        thirdType = it.thirdType,
                        goodsPrice = it.goodsPrice,
                        sellNum = it.sellNum,
                        skuCode = it.skuCode
                    )
                )
            }
        }

        if (client.isNullOrEmpty()) {
            layout_order_meal_seat.setContent(getString(R.string.meal_order_seat_none))
        } else {
            layout_order_meal_seat.setContent(getString(R.string.meal_order_seat_num, client))
        }

        txv_order_meal_count.text = getString(R.string.meal_order_count_all, totalCount)
        txv_order_meal_amount.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(amount))
        layout_meal_order_coupon.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this@OrderMealConfirmActivity, "ORDER_CONFIRM_COUPON")
            // Passes the current coupon for preselection, plus useAbleList, which is null until
            // the discount request succeeds. The picker's answer arrives in onActivityResult.
            MealSelectCouponActivity.LAUNCHER.start(
                this,
                commonCode,
                client,
                discountGoodsList,
                hadSelectCoupon,
                userMealDiscountBody?.useAbleList
            )
        }

        //获取使用支付方式
        val userCenterCombine = UserManager2.lazyInstance.userCenterCombine
        // Picks the default way for a positive amount: wallet when storedValueCash covers it,
        // otherwise Alipay. Example: amount 30.5 with cash 20.0 picks Alipay, and a null cash
        // value also counts as too little. A zero amount keeps wallet and leaves the row text
        // unchanged.
        if (amount > 0.00) {
            val cashValue = userCenterCombine?.storedValueCash
            if (cashValue == null || cashValue < amount) {
                layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_alipay))
                selectPayType = PAY_WAY_ALI
            } else {
                layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_wangyu))
                selectPayType = 0
            }
        } else {
            selectPayType = 0
        }

        layout_meal_order_pay_type.setOnClickListener {

            // Only positive amounts may change the way; a zero amount gets a toast saying the
            // wallet is the only option.
            if (amount>0){
                AnalyticsReporter.reportEventWithUser(this@OrderMealConfirmActivity, "ORDER_CONFIRM_PAYMENT")
                LogUtil2.logDebug("debug","selectPayType = $selectPayType")
                // payTypeList may still be empty if the supported-payments request has not
                // returned.
                val payTypeDialog = PayTypeDialog.newInstance(amount,selectPayType,payTypeList)
                payTypeDialog.setSelectListener(this)
                payTypeDialog.showFragment(supportFragmentManager)

            }else{
                ToastUtils.showShort("零元订单只可用钱包支付")
            }
        }

        // Consumes hardware Enter key events so the comments field ignores Enter; IME actions with
        // a null event fall through as false.
        edt_meal_comments.setOnEditorActionListener { _, actionId, event ->

            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                return@setOnEditorActionListener true
            }
            false
        }

        edt_meal_comments.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the comment's character count, or "0" when it is empty.
                if (TextUtils.isEmpty(s.toString())) {
                    txv_meal_comments_tip.text = getString(R.string.meal_comments_tip_nums, "0")
                } else {
                    txv_meal_comments_tip.text = getString(R.string.meal_comments_tip_nums, s.toString().length.toString())
                }
            }
        })

        txv_meal_order_amount.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(amount))

        btn_meal_order_confirm.setOnClickListener {

            // Fetches page 1 of orders in statuses 1, 8 and 9. Fewer than 5 results, or an empty
            // or null list, proceeds to createOrder; otherwise a dialog offers the meal order list
            // instead. A business error also proceeds.
            val statusList = arrayListOf<String>()
            statusList.add("1")
            statusList.add("8")
            statusList.add("9")
            addDisposable(UserApi.getOrderMealOrderList(statusList, 1).subscribeWith(object :ApiSubscriber2<List<MealOrderInfo>>(false) {
                override fun onSuccess(t: List<MealOrderInfo>?) {
                    if (t.isNullOrEmpty()||t.size<5) {
                        createOrder()
                    }else {
                        val cancel = getString(R.string.cancel)
                        showCommonDialog("", "你有多个订单未完成，请完成后再操作。", cancel, null, "去查看", View.OnClickListener {
                            TradeOrderListActivity.startWithPage(this@OrderMealConfirmActivity, TradeOrderListActivity.mealPageId)
                        })
                    }
                }
                override fun onBusinessError(t: Throwable) {
                    createOrder()
                }
            }))
        }
        // keyHeight is computed before the listener is attached, so the first layout change
        // already has a nonzero threshold.
        computeKeyboardHeight()
        watchLayoutChange()

        // Shown behind a loading dialog; success and failure both store the body (null on failure)
        // and refresh the coupon row.
        addDisposable(UserApi.getUserMealDiscount(commonCode, discountGoodsList)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<UserMealDiscountBody>(false) {
                    override fun onSuccess(response: UserMealDiscountBody?) {
                        userMealDiscountBody = response
                        showCouponSummary(userMealDiscountBody)
                    }
                    override fun onBusinessError(t: Throwable) {
                        userMealDiscountBody = null
                        showCouponSummary(userMealDiscountBody)

                    }

                }))
        // Replaces payTypeList with the server's items. When the current way is not wallet, it
        // picks a default. If the stored user pay type maps to PaymentType.None, the first item
        // flagged selected wins; otherwise the item matching the stored type wins and is marked
        // hadUsed. The winner's paymentType goes straight into selectPayType, and the row shows
        // Alipay or else WeChat. If nothing matches, the selection is left as it was.
        addDisposable(UserApi.getSupportPayment().subscribeWith(object :ApiSubscriber2<SelectPayTypeBody>(false) {
            override fun onSuccess(t: SelectPayTypeBody?) {
                t?.items?.let {
                    if (it.isEmpty()){
                        // Returns from onSuccess, so payTypeList keeps its previous contents.
                        return
                    }
                    val payType = UserManager2.lazyInstance.payType
                    payTypeList.clear()
                    payTypeList.addAll(t.items)
                    if (selectPayType!=0&&payTypeList.isNotEmpty()){
                    //非钱包支付时使用默认的支付方式
                        if (PaymentType.typeOf(payType)== PaymentType.None){
                            // return@breaking leaves the run block, which stops forEach at the
                            // first match.
                            run breaking@{ payTypeList.forEach iter@{type->
                                if (type.selected){
                                    //设置默认的支付方式
                                    selectPayType = type.paymentType
                                    if (PaymentType.typeOf(selectPayType)== PaymentType.Alipay){
                                        layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_alipay))
                                    }else{
                                        layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_wechat))
                                    }
                                    return@breaking
                                }
                                } }

                        }else{
                            run breaking@{ payTypeList.forEach iter@{type->
                                if (payType == type.paymentType){
                                    //设置默认的支付方式
                                    selectPayType = type.paymentType
                                    if (PaymentType.typeOf(selectPayType)== PaymentType.Alipay){
                                        layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_alipay))
                                    }else{
                                        layout_meal_order_pay_type.setContent(getString(R.string.meal_pay_type_wechat))
                                    }
                                    type.hadUsed = true
                                    return@breaking
                                }
                            } }

                        }
                    }
                }

            }
        }))
    }

    /**
     * 支付方式(1钱包支付，2微信支付，3支付宝支付)
     */
    private fun createOrder(){
        // Reports the event first; the rest runs only when goods exist. skuName comes from the
        // first item, and the coupon list holds at most one entry, with opType 1.
        AnalyticsReporter.reportEventWithUser(this@OrderMealConfirmActivity, "ORDER_CONFIRM_PAY")
        selectedGoodsData?.let{
            val skuName = if (it.isNotEmpty()) it[0].skuName else ""
            val comments = edt_meal_comments.text.toString()
            val selectCouponList = ArrayList<MealOrderSelectCoupon>()
            hadSelectCoupon?.let {
                selectCouponList.add(
                    MealOrderSelectCoupon(opType = 1, couponCode = it.code, couponName = it.name,
                        couponSource = it.couponSource, couponType = it.type, merchantType = it.subType.toString())
                )
            }
            //获取使用支付方式
            val payType = when(selectPayType){
                // Alipay sends code 3, WeChat 2 and anything else (the wallet, 0) sends 1. The
                // choice is also stored as the user's payType, which the supported-payments
                // handler reads as the next default.
                PAY_WAY_ALI ->{
                    UserManager2.lazyInstance.payType = PaymentType.Alipay.type
                    3}
                PAY_WAY_WECHAT ->{
                    UserManager2.lazyInstance.payType = PaymentType.Wechat.type
                    2}
                else -> 1
            }
            // Sends the cached member card number, store code, goods, coupon list, comments and
            // skuName behind a loading dialog.
            addDisposable(UserApi.createMealOrder(UserManager2.lazyInstance.cachedMemberCardNo, commonCode, it, selectCouponList, comments, skuName)
                .compose(DialogTransformers.createDialogTransformer(this@OrderMealConfirmActivity))
                .subscribeWith(object : ApiSubscriber2<MealOrderResult>() {
                    override fun onSuccess(response: MealOrderResult?) {
                        orderResult = response
                        orderResult?.let {
                            // orderResult is stored before the prepay starts because the prepay
                            // callback's later paths (checkOrderStatus, onResume, onPayFailed)
                            // read it. A null response skips the prepay.
                            addDisposable(UserApi.orderMealPrePay(it.orderNo,payType)
                                .compose(DialogTransformers.createDialogTransformer(this@OrderMealConfirmActivity))
                                .subscribeWith(PrePayResultCallback(this@OrderMealConfirmActivity)))
                        }
                    }

                    override fun onBusinessError(t: Throwable) {

                    }
                }))
        }



    }

    /**
     * 显示普通弹窗
     */
    private fun showCommonDialog(title: String, content: String, negativeBtnText: String, negativeBtnListener: View.OnClickListener? = null,
                                         positiveBtnText: String, positiveBtnListener: View.OnClickListener? = null,isBacKeyDismiss:Boolean = true) {
        val commonDialogBuilder = CommonDialogBuilder2()
        commonDialogBuilder.setTitle(title)
                .setContent(content)
                .setNegativeButton(negativeBtnText, negativeBtnListener)
                .setPositiveButton(positiveBtnText, positiveBtnListener).showFragment(supportFragmentManager)
        // The same isBacKeyDismiss flag controls both back-key and outside-touch dismissal.
        commonDialogBuilder.setBackKeyDismiss(isBacKeyDismiss)
        commonDialogBuilder.setOutsideDismiss(isBacKeyDismiss)

    }


    private fun startPayWaitActivity() {
        // Passes orderResult as it stands.
        MealPayWaitActivity.start(this,orderResult)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the request, so each return from Alipay triggers one status
        // check. UnPay opens the waiting screen, any other status goes through checkOrderStatus,
        // and an error is treated as a failed payment. Nothing happens if orderNo is null.
        if (hadPayByZlAli) {
        hadPayByZlAli = false
        if (orderResult?.orderNo != null) {
            addDisposable(UserApi.checkMealOrderStatus(orderResult?.orderNo)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<MealOrderCheckStatus>(false) {
                    override fun onSuccess(t: MealOrderCheckStatus?) {
                        if (t?.mealOrderStatus == MealOrderStatus.UnPay) {
                            startPayWaitActivity()
                        } else {

                            checkOrderStatus()
                        }
                    }

                    override fun onBusinessError(t: Throwable) {
                        onPayFailed()
                    }
                }))
        }
        }
    }



    private fun goToOrderDetail() {
        // Uses resultOrderNo, not orderNo; the !! relies on callers having checked orderResult, as
        // checkOrderStatus does. This screen then closes.
        MealOrderDetailActivity.start(this,  orderResult!!.resultOrderNo)
        finish()
    }

    @SuppressLint("StringFormatInvalid")
    private fun showCouponSummary(discountBody:UserMealDiscountBody?){
        if (discountBody == null || discountBody.useAbleList == null || discountBody.useAbleList.isEmpty()) {
            layout_meal_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.colorTextGray))
            layout_meal_order_coupon.setContent(getString(R.string.meal_coupon_none))
        } else {
            layout_meal_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.blueText))
            layout_meal_order_coupon.setContent(getString(R.string.meal_coupon_nume,discountBody.useAbleList.size))
        }
    }
    /**
     * A null orderResult shows the creation-failed toast and stops. For WeChat, the status is
     * queried but both outcomes open the detail page; other ways open it directly.
     */
    private fun checkOrderStatus() {
        if (orderResult == null) {
            ToastUtils.showShort("订单创建失败")
            return
        }
        //如果微信支付需要去检测支付结果
        if (selectPayType == PAY_WAY_WECHAT) {
            addDisposable(UserApi.checkMealOrderStatus(orderResult?.orderNo)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<MealOrderCheckStatus>(false) {

                    override fun onSuccess(t: MealOrderCheckStatus?) {
                        goToOrderDetail()
                    }

                    override fun onBusinessError(t: Throwable) {
                        goToOrderDetail()
                    }
                }))
        } else {
            goToOrderDetail()
        }

    }
    /**
     * The helper is registered before the install check. The JSON round trip turns whatever
     * payload the prepay returned into WeChatPrePayResponse3, and the !! throws if parsing yields
     * null. The outcome arrives later as WxPayEvent or WxPayFailEvent.
     */
    private fun launchWeChatPay(obj: Any?) {
        val weChatHelper = WeChatPayHelper()
        weChatHelper.register()
        if (weChatHelper.isInstalled) {
            weChatHelper.sendPrePay(
                    JsonUtil2.fromJson<WeChatPrePayResponse3>(JsonUtil2.toJson(obj),
                        object : TypeToken<WeChatPrePayResponse3>() {}.type)!!)
        } else {
            ToastUtils.showStringRes(R.string.tip_no_wechat_app)
        }
    }
    /**
     * Both subscribe callbacks are empty, so the outcome is not read here. It is checked in
     * onResume once hadPayByZlAli has been set through the companion.
     */
    private fun payWithAlipay(orderStr: String) {
        val isAliPayInstalled = AliPayHelper.checkAliPayInstalled(this)
        if (isAliPayInstalled) {
            addDisposable(AliPayHelper.pay(this, orderStr).subscribe({}, {}))
        } else {
            ToastUtils.showStringRes(R.string.tip_no_alipay_app)
        }
    }

    /**
     * A null coupon restores the coupon row (as showCouponSummary does) and the original amount.
     * Otherwise the row turns orange with offPrice, and both totals show totalSalePrice; e.g.
     * totalSalePrice 42.0 and offPrice 8.0 show 42.00 and 8.00. amount itself is not changed.
     */
    private fun updateAmountDisplay(coupon:UserMealCouponBody?,totalSalePrice:Double,offPrice:Double){
        if (coupon == null) {
            if (userMealDiscountBody == null || userMealDiscountBody?.useAbleList.isNullOrEmpty()) {
                layout_meal_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.colorTextGray))
                layout_meal_order_coupon.setContent(getString(R.string.meal_coupon_none))
            } else {
                layout_meal_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.blueText))
                layout_meal_order_coupon.setContent(getString(R.string.meal_coupon_nume,userMealDiscountBody?.useAbleList?.size))
            }

            txv_order_meal_amount.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(amount))
            txv_meal_order_amount.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(amount))


        } else {
            layout_meal_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.colorOrange))
            layout_meal_order_coupon.setContent(getString(R.string.format_online_use_coupne_amount,ArithmeticUtils.formatTwoDecimals(offPrice)))
            txv_order_meal_amount.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(totalSalePrice))
            txv_meal_order_amount.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(totalSalePrice))

        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result with MealSelectCouponActivity.REQUEST_CODE carries the coupon picker's choice. A null
        // coupon means none was chosen, and the original amount is restored.
        if (Activity.RESULT_OK == resultCode && requestCode == MealSelectCouponActivity.REQUEST_CODE) {
            if (data != null) {

                // Missing price extras default to 0.0; a null coupon clears hadSelectCoupon.
                val coupon = data.getParcelableExtra<UserMealCouponBody>(MealSelectCouponActivity.KEY_FINISH_SELECTED_COUPON)
                val totalSalePrice = data.getDoubleExtra(MealSelectCouponActivity.KEY_SELECT_COUPON_SALE_PRICE, 0.0)
                val offPrice = data.getDoubleExtra(MealSelectCouponActivity.KEY_SELECT_COUPON_OFF_PRICE, 0.0)
                LogUtil2.logDebug("debug","totalSalePrice = $totalSalePrice offPrice = $offPrice")
                this.hadSelectCoupon = coupon
                updateAmountDisplay(coupon,totalSalePrice,offPrice)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Without an order, only the creation-failed toast shows. With one, the user is sent to
     * MealSelectPayTypeActivity with that order to pay again, and this screen closes.
     */
    private fun onPayFailed() {
        if (orderResult == null) {
            ToastUtils.showShort("订单创建失败")
        } else {
            ToastUtils.showShort("支付失败")
            MealSelectPayTypeActivity.LAUNCHER.start(this, orderResult!!)
            finish()
        }
    }
    @Subscribe
    fun OnWxPayFailEvent(event: WxPayFailEvent) {
        onPayFailed()
    }
    @Subscribe
    fun onWxPayEvent(event: WxPayEvent) {
        checkOrderStatus()
    }
}
