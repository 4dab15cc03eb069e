/*
 * Shows the user's time coupons in a RecyclerView and opens a coupon's record screen when a row's
 * record icon is tapped. initData wires the adapter first, then observes
 * durationCouponListLiveData and asks TimeCouponListViewModel for a refreshed first page. Each
 * list the view model posts goes to showCoupons, which hands it to the adapter.
 */
package cn.lorleto.core.trade.coupon

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.Coupon
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import kotlinx.android.synthetic.main.fragment_time_couponlist.*

class TimeCouponListFragment : BaseFragment() {
    lateinit var couponListViewModel: TimeCouponListViewModel
    lateinit var couponListAdapter: TimeCouponAdapter

    companion object {
        fun newInstance(): TimeCouponListFragment = TimeCouponListFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_time_couponlist

    override fun refresh() {
    }

    override fun initData() {
        rv_time_coupon.layoutManager = LinearLayoutManager(context)
        couponListAdapter = TimeCouponAdapter(null)
        rv_time_coupon.adapter = couponListAdapter
        // The adapter keeps a reference to the RecyclerView so it can manage views such as the
        // empty view that showCoupons sets.
        couponListAdapter.bindToRecyclerView(rv_time_coupon)

        couponListAdapter.setOnItemChildClickListener { adapter, view, position ->
            onRecordClicked(this, adapter, view, position)
        }

        couponListViewModel = ViewModelProviders.of(this).get(TimeCouponListViewModel::class.java)
        couponListViewModel.durationCouponListLiveData.observe(this, Observer { t ->
            showCoupons(t)
        })
        // The observer is registered before this call, so the result of this first load reaches
        // showCoupons; passing true resets the view model's page index to 0.
        couponListViewModel.getDurationCouponList(true)
    }

    private fun onRecordClicked(fragment: TimeCouponListFragment, adapter: BaseRecyclerAdapter2<*, *>, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_record -> {
                // The tapped row's coupon code must be non-null, because the !! operator throws
                // otherwise.
                val couponId = fragment.couponListAdapter.data[position].code!!
                TimeCouponRecordActivity.Launcher.launch(fragment.context, couponId)
            }
        }
    }

    private fun showCoupons(t: List<Coupon>?) {
        couponListAdapter.setNewData(t)
        when {
            // A failed load posts null, so both a failure and an empty page end up showing the
            // empty coupon layout.
            t == null || t.isEmpty() -> couponListAdapter.setEmptyView(R.layout.layout_empty_coupon_time)
        }
    }

}
