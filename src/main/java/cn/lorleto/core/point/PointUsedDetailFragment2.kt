/*
 * Lists points detail records of type OUT, with pull-to-refresh and load-more paging. initData
 * wires up the list, the view model and the refresh layout, then starts the first load. Each
 * result comes back through the view model's LiveData into onDataChanged. That method reads the
 * view model's isRefresh flag at delivery time to decide whether the list replaces the adapter's
 * rows or is appended after them.
 */
package cn.lorleto.core.point

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.CostType
import cn.lorleto.core.data.PointUsedDetail
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class PointUsedDetailFragment2 : BaseFragment() {


    override fun refresh() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_point_used_detail
    }

    lateinit var pointUsedDetailViewModel: PointUsedDetailViewModel

    lateinit var pointUsedDetailAdapter: PointUsedDetailAdapter

    /**
     * Inflated without a parent so the adapter can attach it as a footer; the tip text goes into
     * its bottom_text view.
     */
    private fun createEmptyFooter(tipText: String): View {
        val footerView = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)as View
        footerView.findViewById<TextView>(R.id.bottom_text).text = tipText
        return footerView
    }

    /**
     * Each branch first stops the matching refresh-layout animation, so the spinner ends even when
     * the list is null or empty.
     */
    private fun onDataChanged(list: List<PointUsedDetail>?){
        val isRefresh = pointUsedDetailViewModel.isRefresh
        if(isRefresh){
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // An empty reload clears the rows already in the adapter and sets the empty view.
            if(list == null || list.isEmpty()) {
                pointUsedDetailAdapter.setNewData(null)
                pointUsedDetailAdapter.setEmptyView(R.layout.layout_empty_common)
            } else {
                // A refresh that has rows removes any end-of-list footer left by an earlier empty
                // page before the new rows are set.
                pointUsedDetailAdapter.removeAllFooterView()
                pointUsedDetailAdapter.setNewData(list)
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            // An empty load-more page leaves the existing rows as they are and only adds the tip
            // footer below them.
            if(list == null || list.isEmpty()) {
                val tipText = getString(R.string.text_a_year_data)
                pointUsedDetailAdapter.setFooterView(createEmptyFooter(tipText))
            } else{
                pointUsedDetailAdapter.addData(list)
            }
        }
    }

    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rv_layout).layoutManager = LinearLayoutManager(context)
        pointUsedDetailAdapter = PointUsedDetailAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.rv_layout).adapter = pointUsedDetailAdapter
        pointUsedDetailAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_layout))
        pointUsedDetailViewModel = ViewModelProviders.of(this).get(PointUsedDetailViewModel::class.java)
        // The observer is registered before the first loadData call below, so the initial result
        // also reaches onDataChanged.
        pointUsedDetailViewModel.getDetailList().observe(this, {
            t: List<PointUsedDetail>? ->  onDataChanged(t)
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pointUsedDetailViewModel.loadData(CostType.OUT)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Differs from onLoadMore only by the extra true argument, and it is the same call
                // initData makes for the first load.
                pointUsedDetailViewModel.loadData(CostType.OUT,true)
            }
        })

        pointUsedDetailViewModel.loadData(CostType.OUT,true)
    }

    companion object {
        fun newInstance(): PointUsedDetailFragment2 {
            return PointUsedDetailFragment2()
        }
    }
}
