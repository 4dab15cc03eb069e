/*
 * Confirms and pays for a single-product mall order. On start it reads the product, SKU, count,
 * amount and an optional retail code from the launching intent, then asks the view model for order
 * info. When that info arrives it fills the address, goods, coupon, points and amount views. The
 * pay-type list is first built from the last used payment type and then replaced by the server's
 * supported list. Confirming posts an order, and the server's pay parameters pick the Alipay SDK,
 * an Alipay app link or WeChat Pay. Results return through EventBus events, an order-status query
 * in onResume, or the Alipay SDK callback.
 */
package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.PayTypeAdapter2
import cn.lorleto.core.data.GroupRemark
import cn.lorleto.core.data.MallALIZLParams
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.data.MallCoupon
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.data.MallOrderUserInfo
import cn.lorleto.core.data.OrderGroupType
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.OrderMallZLResult
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.PaymentType
import cn.lorleto.core.data.SelectPayType
import cn.lorleto.core.data.SelectPayTypeBody
import cn.lorleto.core.data.WeChatPrePayResponse
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.WxPayEvent
import cn.lorleto.core.login.WxPayFailEvent
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.ali.AliPayHelper
import cn.lorleto.core.manager.ali.PayResult
import cn.lorleto.core.manager.helper.WeChatPayHelper
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.mall.MallPaySuccessActivity
import cn.lorleto.core.trade.order.mall.MallPayWaitActivity
import cn.lorleto.core.trade.order.mall.MallSelectPayTypeActivity

import app.tracking.OrderEventTracker

import com.annimon.stream.Collectors
import com.annimon.stream.Stream
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration
import com.app.uicomponent.util.ResourceHelper2
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_mall_order_confirm.*

import org.greenrobot.eventbus.Subscribe

/**
 * Holds the mutable order state that the views, the network callbacks and the picker results all
 * share. Order reloads rewrite these fields, and so does choosing a coupon.
 */
class MallImmediateOrderConfirmActivity : BaseActivity() {

    /**
     * initView overwrites this from the intent, where a missing extra gives 0. onOrderInfoLoaded
     * then replaces it with the number of collected cart product ids.
     */
    private var totalCount: Int = 1
    /**
     * Gross amount of the order. It comes from the intent until order info loads, and from
     * calcAmount afterwards.
     */
    private var totalAmount: Double = 0.0
    /**
     * Amount to pay after the discount. Choosing a coupon recomputes it as totalAmount minus
     * promotionAmount, floored at zero: 100.0 with 30.0 off gives 70.0, and 20.0 with 30.0 off
     * gives 0.0.
     */
    private var payAmount: Double = 0.0
    /**
     * Discount of the chosen coupon. It is shown in the coupon row and reported as
     * coupon_discount.
     */
    private var promotionAmount: Double = 0.0
    /**
     * When this is non-empty, the product id is also sent to loadOrderInfo as the retail expert
     * id.
     */
    private var retailCode: String? = null

    private lateinit var mallOrderConfirmViewModel: MallImmediateOrderConfirmViewModel

    private lateinit var goodsAdapter: MallGoodsAdapter2

    private var productId: Int = 0
    /**
     * A null value and 0 both lead loadOrderInfo to receive no SKU.
     */
    private var productSkuId: Int? = 0
    /**
     * Points from calcAmount. They drive the amount text, the points row and pay-type visibility,
     * and they are sent with the order.
     */
    private var productScore: Int = 0

    /**
     * Payment code taken from the chosen SelectPayType. submitOrder compares it with the PAYMENT_
     * constants, and a value matching none of them makes the order callback do nothing after
     * reporting.
     */
    private var selectPayType = PaymentType.Alipay.type
    /**
     * Order returned by createZLMallOrder. While this is null, navigatePaySuccess does nothing and
     * handlePayFailed opens the order list instead.
     */
    private var orderResult: OrderMallOrder? = null

    /**
     * Set just before leaving for the Alipay app link, so that the next onResume queries the order
     * status once and clears the flag.
     */
    private var hadPayByZlAli: Boolean = false
    /**
     * Trade number from the gateway Alipay params. onResume uses it for the status query and
     * passes it to the wait screen.
     */
    private var zlTradeNo: String? = ""

    /**
     * Delivery address: the first loaded address, or the one returned from the address manager.
     * submitOrder requires it while realGoodSize is above zero.
     */
    private var selectAddress: MallOrderAddress? = null
    /**
     * Item count of the last Physical group that has items. It decides whether an address is
     * needed and whether the address row shows.
     */
    private var realGoodSize = 0

    /**
     * This list object is handed to the adapter, so the server list is copied into it in place
     * rather than assigned.
     */
    private val payTypeList = ArrayList<SelectPayType>()
    private var payTypeListAdapter: PayTypeAdapter2? = null

    /**
     * Product ids from every goods group. They are sent as the cart ids when ordering and to the
     * coupon picker.
     */
    private var carIds = ArrayList<Int>()

    /**
     * Coupons offered in the picker and counted in the coupon row when none is chosen.
     */
    private var validCouponList = ArrayList<MallCoupon>()
    private var invalidCouponList = ArrayList<MallCoupon>()
    /**
     * Coupon whose code goes with the order. It starts as the first valid coupon from order info
     * and is later replaced by the picker result.
     */
    private var hadSelectedCoupon: MallCoupon? = null

    companion object {
        private const val KEY_GOODS_ID = "goods_id"
        private const val KEY_GOODS_SKU = "goods_sku"
        private const val KEY_GOODS_COUNT = "goods_count"
        private const val KEY_AMOUNT = "amount"
        private const val KEY_RETAIL_CODE = "good_retail_code"
        /**
         * Passes the order inputs as extras; a null context returns without starting anything.
         * initView reads a null or missing SKU back as 0, which is then sent as no SKU.
         */
        fun start(
            context: Context?,
            total: Int = 0,
            amount: Double = 0.0,
            productId: Int,
            productSkuId: Int?,
            code: String? = null
        ) {
            context ?: return
            val intent = Intent(context, MallImmediateOrderConfirmActivity::class.java)
            intent.putExtra(KEY_GOODS_ID, productId)
            intent.putExtra(KEY_GOODS_SKU, productSkuId)
            intent.putExtra(KEY_GOODS_COUNT, total)
            intent.putExtra(KEY_AMOUNT, amount)
            intent.putExtra(KEY_RETAIL_CODE, code)
            context.startActivity(intent)
        }

        /**
         * Compared both with selectPayType and with the server's payType. The plain and gateway
         * codes of one wallet share a branch and are told apart by the server's value.
         */
        const val PAYMENT_NO = 0
        const val PAYMENT_ALI = 1
        const val PAYMENT_WECHAT = 2
        const val PAYMENT_GATEWAY_ALI = 3
        const val PAYMENT_GATEWAY_WECHAT = 4

        /**
         * When callPayParams equals this marker, no payment app is opened and the success screen
         * follows straight away.
         */
        const val PAY_PARAMS_ZERO = "ZERO_PAY"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_mall_order_confirm
    }

    override fun onLoadComplete() {

    }

    override fun shouldShowTitleBar(): Boolean {
        return true
    }

    override fun useEventBus() = true

    /**
     * goodsAdapter is created before the view model observer is registered, because
     * onOrderInfoLoaded calls goodsAdapter.setData.
     */
    override fun initView() {
        initTitleBar("确认订单", true)
        productId = intent.getIntExtra(KEY_GOODS_ID, 0)
        productSkuId = intent.getIntExtra(KEY_GOODS_SKU, 0)
        totalCount = intent.getIntExtra(KEY_GOODS_COUNT, 0)
        totalAmount = intent.getDoubleExtra(KEY_AMOUNT, 0.0)
        retailCode = intent.getStringExtra(KEY_RETAIL_CODE)
        // Until order info loads, the amount passed by the caller is shown as the amount to pay.
        payAmount = totalAmount
        // Shows the address tip and hides the address block until an address is loaded.
        showAddress(null)

        layout_mall_user_address.setOnClickListener { onAddressClick(it) }

        // Turns off vertical scrolling so the goods list does not scroll on its own.
        rv_mall_order.layoutManager =
            object : LinearLayoutManager(this@MallImmediateOrderConfirmActivity, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        goodsAdapter = MallGoodsAdapter2(null)
        rv_mall_order.adapter = goodsAdapter
        goodsAdapter.attachTo(rv_mall_order)

        // Shows the count from the intent. onOrderInfoLoaded replaces it with the loaded count.
        txv_order_mall_count.text = getString(R.string.mall_order_count_all, totalCount)
        showAmounts(
            hadSelectedCoupon,
            validCouponList,
            totalAmount,
            productScore,
            payAmount,
            promotionAmount
        )

        rv_pay_type.layoutManager = LinearLayoutManager(this@MallImmediateOrderConfirmActivity)
        // The local two-item list is shown first, and the supported payment request may replace it
        // later.
        payTypeList.addAll(buildPayTypeList())
        payTypeListAdapter = PayTypeAdapter2(payTypeList)
        rv_pay_type.adapter = payTypeListAdapter
        payTypeListAdapter?.attachTo(rv_pay_type)
        payTypeListAdapter?.setSelectedPosition(0)

        // The divider is added only when none is attached yet, so a second call does not stack
        // dividers.
        if (rv_pay_type.itemDecorationCount == 0) {
            rv_pay_type.addItemDecoration(
                SimpleDividerDecoration(
                    this@MallImmediateOrderConfirmActivity,
                    ResourceHelper2.getDimensionPixelSize(R.dimen.common_horizontal_margin),
                    ResourceHelper2.getDimensionPixelSize(R.dimen.common_horizontal_margin)
                )
            )
        }
        // Moves the selection to the item that buildPayTypeList flagged. If WeChat was used last,
        // for example, index 1 is selected and selectPayType becomes its code.
        if (payTypeList.isNotEmpty()) {
            var index = 0
            for (payType in payTypeList) {
                if (payType.selected) {
                    payTypeListAdapter?.setSelectedPosition(index)
                    selectPayType = payType.paymentType
                    break
                }
                index++
            }

        }
        // Ticking the checkbox and tapping the row both update the adapter selection and
        // selectPayType.
        payTypeListAdapter?.setOnItemCheckListener { adapter, view, position ->
            onPayTypeItemCheck(adapter, view, position)
        }
        payTypeListAdapter?.setOnItemClickListener { adapter, view, position ->
            onPayTypeItemClick(adapter, view, position)
        }

        layout_mall_order_coupon.setOnClickListener { onCouponClick(it) }

        btn_mall_order_confirm.setOnClickListener { onConfirmClick(it) }

        mallOrderConfirmViewModel = ViewModelProviders.of(this).get(
            MallImmediateOrderConfirmViewModel::class.java
        )

        mallOrderConfirmViewModel.orderUserInfo.observe(this, Observer {
            onOrderInfoLoaded(it)
        })

        // With a retail code, the product id doubles as the retail expert id. Without one, no
        // expert id is sent.
        val retailExpertId = if (retailCode.isNullOrEmpty()) {
            null
        } else productId.toString()

        // Both calls differ only in whether the SKU is passed or replaced by null.
        if (productSkuId == null || productSkuId == 0) {
            mallOrderConfirmViewModel.loadOrderInfo(
                this,
                productId, null, totalCount, retailExpertId, retailCode
            )
        } else {
            mallOrderConfirmViewModel.loadOrderInfo(
                this,
                productId, productSkuId, totalCount, retailExpertId, retailCode
            )
        }

        // The server's supported payment list replaces the local one only when it is non-empty,
        // and a null body is ignored.
        addDisposable(
            UserApi.getSupportPayment()
                .subscribeWith(object : ApiSubscriber2<SelectPayTypeBody>(false) {
                    override fun onSuccess(t: SelectPayTypeBody?) {
                        val selectPayTypeBody = t ?: return
                        val curPayType = UserManager2.lazyInstance.payType
                        if (!selectPayTypeBody.items.isNullOrEmpty()) {
                            payTypeList.clear()
                            payTypeList.addAll(selectPayTypeBody.items)
                            if (payTypeList.isNotEmpty()) {
                                // When a last used type is known, the matching server item is
                                // selected and marked hadUsed. If no item matches, selectPayType
                                // keeps its earlier value.
                                if (PaymentType.typeOf(curPayType) != PaymentType.None) {
                                    var index = 0
                                    for (payType in payTypeList) {
                                        if (curPayType == payType.paymentType) {
                                            payTypeListAdapter?.setSelectedPosition(index)
                                            selectPayType = payType.paymentType
                                            payType.hadUsed = true
                                            break
                                        }
                                        index++
                                    }
                                } else {
                                    // Without a last used type, the first item the server marks as
                                    // selected is chosen.
                                    var index = 0
                                    for (payType in payTypeList) {
                                        if (payType.selected) {
                                            payTypeListAdapter?.setSelectedPosition(index)
                                            selectPayType = payType.paymentType
                                            break
                                        }
                                        index++
                                    }
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * A WeChat payment failure leads to the same handling as an Alipay failure.
     */
    @Subscribe
    fun OnWxPayFailEvent(event: WxPayFailEvent) {
        handlePayFailed()
    }

    /**
     * The chosen type is saved as the last used one before the request, so later screens preselect
     * it even if ordering fails.
     */
    private fun submitOrder() {
        LogUtil2.log("debug", "selelct pay type = " + selectPayType)
        UserManager2.lazyInstance.payType = selectPayType
        val groupRemarks = ArrayList<GroupRemark>()

        // Builds one GroupRemark per goods group, in adapter order.
        val adapterData = goodsAdapter.data
        if (adapterData != null && adapterData.isNotEmpty()) {
            for (groupGoods in goodsAdapter.data) {
                groupRemarks.add(
                    GroupRemark(
                        groupGoods.groupRemarks,
                        groupGoods.groupType, groupGoods.groupMixedType
                    )
                )
            }
        }

        // Orders with physical goods need an address. If the address has a null id, no request is
        // sent at all.
        if (realGoodSize > 0) {
            if (selectAddress == null) {
                ToastUtils.showShort("未选择收获地址，请选择后下单")
                return
            }
            selectAddress?.id?.let { addressId ->
                addDisposable(
                    UserApi.createZLMallOrder(
                        carIds,
                        addressId,
                        hadSelectedCoupon?.code,
                        productScore,
                        selectPayType,
                        groupRemarks,
                        true
                    )
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<OrderMallZLResult>() {
                            // Business errors are left to ApiSubscriber2; this override adds
                            // nothing.
                            override fun onBusinessError(e: Throwable) {

                            }

                            override fun onSuccess(t: OrderMallZLResult?) {
                                // When the result is null, the toast is shown and the lambda
                                // passed to run returns from onSuccess, so nothing after it runs.
                                t ?: ToastUtils.showStringRes(R.string.tip_confirm_order_failed).run {
                                    return@onSuccess
                                }

                                // Tracking is sent once the order is created, before any payment
                                // starts.
                                reportOrderPaid(t.order?.id.toString())
                                orderResult = t.order
                                LogUtil2.log("debug", "pay type = " + t.payType)
                                // The branch is chosen by the user's choice, and the server's
                                // payType must belong to the same wallet. For example, a user
                                // choice of PAYMENT_ALI with a server payType of
                                // PAYMENT_GATEWAY_ALI takes the app-link route, while a server
                                // payType of PAYMENT_WECHAT shows the failure toast.
                                when (selectPayType) {
                                    PAYMENT_ALI, PAYMENT_GATEWAY_ALI -> {
                                        if (t.callPayParams == PAY_PARAMS_ZERO) {
                                            navigatePaySuccess()
                                        } else if (t.payType == PAYMENT_ALI || t.payType == PAYMENT_GATEWAY_ALI) {
                                            if (t.callPayParams != null) {
                                                // callPayParams can be of any type, so it is written
                                                // back to JSON and parsed into MallALIZLParams to
                                                // get typed fields.
                                                val json = JsonUtil2.toJson(t.callPayParams)
                                                val payParams = JsonUtil2.fromJson<MallALIZLParams>(
                                                    json,
                                                    object : TypeToken<MallALIZLParams>() {}.type
                                                )
                                                if (t.payType == PAYMENT_ALI && payParams != null) {
                                                    requestAliPaySign(payParams.callPayParams)
                                                } else if (t.payType == PAYMENT_GATEWAY_ALI && payParams != null) {
                                                    // The flag and trade number are set before the app
                                                    // is opened, so the status query in onResume can run
                                                    // when the user returns.
                                                    hadPayByZlAli = true
                                                    zlTradeNo = payParams.outTradeNo
                                                    openAliPayApp(payParams.callPayParams)
                                                } else {
                                                    ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                                }
                                            } else {
                                                ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                            }
                                        } else {
                                            ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                        }
                                    }
                                    PAYMENT_WECHAT, PAYMENT_GATEWAY_WECHAT -> {
                                        if (t.callPayParams == PAY_PARAMS_ZERO) {
                                            navigatePaySuccess()
                                        } else if (t.payType == PAYMENT_WECHAT || t.payType == PAYMENT_GATEWAY_WECHAT) {
                                            if (t.callPayParams != null) {
                                                // The raw params go to payWeChat, which parses them
                                                // into WeChatPrePayResponse itself.
                                                payWeChat(t.callPayParams)
                                            } else {
                                                ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                            }
                                        } else {
                                            ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        })
                )
            }
        } else {
            // Orders without physical goods skip the address check and send 0 as the address id.
            // The result is handled the same way as in the address branch.
            addDisposable(
                UserApi.createZLMallOrder(
                    carIds,
                    0,
                    hadSelectedCoupon?.code,
                    productScore,
                    selectPayType,
                    groupRemarks,
                    true
                )
                    .compose(DialogTransformers.createDialogTransformer(this))
                    .subscribeWith(object : ApiSubscriber2<OrderMallZLResult>() {
                        override fun onBusinessError(e: Throwable) {

                        }

                        override fun onSuccess(t: OrderMallZLResult?) {
                            t ?: ToastUtils.showStringRes(R.string.tip_confirm_order_failed).run {
                                return@onSuccess
                            }

                            reportOrderPaid(t.order?.id.toString())
                            orderResult = t.order
                            LogUtil2.log("debug", "pay type = " + t.payType)
                            when (selectPayType) {
                                PAYMENT_ALI, PAYMENT_GATEWAY_ALI -> {
                                    if (t.callPayParams == PAY_PARAMS_ZERO) {
                                        navigatePaySuccess()
                                    } else if (t.payType == PAYMENT_ALI || t.payType == PAYMENT_GATEWAY_ALI) {
                                        if (t.callPayParams != null) {
                                            val json = JsonUtil2.toJson(t.callPayParams)
                                            val payParams = JsonUtil2.fromJson<MallALIZLParams>(
                                                json,
                                                object : TypeToken<MallALIZLParams>() {}.type
                                            )
                                            if (t.payType == PAYMENT_ALI && payParams != null) {
                                                requestAliPaySign(payParams.callPayParams)
                                            } else if (t.payType == PAYMENT_GATEWAY_ALI && payParams != null) {
                                                hadPayByZlAli = true
                                                zlTradeNo = payParams.outTradeNo
                                                openAliPayApp(payParams.callPayParams)
                                            } else {
                                                ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                            }
                                        } else {
                                            ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                        }
                                    } else {
                                        ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                    }
                                }
                                PAYMENT_WECHAT, PAYMENT_GATEWAY_WECHAT -> {
                                    if (t.callPayParams == PAY_PARAMS_ZERO) {
                                        navigatePaySuccess()
                                    } else if (t.payType == PAYMENT_WECHAT || t.payType == PAYMENT_GATEWAY_WECHAT) {
                                        if (t.callPayParams != null) {
                                            payWeChat(t.callPayParams)
                                        } else {
                                            ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                        }
                                    } else {
                                        ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    })
            )
        }


    }

    /**
     * If Alipay is not installed, only a toast is shown. hadPayByZlAli is already set, so the next
     * onResume still queries the order status.
     */
    private fun openAliPayApp(payUrl: String) {
        val hadAliPayApp = AliPayHelper.checkAliPayInstalled(this)
        if (hadAliPayApp) {
            AliPayHelper.openAlipayUrl(this, payUrl)
        } else {
            ToastUtils.showStringRes(R.string.tip_no_alipay_app)
        }
    }

    /**
     * Sends one OrderPaid event per cart item across all groups. The order-level values, such as
     * the total, payment code, discount and quantity, repeat in every event.
     */
    private fun reportOrderPaid(orderID: String?) {
        if (goodsAdapter.data == null || goodsAdapter.data.isEmpty()) {
            return
        }

        // Holds a single entry: the chosen coupon's name, or an empty string when no coupon is
        // chosen. The same extras map goes with every event.
        val couponNameList = ArrayList<String>(6)
        couponNameList.add(hadSelectedCoupon?.name ?: "")
        val extras = HashMap<String, Any?>()
        extras["coupon_name_list"] = couponNameList

        for (groupGoods in goodsAdapter.data) {
            if (groupGoods.cartPromotionItemList.isNullOrEmpty()) {
                continue
            }

            for (carGood in groupGoods.cartPromotionItemList) {
                val properties = HashMap<String, Any?>()
                properties["order_no"] = orderID

                properties["total_amount"] = totalAmount.toString()
                properties["payment_method"] = (selectPayType.toString())
                properties["coupon_discount"] = promotionAmount
                properties["goods_quantity"] = totalCount

                properties["goods_id"] = carGood.productId.toString()
                properties["goods_name"] = carGood.productName ?: ""
                properties["goods_type"] = carGood.productType.toString()
                // Both price fields take carGood.price, and 0.0 when it is null.
                properties["goods_original_price"] = carGood.price ?: 0.0
                properties["goods_current_price"] = carGood.price ?: 0.0
                properties["goods_tag"] = "62"

                OrderEventTracker.trackEvent("OrderPaid", properties, extras)
            }
        }
    }

    /**
     * With no order the activity stays open. Otherwise the success screen gets the current
     * payAmount and this screen finishes.
     */
    private fun navigatePaySuccess() {
        orderResult?.let {
            MallPaySuccessActivity.start(
                this@MallImmediateOrderConfirmActivity,
                it,
                payAmount,
                true
            )
            finish()
        }
    }

    /**
     * Opens the wait screen even when orderResult is null, passing whatever trade number is
     * stored.
     */
    private fun navigatePayWait() {
        MallPayWaitActivity.start(this, orderResult, zlTradeNo)
        finish()
    }

    /**
     * With an order, the user is sent to choose a pay type again and this screen finishes. Without
     * one, the mall page of the order list opens and this screen stays open.
     */
    private fun handlePayFailed() {
        ToastUtils.showStringRes(R.string.tip_pay_failed)
        orderResult?.let {
            MallSelectPayTypeActivity.start(this, it, true, false)
            finish()
        } ?: TradeOrderListActivity.startWithPage(this@MallImmediateOrderConfirmActivity, TradeOrderListActivity.mallPageId)

    }

    /**
     * WeChat success arrives as an EventBus event, since payWeChat only launches the payment.
     */
    @Subscribe
    fun onWxPayEvent(event: WxPayEvent) {
        navigatePaySuccess()
    }

    /**
     * A null address shows the tip instead of the address block. The tag view is hidden when the
     * tag is null or empty.
     */
    private fun showAddress(address: MallOrderAddress?) {
        if (address != null) {
            layout_mall_order_address.visibility = View.VISIBLE
            tv_mall_order_address_tip.visibility = View.GONE
            tv_mall_order_detail_address.text = address.address
            if (address.tag.isNullOrEmpty()) {
                tv_mall_order_address_tag.visibility = View.GONE
            } else {
                tv_mall_order_address_tag.visibility = View.VISIBLE
                tv_mall_order_address_tag.text = address.tag
            }
            tv_mall_order_name.text = address.userInfo
        } else {
            layout_mall_order_address.visibility = View.GONE
            tv_mall_order_address_tip.visibility = View.VISIBLE
        }
    }

    /**
     * The points row shows only when the order uses points. The user's point total falls back to 0
     * when the user center data is absent.
     */
    private fun showScore(score: Int) {
        if (score > 0) {
            layout_mall_order_score.visibility = View.VISIBLE
            val total = UserManager2.lazyInstance.userCenterCombine?.point ?: 0
            tv_order_score_total.text = getString(R.string.mall_order_score_all, total)
            tv_order_score_use.text =
                ResourceHelper2.getFormattedString(R.string.mall_order_score_use, score)
        } else {
            layout_mall_order_score.visibility = View.GONE
        }
    }

    /**
     * The pay-type list is hidden only when nothing is left to pay and points cover the order. A
     * payAmount of 0.0 with 200 points hides it, while 0.0 with 0 points keeps it visible.
     */
    private fun updatePayTypeVisibility(payAmount: Double, score: Int) {
        if (payAmount <= 0 && score > 0) {
            layout_mall_order_pay_type.visibility = View.GONE
        } else {
            layout_mall_order_pay_type.visibility = View.VISIBLE
        }
    }

    /**
     * The coupon row has three states: gray when there is no chosen coupon and no valid coupons,
     * blue with the count of valid coupons, or red with the discount formatted to two decimals.
     * Both amount views then show the same text when points apply; otherwise one shows the total
     * and the other the amount to pay.
     */
    private fun showAmounts(
        maxCoupon: MallCoupon?, couponList: List<MallCoupon>?, totalAmount: Double,
        score: Int, payAmount: Double, offPrice: Double
    ) {
        if (!couponList.isNullOrEmpty()) {
            for (coupon in couponList) {
                LogUtil2.log("debug", "coupon code: ${coupon.code} selected is ${coupon.selected}")
            }
        }

        if (maxCoupon == null) {
            if (couponList.isNullOrEmpty()) {
                layout_mall_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.colorGray))
                layout_mall_order_coupon.setContent(getString(R.string.mall_coupon_none))
            } else {
                layout_mall_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.blueText))
                layout_mall_order_coupon.setContent(
                    getString(
                        R.string.meal_coupon_nume,
                        couponList.size
                    )
                )
            }
        } else {
            layout_mall_order_coupon.setContentColor(ResourceHelper2.getColor(R.color.colorRed))
            layout_mall_order_coupon.setContent(
                getString(
                    R.string.format_online_use_coupne_amount,
                    ArithmeticUtils.formatTwoDecimals(offPrice)
                )
            )
        }

        val totalAmountText =
            getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(totalAmount))
        val payAmountText =
            getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(payAmount))

        // With points, the text is the total plus the points label, or just the points when the
        // total is 0. For example, 200 points on a 0.0 total shows only the points.
        if (score > 0) {
            if (totalAmount > 0.0) {
                val showContent =
                    totalAmountText + "+" + score + ResourceHelper2.getString(R.string.point_text_label)
                TextSpanUtils.setTwoSizeText(showContent, 16, 10, txv_order_mall_amount)
                TextSpanUtils.setTwoSizeText(showContent, 16, 10, txv_mall_order_amount)
            } else {
                val showContent =
                    score.toString() + ResourceHelper2.getString(R.string.point_text_label)
                TextSpanUtils.setTwoSizeText(showContent, 16, 10, txv_order_mall_amount)
                TextSpanUtils.setTwoSizeText(showContent, 16, 10, txv_mall_order_amount)
            }
        } else {
            txv_order_mall_amount.text = totalAmountText
            txv_mall_order_amount.text = payAmountText
        }
    }

    private fun onConfirmClick(view: View?) {
        submitOrder()
    }

    /**
     * Sends the cart product ids and both coupon lists to the picker. The choice comes back in
     * onActivityResult under REQUEST_CODE_SELECT.
     */
    private fun onCouponClick(view: View?) {
        MallSelectCouponActivity.LAUNCHER.start(
            this,
            carIds,
            validCouponList,
            invalidCouponList
        )
    }

    /**
     * Without an address the user goes to the add screen. Otherwise the address manager opens with
     * the current address.
     */
    private fun onAddressClick(view: View?) {
        if (selectAddress == null) {
            MallAddressAddActivity.start(this)
        } else {
            MallAddressManagerActivity.start(this@MallImmediateOrderConfirmActivity, selectAddress!!)
        }
    }

    /**
     * Matches on resultCode first and then on the request code. super is called last for every
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
                when {
                    // The address manager returns the chosen address under the key "address".
                    requestCode == MallAddressManagerActivity.REQUEST_CODE && data != null -> {
                        selectAddress = data.getParcelableExtra<MallOrderAddress>("address")
                        showAddress(selectAddress)
                    }
                    // After an address is added, order info is reloaded, and the new address
                    // arrives through the loaded address list rather than from this intent.
                    requestCode == MallAddressAddActivity.REQUEST_CODE && data != null -> {
                        val retailExpertId = if (retailCode.isNullOrEmpty()) {
                            null
                        } else productId.toString()

                        if (productSkuId == null || productSkuId == 0) {
                            mallOrderConfirmViewModel.loadOrderInfo(
                                this,
                                productId, null, totalCount, retailExpertId, retailCode
                            )
                        } else {
                            mallOrderConfirmViewModel.loadOrderInfo(
                                this,
                                productId, productSkuId, totalCount, retailExpertId, retailCode
                            )
                        }

                    }
                    requestCode == MallSelectCouponActivity.REQUEST_CODE_SELECT && data != null -> {
                        hadSelectedCoupon = data.getParcelableExtra(MallSelectCouponActivity.KEY_FINISH_SELECTED_COUPON)
                        // A missing discount counts as 0.0, which leaves payAmount equal to
                        // totalAmount.
                        promotionAmount = data.getDoubleExtra(MallSelectCouponActivity.KEY_SELECT_COUPON_OFF_PRICE, 0.0)
                        this.payAmount = ArithmeticUtils.subtract(totalAmount, promotionAmount)
                        if (this.payAmount < 0.0) {
                            this.payAmount = 0.0
                        }

                        // The list under KEY_FINISH_INVALID_COUPONS replaces validCouponList when
                        // it is non-empty. A null or empty list keeps the old one.
                        val couponList =
                            data.getParcelableArrayListExtra<MallCoupon>(MallSelectCouponActivity.KEY_FINISH_INVALID_COUPONS)
                        if (!couponList.isNullOrEmpty()) {
                            LogUtil2.log("debug", "couponList size is: " + couponList.size)
                            validCouponList.clear()
                            validCouponList.addAll(couponList)
                        } else {
                            LogUtil2.log("debug", "couponList size is empty")
                        }

                        showAmounts(
                            hadSelectedCoupon,
                            validCouponList,
                            totalAmount,
                            productScore,
                            this.payAmount,
                            promotionAmount
                        )
                    }
                    else -> {

                    }
                }
            }
            // A cancelled address manager can still return an address under "select_back", and
            // that address replaces the current one.
            RESULT_CANCELED -> {
                if (requestCode == MallAddressManagerActivity.REQUEST_CODE && data != null) {
                    selectAddress = data.getParcelableExtra<MallOrderAddress>("select_back")
                    showAddress(selectAddress)
                }
            }
            else -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only a tick on the checkbox view changes the selection here; row taps go through
     * onPayTypeItemClick.
     */
    private fun onPayTypeItemCheck(adapter: BaseRecyclerAdapter2<*, *>, view: View?, position: Int) {
        when (view?.id) {
            R.id.cb_pay_type -> {
                payTypeListAdapter?.setSelectedPosition(position)
                selectPayType = (adapter.getItem(position) as SelectPayType).paymentType
            }
            else -> {

            }
        }
    }

    private fun onPayTypeItemClick(adapter: BaseRecyclerAdapter2<*, *>, view: View?, position: Int) {
        payTypeListAdapter?.setSelectedPosition(position)
        selectPayType = (adapter.getItem(position) as SelectPayType).paymentType
    }

    /**
     * Always returns Alipay first and WeChat second. The last used type sets the selected and
     * hadUsed flags, and with no history Alipay is selected: a last used WeChat marks WeChat as
     * selected and used, and Alipay as not selected.
     */
    private fun buildPayTypeList(): ArrayList<SelectPayType> {
        val resultList = ArrayList<SelectPayType>()
        val curPayType = UserManager2.lazyInstance.payType
        val aliPayType = SelectPayType(PayType.Alipay.type, PaymentType.Alipay.type, true)
        val wechatPayType = SelectPayType(PayType.WeChat.type, PaymentType.Wechat.type, false)

        when (PaymentType.typeOf(curPayType)) {
            PaymentType.None -> {
                aliPayType.selected = true
                wechatPayType.selected = false
            }
            PaymentType.Alipay -> {
                aliPayType.selected = true
                aliPayType.hadUsed = true
                wechatPayType.selected = false
            }
            PaymentType.Wechat -> {
                aliPayType.selected = false
                wechatPayType.selected = true
                wechatPayType.hadUsed = true
            }
            else -> {
            }
        }

        resultList.add(aliPayType)
        resultList.add(wechatPayType)
        return resultList
    }

    /**
     * Runs once after returning from the Alipay app link, because the flag is cleared before the
     * query. Without a stored trade number, nothing is queried.
     */
    override fun onResume() {
        super.onResume()
        if (hadPayByZlAli) {
            hadPayByZlAli = false
            if (!zlTradeNo.isNullOrEmpty()) {
                addDisposable(
                    UserApi.getZLMallOrderStatus(zlTradeNo)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<Int>(false) {
                            // Clearing the trade number keeps it from being passed to a later wait
                            // screen.
                            override fun onBusinessError(e: Throwable) {
                                zlTradeNo = null
                            }

                            override fun onSuccess(t: Int?) {
                                t ?: run {
                                    zlTradeNo = null
                                    return@onSuccess
                                }

                                when {
                                    // An unpaid state, physical or virtual, goes to the wait
                                    // screen with the trade number. Any other state clears the
                                    // trade number and shows success.
                                    OrderMallOrderStatus.stateOf(t) == OrderMallOrderStatus.UnPay || OrderMallOrderStatus.stateOf(
                                        t
                                    ) == OrderMallOrderStatus.UnPay_VIRTURE -> {
                                        navigatePayWait()
                                    }
                                    else -> {
                                        zlTradeNo = null
                                        navigatePaySuccess()
                                    }
                                }
                            }
                        })
                )
            }
        }
    }

    /**
     * Runs the Alipay SDK with the signed parameter string. Only a result status equal to "9000"
     * counts as success; any other status, or an error, leads to handlePayFailed.
     */
    private fun requestAliPaySign(payparam: String) {
        addDisposable(
            AliPayHelper.pay(this, payparam).subscribeWith(
                object : ApiSubscriber2<Map<String, String>>() {
                    override fun onBusinessError(e: Throwable) {
                        handlePayFailed()
                    }

                    override fun onSuccess(resultMap: Map<String, String>?) {
                        val twoAliResult = PayResult(resultMap)
                        twoAliResult.parseResult()
                        val resultStatus = twoAliResult.resultStatus

                        if (TextUtils.equals(resultStatus, "9000")) {
                            navigatePaySuccess()
                        } else {
                            handlePayFailed()
                        }
                    }
                })
        )
    }

    /**
     * The helper is registered before the install check. The params are written to JSON and read
     * back as WeChatPrePayResponse, and the outcome arrives later as WxPayEvent or WxPayFailEvent.
     */
    private fun payWeChat(weChatParam: Any?) {
        val wechatHelper = WeChatPayHelper()
        wechatHelper.register()
        if (wechatHelper.isWeChatInstalled) {
            val json = JsonUtil2.toJson(weChatParam)
            val responseBean = JsonUtil2.fromJson<WeChatPrePayResponse>(
                json,
                object : TypeToken<WeChatPrePayResponse>() {}.type
            )
            wechatHelper.pay(responseBean!!)
        } else {
            ToastUtils.showStringRes(R.string.tip_no_wechat_app)
        }
    }

    /**
     * Applies the loaded order info: the first address, the goods groups, the cart product ids,
     * the calcAmount figures and the coupon lists, then refreshes every amount view.
     */
    private fun onOrderInfoLoaded(realUserInfo: MallOrderUserInfo) {
        if (!realUserInfo.memberReceiveAddressList.isNullOrEmpty()) {
            selectAddress = realUserInfo.memberReceiveAddressList[0]
            showAddress(realUserInfo.memberReceiveAddressList[0])
        }

        if (!realUserInfo.cartPromotionItemGroups.isNullOrEmpty()) {
            // carIds is rebuilt only when groups are present. With groups of 2 items and 1 item it
            // ends with 3 ids, so totalCount becomes 3.
            carIds.clear()

            for (groupGoods in realUserInfo.cartPromotionItemGroups) {
                if (groupGoods.orderGroupType == OrderGroupType.Physical) {
                    if (!groupGoods.cartPromotionItemList.isNullOrEmpty()) {
                        realGoodSize = groupGoods.cartPromotionItemList.size
                    }
                }
                // Stream.ofNullable turns a null item list into an empty one, so groups without
                // items add no ids.
                val cartIds =
                    Stream.ofNullable(groupGoods.cartPromotionItemList)
                        .map<Int>(MallCarGoods::productId).collect(
                            Collectors.toList()
                        )

                if (!cartIds.isNullOrEmpty()) {
                    carIds.addAll(cartIds)
                }
            }
        }

        // The address row shows only when a Physical group has items, which matches the address
        // check in submitOrder.
        if (realGoodSize > 0) {
            layout_mall_user_address.visibility = View.VISIBLE
        } else {
            layout_mall_user_address.visibility = View.GONE
        }

        goodsAdapter.setData(realUserInfo.cartPromotionItemGroups)
        totalCount = carIds.size
        totalAmount = realUserInfo.calcAmount.totalAmount
        payAmount = realUserInfo.calcAmount.payAmount
        promotionAmount = realUserInfo.calcAmount.promotionAmount
        productScore = realUserInfo.calcAmount.productScore

        // The first valid coupon is preselected and becomes the coupon sent with the order. When
        // the list is empty, the earlier choice and list are kept.
        if (!realUserInfo.couponHistoryDetailList.isNullOrEmpty()) {
            validCouponList.clear()
            validCouponList.addAll(realUserInfo.couponHistoryDetailList)
            validCouponList[0].selected = true
            hadSelectedCoupon = validCouponList[0]
        }
        // The invalid list is replaced only when the loaded list is non-empty.
        if (!realUserInfo.invalidCouponHistoryDetailList.isNullOrEmpty()) {
            invalidCouponList.clear()
            invalidCouponList.addAll(realUserInfo.invalidCouponHistoryDetailList)
        }

        txv_order_mall_count.text = getString(R.string.mall_order_count_all, totalCount)
        showAmounts(
            hadSelectedCoupon, validCouponList, totalAmount,
            productScore, payAmount, promotionAmount
        )
        showScore(productScore)
        updatePayTypeVisibility(payAmount, productScore)
    }
}
