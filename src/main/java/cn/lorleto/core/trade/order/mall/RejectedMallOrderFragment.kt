/*
 * Lists after-sale applications from MallRejectedListViewModel, which loads the pages and
 * publishes each one through mallRejectedListLiveData. The first load and pull-to-refresh ask for
 * the first page, and loading more asks for the next. The observer replaces or appends the rows,
 * then shows the empty tip when no rows are left. A row tap and the adapter's own callback both
 * end in onOrderRejected, which opens the detail. A RejectedChangedEvent reloads from the first
 * page.
 */
package cn.lorleto.core.trade.order.mall

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.MallOrderRejected
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The member's after-sale applications (refunds, returns, exchanges), a page at a time, or one order's when
 * given its id; a row opens the application's detail.
 */
class RejectedMallOrderFragment : BaseFragment(), OrderRejectListener {
    private lateinit var rejectedViewModel: MallRejectedListViewModel
    private lateinit var rejectedAdapter: MallOrderRejectedAdapter

    override fun getLayoutId(): Int = R.layout.fragment_mall_order

    override fun isEventBusEnabled(): Boolean = true

    override fun initData() {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_mall_order)
        list.layoutManager = LinearLayoutManager(context)
        rejectedAdapter = MallOrderRejectedAdapter(null, this)
        rejectedAdapter.bindToRecyclerView(list)
        // The adapter was given this fragment as its OrderRejectListener, so a row tap and the
        // adapter's callback open the same detail.
        rejectedAdapter.setOnItemClickListener { adapter, _, position ->
            onOrderRejected(adapter.data[position] as MallOrderRejected)
        }
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                rejectedViewModel.fetchMallRejectedList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                rejectedViewModel.fetchMallRejectedList(true)
            }
        })
        rejectedViewModel = ViewModelProviders.of(this).get(MallRejectedListViewModel::class.java)
        // Null when built by newInstance() without arguments, which lists every application; an id
        // limits the list to that order.
        rejectedViewModel.orderId = arguments?.getInt(ARG_ORDER_ID)
        rejectedViewModel.mallRejectedListLiveData.observe(this) {
            // A first page replaces the rows, a later one is appended.
            if (rejectedViewModel.isFirstPageLoaded()) {
                refreshLayout.finishRefresh()
                rejectedAdapter.setNewData(it)
            } else {
                refreshLayout.finishLoadMore()
                if (!it.isNullOrEmpty()) rejectedAdapter.addData(it)
            }
            // Checked after every page, so an empty first page, or a refresh that returns nothing,
            // shows the tip.
            requireView().findViewById<View>(R.id.layout_empty_tip).visibility =
                    if (rejectedAdapter.data.isEmpty()) View.VISIBLE else View.GONE
        }
        // The first load asks for the first page, the same as a pull-to-refresh.
        rejectedViewModel.fetchMallRejectedList(true)
    }

    override fun onOrderRejected(orderRejected: MallOrderRejected) {
        MallRejectedDetailActivity.launch(context, orderRejected)
    }

    /**
     * Posted after a waybill is submitted. It runs on the main thread and starts the list again
     * from its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRejectedChanged(event: RejectedChangedEvent) {
        rejectedViewModel.fetchMallRejectedList(true)
    }

    companion object {
        private const val ARG_ORDER_ID = "order_id"

        fun newInstance(): RejectedMallOrderFragment = RejectedMallOrderFragment()

        fun newInstance(orderId: Int): RejectedMallOrderFragment =
            RejectedMallOrderFragment().apply { arguments = Bundle().apply { putInt(ARG_ORDER_ID, orderId) } }
    }
}
