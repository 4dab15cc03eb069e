/*
 * Shows the use records of one time card, named by the ticket number in the launch intent, in a
 * list whose pages come from TimeCouponListViewModel. Pull-to-refresh and reaching the end both
 * call the view model's getCouponRecordList, and only a refresh passes true. Every answer arrives
 * through couponRecordListLiveData. The view model's isRefreshRecord decides whether an answer
 * replaces the list or is appended, so it must match the kind of the last request made.
 */
package cn.lorleto.core.trade.coupon

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * The records of a time card's use, newest first; scrolling to the end loads the next page.
 */
class TimeCouponRecordActivity : BaseActivity() {

    companion object Launcher {
        private const val KEY_TICKET_NO = "ticket_no"

        /**
         * A null context starts nothing.
         */
        fun launch(context: Context?, ticketNo: String) {
            context?.startActivity(Intent(context, TimeCouponRecordActivity::class.java).putExtra(KEY_TICKET_NO, ticketNo))
        }
    }

    private lateinit var recordAdapter: TimeCouponRecordAdapter

    override fun getLayoutId(): Int = R.layout.activity_time_coupon_record

    override fun initView() {
        initTitleBar(getString(R.string.title_time_coupon_record), true)
        val ticketNo = intent.getStringExtra(KEY_TICKET_NO) ?: ""
        val recyclerView = findViewById<RecyclerView>(R.id.rv_time_coupon_record)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recordAdapter = TimeCouponRecordAdapter(null)
        recordAdapter.bindToRecyclerView(recyclerView)
        val viewModel = ViewModelProviders.of(this).get(TimeCouponListViewModel::class.java)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.getCouponRecordList(ticketNo, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.getCouponRecordList(ticketNo)
            }
        })
        // The branch taken depends on the kind of the last request, not on the data. A null or
        // empty refresh answer still clears the list, and the empty layout set next is then what
        // shows.
        viewModel.couponRecordListLiveData.observe(this) {
            if (viewModel.isRefreshRecord()) {
                refreshLayout.finishRefresh()
                recordAdapter.setNewData(it)
                recordAdapter.setEmptyView(R.layout.layout_empty_time_coupon_record)
            } else {
                refreshLayout.finishLoadMore()
                // A null or empty page adds nothing, but the load-more animation is still ended
                // just above.
                if (!it.isNullOrEmpty()) recordAdapter.addData(it)
            }
        }
        // Passing true marks the first page as a refresh, so its answer takes the replacing branch
        // and sets the empty view.
        viewModel.getCouponRecordList(ticketNo, true)
    }
}
