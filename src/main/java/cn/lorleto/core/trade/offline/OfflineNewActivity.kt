package cn.lorleto.core.trade.offline

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OfflineFeeType
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.data.OfflineSuccessNew
import cn.lorleto.core.data.OfflineUserInfo
import cn.lorleto.core.data.UserOnlineCostInfoBody
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import org.greenrobot.eventbus.EventBus

/**
 * Logging off a session of the new charging system: the bill so far (with its fee detail), then,
 * once confirmed, the log-off paid from the balance.
 */
class OfflineNewActivity : BaseActivity() {

    companion object {
        private const val KEY_USER_SURF = "key_user_surf"

        fun start(context: Context?, userSurfInfoBody: UserSurfInfoBody) {
            context?.startActivity(Intent(context, OfflineNewActivity::class.java).putExtra(KEY_USER_SURF, userSurfInfoBody))
        }
    }

    private var userSurfInfoBody: UserSurfInfoBody? = null
    private var costInfo: UserOnlineCostInfoBody? = null

    override fun getLayoutId(): Int = R.layout.activity_offline_new

    override fun initView() {
        setupTitleBar(getString(R.string.title_offline))
        userSurfInfoBody = intent.getParcelableExtra(KEY_USER_SURF)
        findViewById<View>(R.id.btn_offline_cost_detail).setOnClickListener { showCostDetail(it) }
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
                    findViewById<TextView>(R.id.tv_store_name).text = t.getStoreName()
                    findViewById<TextView>(R.id.tv_store_address).text = t.getStoreAddress()
                    findViewById<TextView>(R.id.tv_online_begin_time).text = t.getOnlineBeginTime()
                    findViewById<TextView>(R.id.tv_online_end_time).text = t.getOnlineEndTime()
                    findViewById<TextView>(R.id.tv_online_total_time).text = t.getOnlineTotalTime()
                    findViewById<TextView>(R.id.tv_offline_pay_amount).text =
                        getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(t.getTotalPayAmount()))
                }
            }))
    }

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
        addDisposable(UserApi.userOfflineNew(OfflineUserInfo(commonCode, "Android"), emptyList())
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
