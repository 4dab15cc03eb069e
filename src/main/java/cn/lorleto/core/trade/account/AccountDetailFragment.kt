/*
 * Displays the user's cash balance with its stored-value and bonus parts, and routes taps to the
 * help, detail, recharge and time-card screens. Balances are first drawn from what UserManager2
 * already holds. They are then redrawn whenever UserCenterViewModel publishes a non-null
 * UserCenterCombine after loadUserCenterCombine runs.
 */
package cn.lorleto.core.trade.account

import app.analytics.AnalyticsReporter
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.main.mine.UserCenterViewModel
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.trade.coupon.TimeCouponListActivity
import kotlinx.android.synthetic.main.fragment_account_detail.*

class AccountDetailFragment: BaseFragment() {

    var mineViewModel: UserCenterViewModel? = null

    companion object {
        fun create() = AccountDetailFragment()
    }

    // Takes preformatted strings from the combine; a null combine sets all three texts to null.
    private fun showBalance(it: UserCenterCombine?) {
        txv_cash_balance.text = it?.decimalFormatAmountCash
        tv_cash.text = it?.decimalFormatStoredValueCash
        tv_give_cash.text = it?.decimalFormatStoredValueGive
    }

    override fun initData() {
        // The help, detail and recharge taps each report an analytics event before navigating; the
        // time-card tap reports nothing.
        account_btn_help.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context,"WALLET_OVER_VIEW")
            AppLinkRouter.openWebPage(context, "http://agreement.example/agreement/balance.html", null, false)
        }
        account_detail_layout.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context,"WALLET_OVER_DETAIL")
            AccountRemainDetailActivity.start(context)
        }
        account_recharge_layout.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context,"WALLET_OVER_RECHARGE")
            AppLinkRouter.openRecharge(context, true)
        }
        account_time_card_layout.setOnClickListener {
            TimeCouponListActivity.launch(context)
        }

        // Shows whatever is cached right away so the fields aren't blank while the fresh load
        // runs.
        showBalance(UserManager2.lazyInstance.userCenterCombine)

        mineViewModel = ViewModelProviders.of(this).get(UserCenterViewModel::class.java)
        mineViewModel?.userCenterCombineLiveData?.observe(this, androidx.lifecycle.Observer {
            // Null emissions are skipped, which keeps the last balance on screen.
            it?.run {
                showBalance(it)
            }
        })
        mineViewModel?.loadUserCenterCombine()
    }

    override fun refresh() {
    }

    override fun getLayoutId() = R.layout.fragment_account_detail
}
