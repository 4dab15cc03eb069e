/*
 * Shows the details of one member-card order. initView reads the MemberCardOrder that
 * Navigator.start put into the intent and fills the views from it straight away. It then asks
 * UserApi for the full MemberCardOrderDetail, using the order's orderNo and systemType. If that
 * request succeeds with non-null data, showDetail overwrites the same views with the server values
 * and fills the amount, payment and coupon rows. The copy action reads whatever order number
 * tv_order_content shows at that moment, so it copies cardOrderNo before the detail arrives and
 * orderId after.
 */
package cn.lorleto.core.trade.order.membercard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MemberCardOrder
import cn.lorleto.core.data.MemberCardOrderDetail
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.setting.SobotActivity
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout

class MemberCardOrderDetailActivity : BaseActivity() {

    /**
     * Null until initView reads the intent extra, and it stays null if none was passed. In that
     * case the views get null or empty text and the request goes out with an empty order number.
     */
    private var memberCardOrder: MemberCardOrder? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_order_membercard_detail
    }

    override fun onRefreshData() {
    }

    override fun initView() {
        initTitle(getString(R.string.title_online_order_detail))

        memberCardOrder = intent.getParcelableExtra(KEY_MEMBER_CARD_ORDER)

        findViewById<Button>(R.id.btn_help).setOnClickListener {
            SobotActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_member_card_detail).setOnClickListener {
            // The card-type flag comes from isNewMemberCardType and counts as false when no order
            // was passed.
            AppLinkRouter.startMemberCardPage(this, memberCardOrder?.isNewMemberCardType() ?: false, false, false, false, "", "")
        }
        findViewById<TextView>(R.id.tv_member_card_expired_time).text = memberCardOrder?.expiredDate
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_order_create_time).setContent(memberCardOrder?.beginDate)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_order_store).setContent(memberCardOrder?.buyChannel)
        findViewById<TextView>(R.id.tv_order_content).text = memberCardOrder?.cardOrderNo ?: ""
        findViewById<TextView>(R.id.tv_order_copy).setOnClickListener {
            // Reads the view rather than a field, so it copies whichever number was written last.
            val copyContent =  findViewById<TextView>(R.id.tv_order_content).text
            // If no order and no detail supplied a number, the user gets a toast and nothing is
            // copied.
            if (copyContent.isNullOrEmpty()) {
                ToastUtils.showLong("无订单号")
            } else {
                ToastUtils.showStringRes(R.string.tip_copy_success)
                copyToClipboard(copyContent.toString())
            }
        }

        // A missing order still fires the request, with an empty order number, rather than
        // skipping it.
        val orderNo = memberCardOrder?.orderNo ?: ""
        addDisposable(
            UserApi.getMemberCardOrderDetail(orderNo, memberCardOrder?.systemType)
                .subscribeWith(object : ApiSubscriber2<MemberCardOrderDetail>(false) {
                    override fun onSuccess(data: MemberCardOrderDetail?) {
                        // A null payload leaves the values taken from the intent on screen.
                        data?.let { showDetail(it) }
                    }
                })
        )
    }

    private fun copyToClipboard(code: String) {
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText(null, code)
        cmb.setPrimaryClip(mClipData)
    }

    private fun showDetail(orderDetail: MemberCardOrderDetail) {
        // Falls back to a fixed default name when the server sends no cardName.
        findViewById<TextView>(R.id.tv_member_card_name).text = orderDetail.cardName ?: "鱼乐卡"
        findViewById<TextView>(R.id.tv_member_card_expired_time).text = orderDetail.expiredDate
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_total_amount).setContent(orderDetail.cardTotalAmount)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_order_create_time).setContent(orderDetail.beginDate)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_order_total_pay_amount).setContent(orderDetail.orderTotalAmount)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_order_pay_type).setContent(orderDetail.orderPayWay)
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_order_store).setContent(orderDetail.buyChannel)
        findViewById<TextView>(R.id.tv_order_content).text = orderDetail.orderId
        // The coupon row shows couponAmount only when ticketAmount is positive. With a
        // ticketAmount of zero or less, the whole row is hidden.
        if (orderDetail.ticketAmount > 0) {
            findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_coupon).setContent(orderDetail.couponAmount)
        } else {
            findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_coupon).visibility = View.GONE
        }
        findViewById<AutoPaddingHeightLayout>(R.id.layout_membercard_pay_amount).setContent(orderDetail.realPayAmount)
    }

    companion object Navigator {
        private const val KEY_MEMBER_CARD_ORDER = "member_card_order"

        /**
         * 描述：页面跳转
         */
        fun start(context: Context?, order: MemberCardOrder) {
            // A null context returns quietly without starting anything.
            if (context == null) {
                return
            }
            val intent = Intent(context, MemberCardOrderDetailActivity::class.java)
            // initView reads this back with getParcelableExtra under the same key, so the two must
            // stay in step.
            intent.putExtra(KEY_MEMBER_CARD_ORDER, order)
            context.startActivity(intent)
        }
    }
}
