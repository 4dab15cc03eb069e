/*
 * Shows a paged list of point records, fetched by PointUsedDetailViewModel with CostType.IN and
 * delivered through its listLiveData. Pull-to-refresh and load-more both call requestDetails.
 * handleListResult reads the view model's isRefresh flag to decide whether a result replaces the
 * list or extends it. An empty page during paging ends it with a one-year tip footer, while an
 * empty refresh shows the common empty layout.
 */
package cn.lorleto.core.point

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.CostType
import cn.lorleto.core.data.PointUsedDetail
import kotlinx.android.synthetic.main.fragment_point_get_detail.*
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class PointUsedDetailFragment : BaseFragment() {

    lateinit var pointUsedDetailViewModel:PointUsedDetailViewModel
    lateinit var pointUsedDetailAdapter: PointUsedDetailAdapter
    override fun initData() {
        rv_layout.layoutManager=LinearLayoutManager(context)
        pointUsedDetailAdapter= PointUsedDetailAdapter(null)
        rv_layout.adapter=pointUsedDetailAdapter
        pointUsedDetailAdapter.bindToRecyclerView(rv_layout)

        // The view model is scoped to this fragment, and its LiveData is observed with the
        // fragment as lifecycle owner.
        pointUsedDetailViewModel=ViewModelProviders.of(this).get(PointUsedDetailViewModel::class.java)
        pointUsedDetailViewModel.listLiveData.observe(this, Observer {
            handleListResult(it)
        })

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {

                pointUsedDetailViewModel.requestDetails(CostType.IN)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pointUsedDetailViewModel.requestDetails(CostType.IN, true)

            }
        })


        // The first load passes the same arguments as load-more, so its result is handled by
        // whichever branch isRefresh selects.
        pointUsedDetailViewModel.requestDetails(CostType.IN, true)
    }

    private fun handleListResult(data: List<PointUsedDetail>?) {
        // A refresh replaces the list and removes any end-of-list footer. An empty
        // refresh shows the empty layout instead.
        if (pointUsedDetailViewModel.isRefresh) {
            refresh_layout.finishRefresh()
            pointUsedDetailAdapter.removeAllFooterView()
            if (!data.isNullOrEmpty()) {
                pointUsedDetailAdapter.setNewData(data)
            } else {
                pointUsedDetailAdapter.setNewData(null)
                pointUsedDetailAdapter.setEmptyView(R.layout.layout_empty_common)
            }
        } else {
            refresh_layout.finishLoadMore()
            // An empty page during load-more means there is nothing further. The one footer with
            // the one-year tip is shown instead of new rows.
            if (data.isNullOrEmpty()) {
                pointUsedDetailAdapter.setFooterView(createFooterView(getString(R.string.text_a_year_data)))
            } else {
                pointUsedDetailAdapter.addData(data)
            }
        }
    }

    private fun createFooterView(tipText: String): View {
        // The footer is inflated without a parent, because the adapter attaches it as its footer
        // view.
        val footerView: View = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        footerView.findViewById<TextView>(R.id.bottom_text)
            .setText(tipText)
        return footerView
    }

    /**
     * This is left empty, since reloading is done through the refresh layout listener.
     */
    override  fun refresh() {

    }

    override  fun getLayoutId(): Int {
        return R.layout.fragment_point_get_detail
    }

    companion object {

        fun newInstance(): PointUsedDetailFragment {
            return PointUsedDetailFragment()
        }
    }
}
