/*
 * Lists member-card orders with pull-to-refresh and load-more paging. The initial load and both
 * gestures call MemberCardViewModel.loadMemberCardList, passing true for a refresh. Results come
 * back through memberCardListLiveData, and the observer asks isRefresh() whether to replace the
 * adapter data or append to it. An empty load-more page adds a footer tip instead of rows. Tapping
 * a row opens MemberCardOrderDetailActivity for that order.
 */
package cn.lorleto.core.trade.order.membercard

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.MemberCardOrder
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class MemberCardOrderListFragment : BaseFragment() {

    /**
     * Assigned partway through initData. The listeners set before the assignment only read it when
     * a gesture fires, which happens after initData returns on the main thread.
     */
    private lateinit var memberCardOrderViewModel: MemberCardViewModel

    private lateinit var memberCardOrderListAdapter: MemberCardOrderListAdapter


    override fun getLayoutId(): Int = R.layout.fragment_member_card_order

    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rv_member_card_order).let {
            it.layoutManager = LinearLayoutManager(context)
            // Starts with no data; rows arrive only through the LiveData observer.
            memberCardOrderListAdapter = MemberCardOrderListAdapter(null)
            it.adapter = memberCardOrderListAdapter
            memberCardOrderListAdapter.bindToRecyclerView(it)
            memberCardOrderListAdapter.setOnItemClickListener { adapter: BaseRecyclerAdapter2<*, *>, _: View?, i: Int ->
                val item =
                    adapter.getData()[i] as MemberCardOrder
                MemberCardOrderDetailActivity.start(context, item)
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                memberCardOrderViewModel.loadMemberCardList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                memberCardOrderViewModel.loadMemberCardList(true)
            }
        })

        memberCardOrderViewModel = ViewModelProviders.of(this).get(MemberCardViewModel::class.java)
        memberCardOrderViewModel.memberCardListLiveData.observe(this) {
            // The mode is read from the ViewModel when the data arrives, not carried with the
            // list, so it reflects the ViewModel's state at that time.
            val isRefresh = memberCardOrderViewModel.isRefresh()
            if (isRefresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // An empty refresh sets the empty view and clears the adapter's current data.
                if (it.isNullOrEmpty()) {
                    memberCardOrderListAdapter.setEmptyView(R.layout.layout_empty_common)
                    memberCardOrderListAdapter.setNewData(it)
                } else {
                    // A non-empty refresh drops any end-of-list footer left by an earlier
                    // load-more.
                    memberCardOrderListAdapter.removeAllFooterView()
                    memberCardOrderListAdapter.setNewData(it)
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                if (it.isNullOrEmpty()) {
                    // An empty page marks the end of the list with a footer tip and keeps the rows
                    // already shown.
                    memberCardOrderListAdapter.setFooterView(createFooterView(getString(R.string.text_a_year_data)))
                } else {
                    memberCardOrderListAdapter.addData(it)
                }
            }
        }
        // The first load runs in refresh mode, so its result replaces the adapter's empty data
        // rather than being appended.
        memberCardOrderViewModel.loadMemberCardList(true)
    }

    override fun refresh() {

    }

    private fun createFooterView(tipText: String): View {
        val footerView: View =
            layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        footerView.findViewById<TextView>(R.id.bottom_text).text = tipText
        return footerView
    }

    companion object Factory {
        fun create(): MemberCardOrderListFragment {
            return MemberCardOrderListFragment()
        }
    }
}
