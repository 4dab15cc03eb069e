/*
 * Drives the new-system log-off page from one UserOnlineCostInfoBody kept in costInfo. initData
 * loads it for the intent's commonCode, marks the recommended coupons as chosen, and fills the
 * coupon list, the fee rows and the session times. A coupon tap goes through chooseCoupon, which
 * asks the server to recalculate with the coupon set that would result. Only on success does it
 * write the new selection and amounts back into costInfo and redraw. The fee rows, the cost-detail
 * popup and the final log-off request all read costInfo, so they reflect the last successful
 * recalculation.
 */
package cn.lorleto.core.trade.offline

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OfflineCostType
import cn.lorleto.core.data.OfflineFeeType
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.data.OfflineSuccessNew
import cn.lorleto.core.data.OfflineUserInfo
import cn.lorleto.core.data.UserOnlineCostInfoBody
import cn.lorleto.core.data.UserOnlineCouponBody
import cn.lorleto.core.data.UserOnlineSimpleCostInfo
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import org.greenrobot.eventbus.EventBus

/**
 * Logging off a session of the new charging system: the bill so far (with its fee detail), its fee rows and
 * the member's surf coupons (the recommended one chosen; the coupon line of the fee rows shows them, a tap
 * chooses one or puts it back and the bill is worked out again), then, once confirmed, the log-off paid from
 * the balance with the coupons chosen.
 */
class OfflineNewActivity : BaseActivity(), OnlineCouponCallback {

    companion object {
        private const val KEY_USER_SURF = "key_user_surf"

        fun start(context: Context?, userSurfInfoBody: UserSurfInfoBody) {
            context?.startActivity(Intent(context, OfflineNewActivity::class.java).putExtra(KEY_USER_SURF, userSurfInfoBody))
        }
    }

    /**
     * Read from the intent in initView. Its commonCode keys every request this page sends.
     */
    private var userSurfInfoBody: UserSurfInfoBody? = null
    /**
     * The single source for amounts and coupon selection. It is null until the first load
     * succeeds, and chooseCoupon changes it in place.
     */
    private var costInfo: UserOnlineCostInfoBody? = null
    /**
     * Starts empty. showCosts replaces its rows each time the amounts change.
     */
    private val costAdapter = OfflineDiscountAdapter(mutableListOf())
    /**
     * Receives this activity as its OnlineCouponCallback, so the list's selectability goes through
     * canSelect below.
     */
    private val couponAdapter = OnlineCouponAdapter(this, mutableListOf())

    override fun getLayoutId(): Int = R.layout.activity_offline_new

    override fun initView() {
        setupTitleBar(getString(R.string.title_offline))
        userSurfInfoBody = intent.getParcelableExtra(KEY_USER_SURF)
        findViewById<View>(R.id.btn_offline_cost_detail).setOnClickListener { showCostDetail(it) }
        val couponList = findViewById<RecyclerView>(R.id.rv_offline_coupon)
        findViewById<RecyclerView>(R.id.rv_offline_cost).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = costAdapter
        }
        couponList.layoutManager = LinearLayoutManager(this)
        couponList.adapter = couponAdapter
        // Only a child tap on a row of the normal fee toggles the coupon list; rows of other cost
        // types ignore taps.
        costAdapter.setOnItemChildClickListener { _, _, position ->
            if (costAdapter.data[position].costType == OfflineCostType.Normal) {
                couponList.visibility = if (couponList.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
        couponAdapter.setOnItemChildClickListener { _, _, position -> chooseCoupon(couponAdapter.data[position]) }
        findViewById<View>(R.id.btn_offline_confirm).setOnClickListener {
            CommonDialogBuilder2()
                .setTitle("确认下机?")
                .setContent("确认后将从你的余额里扣除上网费用")
                .setCancelButton(getString(R.string.cancel))
                .setConfirmButton(getString(R.string.confirm)) { requestOffline() }
                .showFragment(supportFragmentManager)
        }
    }

    override fun initData() {
        addDisposable(UserApi.getUserOnlineCostNewInfo(userSurfInfoBody?.commonCode)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<UserOnlineCostInfoBody>() {
                override fun onSuccess(t: UserOnlineCostInfoBody?) {
                    t ?: return
                    costInfo = t
                    // The server's recommended coupons are preselected before the list is first
                    // shown; every other coupon starts unchosen.
                    t.couponList?.forEach { it.setHadSelectedStatus(it.isRecommendUsed()) }
                    couponAdapter.setNewData(t.couponList)
                    showCosts(t)
                    findViewById<TextView>(R.id.tv_store_name).text = t.getStoreName()
                    findViewById<TextView>(R.id.tv_store_address).text = t.getStoreAddress()
                    findViewById<TextView>(R.id.tv_online_begin_time).text = t.getOnlineBeginTime()
                    findViewById<TextView>(R.id.tv_online_end_time).text = t.getOnlineEndTime()
                    findViewById<TextView>(R.id.tv_online_total_time).text = t.getOnlineTotalTime()
                }
            }))
    }

    /** The amount to pay and the fee rows: the coupons' amount and count on the normal fee, then the discounts. */
    private fun showCosts(cost: UserOnlineCostInfoBody) {
        findViewById<TextView>(R.id.tv_offline_pay_amount).text =
            getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(cost.getTotalPayAmount()))
        // getAllTimeCostInfo returns a mutable list, so the discount rows can be appended after
        // the time rows. The count passed is the size of the whole coupon list, chosen or not.
        val rows = cost.getAllTimeCostInfo(cost.getCommonOnlineCouponAmountValue(), cost.couponList?.size ?: 0,
            cost.getAllNightOnlineCouponAmountValue())
        rows.addAll(cost.getAllDiscountCostInfo())
        costAdapter.setNewData(rows)
    }

    /** A coupon can be added while the normal fee reaches its threshold and the coupons chosen don't cover it yet. */
    override fun canSelect(minConsume: Double, amount: Double): Boolean {
        // Missing cost info counts as a zero fee, so before the first load no coupon with a
        // positive threshold can be added. Example: a normal fee of 20 with 15 already covered
        // lets a coupon with threshold 10 be added (20 ≥ 10 and 15 < 20). Once the chosen coupons
        // reach 20, nothing more can be added.
        val fee = costInfo?.getFeeListItemAmount(OfflineFeeType.Normal) ?: 0.0
        return fee >= minConsume && (costInfo?.getHadSelectedCouponAmount() ?: 0.0) < fee
    }

    /** Chooses the coupon or puts it back: the bill is worked out again with the coupons then chosen. */
    private fun chooseCoupon(coupon: UserOnlineCouponBody) {
        val cost = costInfo ?: return
        // Putting a coupon back is always allowed; only adding one is checked against canSelect.
        if (!coupon.hadSelectedStatus && !canSelect(coupon.couponMinConsume, coupon.couponAmount)) return
        // Builds the selection that would result by flipping only the tapped coupon, matched by
        // identity, without touching any flags yet. Example: with A chosen and B not, tapping B
        // gives [A, B] and tapping A gives []. If the call does not succeed, the flags stay as
        // they were.
        val chosen = cost.couponList.orEmpty().filter { if (it === coupon) !it.hadSelectedStatus else it.hadSelectedStatus }
        addDisposable(UserApi.reCalculateUserOnlineCostInfo(userSurfInfoBody?.commonCode, chosen.mapNotNull { it.code })
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<UserOnlineSimpleCostInfo>() {
                override fun onSuccess(t: UserOnlineSimpleCostInfo?) {
                    t ?: return
                    // Flags are reset and reapplied only after the server has accepted the set, so
                    // the selection in costInfo and its amounts change together.
                    cost.resetCouponListSelectStatus()
                    chosen.forEach { it.setHadSelectedStatus(true) }
                    cost.updateCouponAmount(t.couponDiscountAmount)
                    cost.updateTotalPayAmount(t.payableAmount)
                    cost.updateYuLeCardInfo(t.yuleCard)
                    couponAdapter.notifyDataSetChanged()
                    showCosts(cost)
                }
            }))
    }

    /**
     * Shows a popup at the anchor with the online amount, the service fee, the YuLeCard right
     * discount and the coupon amount, all read from costInfo. It does nothing before costInfo has
     * loaded.
     */
    private fun showCostDetail(anchor: View) {
        val cost = costInfo ?: return
        val popup = OfflineCostPopup(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.showFees(cost.getTotalOnlineAmount(false), cost.getFeeListItemAmount(OfflineFeeType.Service),
            cost.getYuLeCardRightDiscountAmount(), cost.getAllOnlineCouponAmountAmount())
        popup.setOnCloseListener(View.OnClickListener { popup.dismiss() })
        popup.showAtLocation(anchor)
    }

    private fun requestOffline() {
        val commonCode = userSurfInfoBody?.commonCode ?: return
        // Sends the codes of the coupons flagged in costInfo, which after any tap match the last
        // set the server recalculated. Coupons without a code are dropped.
        addDisposable(UserApi.userOfflineNew(OfflineUserInfo(commonCode, "Android"),
            costInfo?.couponList.orEmpty().filter { it.getHadSelectedStatus() }.mapNotNull { it.code })
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<OfflineSuccessNew>() {
                override fun onSuccess(t: OfflineSuccessNew?) {
                    EventBus.getDefault().post(OfflineRefreshEvent(false, commonCode))
                    OfflineSuccessActivity.start(this@OfflineNewActivity,
                        OfflineSuccess(t?.payAmount, costInfo?.getFeeListItemAmount(OfflineFeeType.Service)))
                    finish()
                }
            }))
    }
}
