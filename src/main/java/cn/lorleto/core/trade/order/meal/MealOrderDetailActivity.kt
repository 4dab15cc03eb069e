package cn.lorleto.core.trade.order.meal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.MealOrderDetailInfo
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MealOrderStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.trade.MealOrderEvent
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import org.greenrobot.eventbus.EventBus

/**
 * A meal order's detail: the store, the goods, the amounts, the status and the take-away code. An
 * unpaid order can be cancelled.
 */
class MealOrderDetailActivity : BaseActivity() {

    lateinit var mealOrderDetailInfo: MealOrderDetailInfo
    private lateinit var orderNo: String

    override fun getLayoutId(): Int = R.layout.activity_meal_order_detail

    override fun initView() {
        initTitleBar(getString(R.string.title_online_order_detail), true)
        orderNo = intent.getStringExtra(KEY_ORDER_NO) ?: ""
        findViewById<View>(R.id.iv_help).setOnClickListener { SobotActivity.start(this) }
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_id).setCopyClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(null, orderNo))
            ToastUtils.showStringRes(R.string.tip_copy_success)
        }
        findViewById<Button>(R.id.btn_release_client).setOnClickListener { showReleaseDialog() }
        loadOrder()
    }

    private fun loadOrder() {
        addDisposable(UserApi.getMealOrderDetail(orderNo).subscribeWith(object : ApiSubscriber2<MealOrderDetailInfo>() {
            override fun onSuccess(t: MealOrderDetailInfo?) {
                t ?: return
                mealOrderDetailInfo = t
                showOrder(t)
            }
        }))
    }

    private fun showOrder(order: MealOrderDetailInfo) {
        findViewById<AutoPaddingHeightLayout>(R.id.layout_store_info).setTitle(order.shopName ?: "")
        findViewById<AutoPaddingHeightLayout>(R.id.layout_store_info).setContent(order.shopAdd ?: "")
        findViewById<TextView>(R.id.tv_meal_order_goods).text =
                order.goodsList?.joinToString("\n") { it.orderGoodsName + "  x" + it.selectCount } ?: ""
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_count)
                .setContent(getString(R.string.meal_order_price, ArithmeticUtils.formatTwoDecimals(order.getOrderTotalPayableAmount())))
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_id).setContent(order.orderNo)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_id).setCopyShow(true)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_create_time).setContent(order.createTime)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_remark).setContent(order.userRemark ?: "无")
        updateOrderStatus(order.getOrderStatus())
    }

    /** The status title and what the order offers in it: an unpaid order its cancel, a waiting one its code. */
    fun updateOrderStatus(status: MealOrderStatus) {
        findViewById<TextView>(R.id.tv_meal_order_status).text = status.statusDesc
        findViewById<Button>(R.id.btn_release_client).visibility = if (status == MealOrderStatus.UnPay) View.VISIBLE else View.GONE
        val takeCode = findViewById<AutoPaddingHeightLayout>(R.id.layout_meal_order_take_code)
        takeCode.visibility = if (status == MealOrderStatus.Waited) View.VISIBLE else View.GONE
        takeCode.setContent(mealOrderDetailInfo.takeCode ?: "")
    }

    private fun showReleaseDialog() {
        // Confirm is the negative button and cancels the order; the positive button only closes the dialog.
        CommonDialogBuilder2().setTitle("").setContent(getString(R.string.meal_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener { releaseOrder() })
                .setPositiveButton(getString(R.string.meal_order_release_think), null)
                .showFragment(supportFragmentManager)
    }

    private fun releaseOrder() {
        addDisposable(UserApi.cancelMealOrder(orderNo, "")
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<Any>() {
                    override fun onSuccess(t: Any?) {
                        EventBus.getDefault().post(MealOrderEvent(mealOrderDetailInfo.commonCode))
                        loadOrder()
                    }
                }))
    }

    companion object {
        private const val KEY_ORDER_NO = "order_no"

        fun start(context: Context?, order: MealOrderInfo) {
            context ?: return
            context.startActivity(Intent(context, MealOrderDetailActivity::class.java).putExtra(KEY_ORDER_NO, order.orderNoInfo))
        }
    }
}
