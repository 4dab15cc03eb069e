/*
 * Lists meal orders from MealOrderViewModel, which loads them a page at a time and publishes each
 * page through mealOrderListLiveData. The first load and pull-to-refresh call
 * loadMealOrderList(true), and loading more calls it without the flag. The observer then replaces
 * or appends rows. A MealOrderEvent, posted when an order is cancelled on its detail page, reloads
 * the list from the start.
 */
package cn.lorleto.core.trade.order.meal

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.trade.MealOrderEvent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The member's meal orders, newest first, a page at a time. A row or its button opens the order's
 * detail, where it is paid or cancelled.
 */
class MealOrderFragment : BaseFragment() {
    private lateinit var mealOrderViewModel: MealOrderViewModel
    private lateinit var mealOrderAdapter: MealOrderAdapter

    override fun getLayoutId(): Int = R.layout.fragment_meal_order

    override fun isEventBusEnabled(): Boolean = true

    override fun initData() {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_meal_order)
        list.layoutManager = LinearLayoutManager(context)
        mealOrderAdapter = MealOrderAdapter(null)
        mealOrderAdapter.bindToRecyclerView(list)
        // A row tap and a tap on its button open the same detail page.
        mealOrderAdapter.setOnItemClickListener { adapter, _, position ->
            MealOrderDetailActivity.start(context, adapter.data[position] as MealOrderInfo)
        }
        mealOrderAdapter.setOnItemChildClickListener { adapter, _, position ->
            MealOrderDetailActivity.start(context, adapter.data[position] as MealOrderInfo)
        }
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mealOrderViewModel.loadMealOrderList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mealOrderViewModel.loadMealOrderList(true)
            }
        })
        mealOrderViewModel = ViewModelProviders.of(this).get(MealOrderViewModel::class.java)
        mealOrderViewModel.mealOrderListLiveData.observe(this) {
            // A first page replaces the rows, a later one is appended.
            if (mealOrderViewModel.isOnSecondPage()) {
                // When isOnSecondPage() is true, the refresh ends and the rows are replaced; when
                // it is false, load-more ends and a non-empty page is appended.
                refreshLayout.finishRefresh()
                mealOrderAdapter.setNewData(it)
            } else {
                refreshLayout.finishLoadMore()
                if (!it.isNullOrEmpty()) mealOrderAdapter.addData(it)
            }
            // Checked after every page, an empty first one included.
            requireView().findViewById<View>(R.id.layout_empty_tip).visibility =
                    if (mealOrderAdapter.data.isEmpty()) View.VISIBLE else View.GONE
        }
        mealOrderViewModel.loadMealOrderList(true)
    }

    /**
     * Handled on the main thread, since the reload feeds LiveData that drives the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMealOrderChanged(event: MealOrderEvent) {
        mealOrderViewModel.loadMealOrderList(true)
    }

    companion object {
        fun newInstance(): MealOrderFragment = MealOrderFragment()
    }
}
