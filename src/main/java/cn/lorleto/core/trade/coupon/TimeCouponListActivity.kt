/*
 * Shows all duration coupons from TimeCouponListViewModel in one list, with no paging or
 * pull-to-refresh set up here. initView wires the adapter, observes durationCouponListLiveData and
 * triggers getDurationCouponList(true). Each result replaces the adapter data. Tapping a row's
 * record icon opens TimeCouponRecordActivity for that coupon's code.
 */
package cn.lorleto.core.trade.coupon

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.Coupon
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2

class TimeCouponListActivity: BaseActivity() {
    companion object{

        const val COUPON_STATUS_UNUSED = "BIND_USER"

        const val COUPON_STATUS_USED = "USED"

        const val COUPON_STATUS_EXPIRED = "EXPIRED"

        /**
         * A null context is ignored rather than reported.
         */
        fun launch(context: Context?) {
            if (context == null) return
            context.startActivity(Intent(context, TimeCouponListActivity::class.java))
        }
    }

    lateinit var couponListAdapter: TimeCouponAdapter

    lateinit var couponListViewModel: TimeCouponListViewModel


    override fun getLayoutId(): Int = R.layout.activity_time_couponlist

    /**
     * The adapter starts with null data and is filled only when the observed LiveData emits.
     */
    override fun initView() {
        initTitle("时长卡", true)
        val currentRecyclerView = findViewById<RecyclerView>(R.id.rv_time_coupon)
        currentRecyclerView.layoutManager = LinearLayoutManager(this)
        couponListAdapter = TimeCouponAdapter(null)
        currentRecyclerView.adapter = couponListAdapter
        couponListAdapter.bindToRecyclerView(currentRecyclerView)
        couponListAdapter.setOnItemChildClickListener{ adapter, view, position ->
            onRecordClick(this, adapter, view, position)
        }
        // Observation is registered before the request, so the first emitted list reaches
        // onCouponsLoaded.
        couponListViewModel = ViewModelProviders.of(this).get(TimeCouponListViewModel::class.java)
        couponListViewModel.durationCouponListLiveData.observe(this){onCouponsLoaded(this, it)}
        couponListViewModel.getDurationCouponList(true)
    }

    override fun initData() {

    }

    /**
     * Reads the coupon from this activity's adapter by position rather than from the adapter
     * argument. Only taps on the record icon act.
     */
    private fun onRecordClick(activity: TimeCouponListActivity, adapter: BaseRecyclerAdapter2<*, *>?, view: View?, position: Int) {
        if(view?.id == R.id.iv_record){
            // Throws if the coupon's code is null, so each listed coupon must carry a code.
            val coupon_code: String = activity.couponListAdapter.data.get(position).code!!
            TimeCouponRecordActivity.launch(activity, coupon_code)
        }
    }

    /**
     * The list always replaces the current data. A null or empty result additionally sets the
     * empty-state layout.
     */
    private fun onCouponsLoaded(activity: TimeCouponListActivity, list: List<Coupon>?) {
        activity.couponListAdapter.setNewData(list)
        if(list.isNullOrEmpty()){
            activity.couponListAdapter.setEmptyView(R.layout.layout_empty_coupon_time)
        }
    }
}
