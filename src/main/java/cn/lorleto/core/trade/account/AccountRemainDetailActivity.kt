/*
 * Shows account balance records for one month at a time. initView sets up the list and adapter,
 * obtains the ViewModel, registers an observer and then requests the current month's records.
 * Tapping the month label opens MonthSelectDialog, whose selection comes back through
 * onDateSelected, which relabels the month and requests that month. The observer either shows an
 * empty view naming the month or fills the list and shows the consume and recharge totals.
 * selectDate is the state shared by these paths: it supplies the dialog's preset date, the label,
 * the year-month sent to the ViewModel and the empty-state message.
 */
package cn.lorleto.core.trade.account

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.DateUtil

class AccountRemainDetailActivity : BaseActivity(), OnDateSelectListener {

    private lateinit var accountUsedDetailViewModel: AccountUsedDetailViewModel
    private lateinit var accountUsedDetailAdapter: AccountUsedDetailAdapter
    /**
     * Its first seven characters are taken as the year-month key sent to loadAccountRemainDetail.
     */
    private var selectDate = ""
    companion object Launcher {
        fun start(context: Context?) {
            // A null context is ignored and nothing is launched.
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, AccountRemainDetailActivity::class.java))
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_remain_detail
    }

    private fun createEmptyView(text: String): View {
        // Inflating with a null parent means the root's layout attributes are not applied.
        val v = layoutInflater.inflate(R.layout.layout_empty_coupon, null)
        v.findViewById<TextView>(R.id.txv_no_data).text = text
        return v
    }

    override fun onDateSelected(date: String) {
        selectDate = date

        val currentDate = DateUtil.ServerClockInstance.formatDate(System.currentTimeMillis())
        // Compare the year-month prefixes of both dates
        val isSameMonth = currentDate.length >= 7 && date.length >= 7 && currentDate.substring(0, 7) == date.substring(0, 7)
        if (isSameMonth) {
            // A fixed label meaning "this month" replaces the formatted month when the selection
            // falls in the current month.
            findViewById<TextView>(R.id.tv_account_month).text = "当月"
        } else {
            // An empty selection leaves the label as it was.
            if (selectDate.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_account_month).text = DateUtil.ServerClockInstance.formatMonth(selectDate)
            }
        }

        val ym = if (selectDate.length >= 7) {
            selectDate.substring(0, 7)
        } else {
            // Falls back to the current month; this assumes formatDate yields at least seven
            // characters, otherwise substring throws.
            DateUtil.ServerClockInstance.formatDate(System.currentTimeMillis()).substring(0, 7)
        }

        // The result arrives through the observer registered in initView.
        accountUsedDetailViewModel.loadAccountRemainDetail(this, ym)
    }


    override fun initView() {
        val activity = this
        initTitleBar(getString(R.string.title_account_userd_detail), true)

        // Defaults to today, so the first load and the dialog's initial date both point at the
        // current month.
        selectDate = DateUtil.ServerClockInstance.formatDate(System.currentTimeMillis())

        findViewById<RecyclerView>(R.id.rv_remain_detail).layoutManager = LinearLayoutManager(activity)
        accountUsedDetailAdapter = AccountUsedDetailAdapter(null)
        findViewById<RecyclerView>(R.id.rv_remain_detail).adapter = accountUsedDetailAdapter
        accountUsedDetailAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_remain_detail))

        findViewById<TextView>(R.id.tv_account_month).setOnClickListener {
            // The dialog receives the current selection and this activity as its listener.
            val dialog = MonthSelectDialog().withDate(selectDate, this)
            dialog.showFragment(supportFragmentManager)
        }
        // The totals row stays hidden until a month with bills arrives.
        findViewById<LinearLayout>(R.id.layout_account_cash).visibility = View.GONE
        // Must be assigned before the observer below and before onDateSelected can run, since it
        // is lateinit.
        accountUsedDetailViewModel = ViewModelProviders.of(this).get(AccountUsedDetailViewModel::class.java)
        accountUsedDetailViewModel.getAccountRemainLiveData().observe(this, Observer { remain ->
            if (remain == null || remain.billList.isNullOrEmpty()) {
                accountUsedDetailAdapter.setNewData(null)
                activity.findViewById<LinearLayout>(R.id.layout_account_cash).visibility = View.GONE

                val date = if (selectDate.isNotEmpty() ) {
                    DateUtil.ServerClockInstance.formatMonth(selectDate)
                } else {
                    DateUtil.ServerClockInstance.formatMonthOfTime(System.currentTimeMillis())
                }
                val tip = getString(R.string.text_no_account_data, date)

                accountUsedDetailAdapter.setEmptyView(createEmptyView(tip))
                return@Observer
            }
            accountUsedDetailAdapter.setNewData(remain.billList)
            activity.findViewById<LinearLayout>(R.id.layout_account_cash).visibility = View.VISIBLE

            // Each total line is shown only when its sum is nonzero, using the separately supplied
            // display string.
            if (remain.consumeSum != 0) {
                activity.findViewById<TextView>(R.id.tv_account_cash_consume).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_account_cash_consume).text = remain.consumeCash
            } else {
                activity.findViewById<TextView>(R.id.tv_account_cash_consume).visibility = View.GONE
            }

            if (remain.rechargeSum != 0) {
                activity.findViewById<TextView>(R.id.tv_account_cash_recharge).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_account_cash_recharge).text = remain.rechargeCash
            } else {
                activity.findViewById<TextView>(R.id.tv_account_cash_recharge).visibility = View.GONE
            }
        })

        // Same year-month derivation as in onDateSelected.
        val ym = if (selectDate.length >= 7) {
            selectDate.substring(0, 7)
        } else {
            DateUtil.ServerClockInstance.formatDate(System.currentTimeMillis()).substring(0, 7)
        }
        // Issued after the observer is registered, so the first result is shown.
        accountUsedDetailViewModel.loadAccountRemainDetail(this, ym)
    }
}
