/*
 * Shows a pull-to-refresh, paged list of coupons of the Future tab state, fed by a
 * CouponListViewModel whose couponList LiveData drives onCouponsLoaded. Refresh and first load
 * call loadCoupons with true, and next-page loads omit it. The view model's isRefresh flag then
 * decides whether a result replaces the adapter data or is appended. Taps on a row's bottom area
 * expand or collapse its description, and taps on its top area open CouponDetailActivity in one of
 * two ways. The adapter, listeners and view model are all wired in initView, and onCouponsLoaded
 * depends on both lateinit fields being set there.
 */
package cn.lorleto.core.trade.coupon

import android.content.Context
import android.content.Intent
import android.text.Layout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponTabState
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class CouponWillProviderListActivity: BaseActivity() {
    companion object {
        /**
         * Does nothing when context is null, so callers holding a possibly detached context need
         * no check.
         */
        fun launch(context: Context?) {
            if (context == null) return
            val intent = Intent(context, CouponWillProviderListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initView before the first load, and read by the refresh listener and
     * onCouponsLoaded.
     */
    lateinit var couponListViewModel: CouponListViewModel

    lateinit var couponListAdapter: CouponListAdapter

    /**
     * Inflated without a parent, so the adapter's empty view takes only the tip text from here.
     */
    private fun createEmptyView(tipResId: Int): View {
        val view = layoutInflater.inflate(R.layout.layout_empty_coupon, null)
        view.findViewById<TextView>(R.id.txv_no_data).setText(tipResId)
        return view
    }

    /**
     * Builds the end-of-list footer that onCouponsLoaded shows when a next-page load returns
     * nothing.
     */
    private fun createFooterView(tipText: String): View {
        val view = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        view.findViewById<TextView>(R.id.bottom_text).text = tipText
        return view
    }

    override fun getLayoutId() = R.layout.activity_coupon_will_provider

    override fun initView() {
        val title = getString(R.string.title_coupon_will_provider)
        initTitle(title, true)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_will_provider_coupon)
        recyclerView.layoutManager = LinearLayoutManager(this)
        couponListAdapter = CouponListAdapter(CouponTabState.Unused, null)
        recyclerView.adapter = couponListAdapter
        couponListAdapter.bindToRecyclerView(recyclerView)
        // Clicks on child views of a row are routed to onItemChildClick, which reads the adapter's
        // data by position.
        couponListAdapter.setOnItemChildClickListener{ adapter, view, position ->
            onItemChildClick(this, adapter, view, position)
        }
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.will_provider_refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // pull to refresh
            override fun onRefresh(refreshLayout: RefreshLayout) {
                couponListViewModel.loadCoupons(CouponTabState.Future, true)
            }

            // load the next page
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                couponListViewModel.loadCoupons(CouponTabState.Future)
            }

        })
        // The view model is obtained and observed before the first load, so the initial result
        // reaches onCouponsLoaded.
        couponListViewModel = ViewModelProviders.of(this).get(CouponListViewModel::class.java)
        couponListViewModel.couponList.observe(this){onCouponsLoaded(this, it)}
        couponListViewModel.loadCoupons(CouponTabState.Future, true)

    }

    override fun initData() {

    }

    /**
     * Bottom-area taps toggle the description text and swap the arrow icon, and top-area taps open
     * the coupon detail. Other views are ignored.
     */
    private fun onItemChildClick(activity: CouponWillProviderListActivity,adapter: BaseRecyclerAdapter2<*, *>?, view: View?, position: Int) {
        if(view?.id == R.id.layout_bottom){
            // The casts fail if the row's views are not found, so this expects the tapped row to
            // be bound on screen.
            val iv_expand = adapter?.getViewByPosition(position, R.id.iv_coupon_desc_expand) as ImageView
            val txv_expand = adapter?.getViewByPosition(position, R.id.tv_coupon_description_expand) as TextView

            // Visibility is the only expansion state, so a recycled row shows whatever state its
            // views last had.
            if(txv_expand.visibility == View.VISIBLE){
                txv_expand.visibility = View.GONE
                iv_expand.setImageResource(R.drawable.icon_arrow_coupon_down)
            }else{
                txv_expand.visibility = View.VISIBLE
                iv_expand.setImageResource(R.drawable.icon_arrow_coupon_up)
            }
        }else if(view?.id == R.id.layout_top){
            val bean = adapter?.data?.get(position)
            if(bean is Coupon){
                val coupon = bean
                // Only an explicit false opens the detail by code. Both true and null pass the
                // whole Coupon object instead.
                if( coupon.fromYvip == false){
                    CouponDetailActivity.launchByCode(activity, coupon.code)
                }else{
                    CouponDetailActivity.launch(activity, coupon)
                }
            }
        }
    }

    /**
     * Uses the view model's isRefresh flag as set by the call that produced this list to choose
     * between replacing and appending.
     */
    private fun onCouponsLoaded(activity: CouponWillProviderListActivity, list: List<Coupon>?) {
        if(activity.couponListViewModel.isRefresh){
            activity.findViewById<SmartRefreshLayout>(R.id.will_provider_refresh_layout).finishRefresh()
            // An empty or null refresh result clears the data and footer and shows the empty view.
            // A non-empty one replaces the data and drops any earlier end-of-list footer.
            if(list.isNullOrEmpty()){
                activity.couponListAdapter.removeAllFooterView()
                activity.couponListAdapter.setNewData(null)
                activity.couponListAdapter.setEmptyView(createEmptyView(R.string.text_no_coupon_will_provider))
            }else{
                activity.couponListAdapter.removeAllFooterView()
                activity.couponListAdapter.setNewData(list)
            }
        }else{
            activity.findViewById<SmartRefreshLayout>(R.id.will_provider_refresh_layout).finishLoadMore()
            // An empty page leaves existing rows in place and adds the end-of-list footer. A
            // non-empty page is appended.
            if(list.isNullOrEmpty()){
                activity.couponListAdapter.setFooterView(createFooterView(getString(R.string.text_no_more_date)))
            }else{
                activity.couponListAdapter.addData(list)
            }
        }
    }

    /**
     * Returns true only when the last line of the laid-out text has ellipsized characters. It
     * returns false before layout, when layout is null, or when there are no lines.
     */
    private fun isTextEllipsized(textview: TextView) : Boolean{
        val layout: Layout? = textview.layout
        if (layout != null) {
            val lines = layout.lineCount
            if (lines > 0) {
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    return true
                }
            }
        }
        return false
    }

}
