package cn.lorleto.core.trade.order.online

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
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.ReservationOrderInfo
import cn.lorleto.core.data.ReservationOrderStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.setting.SobotActivity
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import org.greenrobot.eventbus.EventBus

/**
 * A seat reservation's detail: store, seats, time, fee, payment and unlock code. A reservation that is
 * waiting for the member can be released.
 */
class OnlineOrderDetailActivity : BaseActivity() {

    private lateinit var orderNo: String
    private var systemType = 0

    override fun getLayoutId(): Int = R.layout.activity_online_order_detail

    override fun initView() {
        initTitleBar(getString(R.string.title_online_order_detail), true)
        orderNo = intent.getStringExtra(KEY_ORDER_NO) ?: ""
        systemType = intent.getIntExtra(KEY_SYSTEM_TYPE, 0)
        findViewById<View>(R.id.iv_help).setOnClickListener { SobotActivity.start(this) }
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_id).setContent(orderNo)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_id).setCopyShow(true)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_id).setCopyClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(null, orderNo))
            ToastUtils.showStringRes(R.string.tip_copy_success)
        }
        loadOrder()
    }

    private fun loadOrder() {
        addDisposable(UserApi.getReservationOrderInfo(orderNo, systemType).subscribeWith(object : ApiSubscriber2<ReservationOrderInfo>() {
            override fun onSuccess(t: ReservationOrderInfo?) {
                t?.let { showOrder(it) }
            }
        }))
    }

    private fun showOrder(order: ReservationOrderInfo) {
        findViewById<TextView>(R.id.tv_online_order_status).text = order.getStatusDes()
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_store).setTitle(order.getOrderStoreName())
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_store).setContent(order.getOrderStoreAddress())
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_clients).setContent(order.getClientNoList().joinToString(" | "))
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_time).setContent(order.getOrderLeaveDate())
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_fee)
                .setContent(getString(R.string.format_pay_money, order.getTotalSeatFee()))
        findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_pay_way).setContent(order.getPayWayDes())
        val unlock = findViewById<AutoPaddingHeightLayout>(R.id.layout_online_order_unlock_code)
        unlock.visibility = if (order.unlockCode.isNullOrEmpty()) View.GONE else View.VISIBLE
        unlock.setContent(order.unlockCode ?: "")
        val release = findViewById<Button>(R.id.btn_release_order)
        release.visibility = if (order.getStatus() == ReservationOrderStatus.Waited) View.VISIBLE else View.GONE
        release.setOnClickListener { showReleaseDialog(order) }
    }

    private fun showReleaseDialog(order: ReservationOrderInfo) {
        CommonDialogBuilder2().setTitle("").setContent(getString(R.string.online_order_release_content))
                .setNegativeButton(getString(R.string.confirm), View.OnClickListener { releaseOrder(order) })
                .setPositiveButton(getString(R.string.cancel), null)
                .showFragment(supportFragmentManager)
    }

    private fun releaseOrder(order: ReservationOrderInfo) {
        addDisposable(UserApi.releaseHoldSeatOrder(orderNo)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<Boolean>() {
                    override fun onSuccess(t: Boolean?) {
                        EventBus.getDefault().post(OnlineOrderReleaseEvent(order.commonCode))
                        loadOrder()
                    }
                }))
    }

    companion object Launcher {
        private const val KEY_ORDER_NO = "order_no"
        private const val KEY_SYSTEM_TYPE = "system_type"

        fun start(context: Context?, order: OnlineOrderInfo) {
            context ?: return
            context.startActivity(Intent(context, OnlineOrderDetailActivity::class.java)
                    .putExtra(KEY_ORDER_NO, order.orderNo).putExtra(KEY_SYSTEM_TYPE, order.systemType))
        }
    }
}
