/*
 * Shows one meal order fetched by its number and keeps its buttons in step with its status.
 * loadOrder fetches the detail into mealOrderDetailInfo, and showOrder fills the rows and ends in
 * updateOrderStatus. That method sets which buttons show and, for an unpaid order, starts the pay
 * countdown or, once time is over, a short run of status checks. checkOrderPayment stops that
 * timer and loads the order again when the server reports it no longer unpaid; cancelling reloads
 * the same way. Paying passes the order number and total to MealSelectPayTypeActivity.
 */
package cn.lorleto.core.trade.order.meal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderDetailInfo
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.MealOrderStatus
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.StoreMealInfo
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.store.ordermeals.OrderMealsActivity
import cn.lorleto.core.store.ordermeals.adapter.MealOrderGoodsAdapter
import cn.lorleto.core.trade.MealOrderEvent
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * A meal order's detail: the store, the goods, the amounts, the status and the take-away code. An
 * unpaid order can be cancelled or paid while its pay time runs; a finished one can be ordered again.
 */
class MealOrderDetailActivity : BaseActivity() {

    /**
     * Set only by a successful loadOrder. Pay, order-again, take-code and cancel all read it, and
     * lateinit throws if any of them runs before the first load.
     */
    lateinit var mealOrderDetailInfo: MealOrderDetailInfo
    private lateinit var orderNo: String
    /** The pay time's countdown, then the checks once it has run out. */
    var countdownDisposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.activity_meal_order_detail

    override fun initView() {
        initTitleBar(getString(R.string.title_online_order_detail), true)
        // A missing extra leaves an empty number, which is still sent to the server.
        orderNo = intent.getStringExtra(KEY_ORDER_NO) ?: ""
        findViewById<View>(R.id.iv_help).setOnClickListener { SobotActivity.start(this) }
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_id).setCopyClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The number copied is the one from the intent, not the loaded order's.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, orderNo))
            ToastUtils.showStringRes(R.string.tip_copy_success)
        }
        findViewById<Button>(R.id.btn_release_client).setOnClickListener { showReleaseDialog() }
        findViewById<RecyclerView>(R.id.rv_order_goods).layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.btn_share_client).setOnClickListener {
            // The amount passed is the loaded order's payable total.
            MealSelectPayTypeActivity.start(this, MealOrderResult(orderNo, mealOrderDetailInfo.getOrderTotalPayableAmount()))
        }
        findViewById<Button>(R.id.btn_book_set_reboot).setOnClickListener { orderAgain() }
        loadOrder()
    }

    private fun loadOrder() {
        addDisposable(UserApi.getMealOrderDetail(orderNo).subscribeWith(object : ApiSubscriber2<MealOrderDetailInfo>() {
            override fun onSuccess(t: MealOrderDetailInfo?) {
                // A null answer leaves the page as it was.
                t ?: return
                mealOrderDetailInfo = t
                showOrder(t)
            }
        }))
    }

    private fun showOrder(order: MealOrderDetailInfo) {
        findViewById<AutoPaddingHeightLayout>(R.id.layout_store_info).setTitle(order.shopName ?: "")
        findViewById<AutoPaddingHeightLayout>(R.id.layout_store_info).setContent(order.shopAdd ?: "")
        findViewById<RecyclerView>(R.id.rv_order_goods).adapter = MealOrderGoodsAdapter(order.goodsList.orEmpty())
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_count)
                .setContent(getString(R.string.meal_order_price, ArithmeticUtils.formatTwoDecimals(order.getOrderTotalPayableAmount())))
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_id).setContent(order.orderNo)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_id).setCopyShow(true)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_create_time).setContent(order.createTime)
        // When the member left no remark, this fixed text is shown.
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_remark).setContent(order.userRemark ?: "无")
        updateOrderStatus(order.getOrderStatus())
    }

    /**
     * The status title and what the order offers in it: an unpaid order its cancel, its pay and the pay
     * time left, a waiting one its code, a finished one ordering again.
     */
    fun updateOrderStatus(status: MealOrderStatus) {
        findViewById<TextView>(R.id.tv_meal_order_status).text = status.statusDesc
        findViewById<TextView>(R.id.meal_order_detail_status_tip).text = ""
        // One visibility value drives both the cancel and the pay buttons.
        val unpaid = if (status == MealOrderStatus.UnPay) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_release_client).visibility = unpaid
        findViewById<Button>(R.id.btn_share_client).visibility = unpaid
        // Ordering again is offered in every status except unpaid, uncompleted and waiting.
        findViewById<Button>(R.id.btn_book_set_reboot).visibility =
                if (status == MealOrderStatus.UnPay || status == MealOrderStatus.UnCompleted || status == MealOrderStatus.Waited) View.GONE else View.VISIBLE
        val takeCode = findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_take_code)
        takeCode.visibility = if (status == MealOrderStatus.Waited) View.VISIBLE else View.GONE
        // The take-away code is set even while hidden, and left empty when the order has none.
        takeCode.setContent(mealOrderDetailInfo.takeCode ?: "")
        // The previous timer is stopped first, so a reload or onPollingExpired never leaves two
        // running.
        countdownDisposable?.dispose()
        if (status == MealOrderStatus.UnPay) {
            // seconds of the pay time left; once it has run out the server is asked a few times more
            val left = (mealOrderDetailInfo.getOrderCreateTimeEN() + PAY_MINUTES * 60_000L - System.currentTimeMillis()) / 1000
            // When left > 0, UnpaidCountdownObserver is started over those seconds; otherwise
            // StatusPollObserver is started over countdown(4L). Both are handed this activity.
            countdownDisposable = if (left > 0) AppLinkRouter.countdown(left).subscribeWith(UnpaidCountdownObserver(left, this))
            else AppLinkRouter.countdown(4L).subscribeWith(StatusPollObserver(4L, this))
            // Also handed to addDisposable, besides being kept for the dispose calls here and in
            // checkOrderPayment.
            addDisposable(countdownDisposable!!)
        }
    }

    /** An order no longer unpaid ends the checks and is shown anew. */
    fun checkOrderPayment(orderNo: String) {
        addDisposable(UserApi.checkMealOrderStatus(orderNo).subscribeWith(object : ApiSubscriber2<MealOrderCheckStatus>(false) {
            override fun onSuccess(t: MealOrderCheckStatus?) {
                // A null answer, or a status still UnPay, changes nothing, and the running timer
                // goes on.
                if (t != null && t.mealOrderStatus != MealOrderStatus.UnPay) {
                    countdownDisposable?.dispose()
                    // The reload runs showOrder, and so updateOrderStatus, again for the new
                    // status.
                    loadOrder()
                }
            }
        }))
    }

    /**
     * Runs the same check as checkOrderPayment under another name.
     */
    fun checkExpiredOrder(orderNo: String) = checkOrderPayment(orderNo)

    /** Still unpaid once the checks are done: the order is closed. */
    fun onPollingExpired() = updateOrderStatus(MealOrderStatus.RefundClosed)

    /** The store's menu again, when the store still takes meal orders. */
    private fun orderAgain() {
        // Read at the tap, so the callback uses the order that was loaded then.
        val order = mealOrderDetailInfo
        addDisposable(UserApi.getStoreSupportMealInfo(order.commonCode).subscribeWith(object : ApiSubscriber2<StoreMealInfo>() {
            override fun onSuccess(t: StoreMealInfo?) {
                // A selfServiceOrder of 0, or no answer at all, means the store takes no meal
                // orders.
                if (t == null || t.selfServiceOrder == 0) {
                    ToastUtils.showShort(getString(R.string.tip_meal_store_not_support))
                    return
                }
                // Only the order's shop name, address and commonCode come from the order; the
                // other Store fields are fixed values.
                OrderMealsActivity.start(this@MealOrderDetailActivity,
                        Store("", order.shopName, order.shopAdd, null, order.commonCode, "", "", 0, 0, null, -1))
            }
        }))
    }

    private fun showReleaseDialog() {
        // Confirm is the negative button and cancels the order; the positive button only closes the dialog.
        CommonDialogBuilder2().setTitle("").setContent(getString(R.string.meal_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener { releaseOrder() })
                .setPositiveButton(getString(R.string.meal_order_release_think), null)
                .showFragment(supportFragmentManager)
    }

    private fun releaseOrder() {
        // Cancelled with an empty reason.
        addDisposable(UserApi.cancelMealOrder(orderNo, "")
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<Any>() {
                    override fun onSuccess(t: Any?) {
                        // MealOrderFragment reloads its list on this event, and this page reloads
                        // to show the new status.
                        EventBus.getDefault().post(MealOrderEvent(mealOrderDetailInfo.commonCode))
                        loadOrder()
                    }
                }))
    }

    companion object {
        private const val KEY_ORDER_NO = "order_no"
        /** An order is paid within this many minutes of its making. */
        const val PAY_MINUTES = 15

        /**
         * Opens the detail by the row's orderNoInfo.
         */
        fun start(context: Context?, order: MealOrderInfo) = start(context, order.orderNoInfo)

        fun start(context: Context?, orderNo: String) {
            context ?: return
            context.startActivity(Intent(context, MealOrderDetailActivity::class.java).putExtra(KEY_ORDER_NO, orderNo))
        }
    }
}
