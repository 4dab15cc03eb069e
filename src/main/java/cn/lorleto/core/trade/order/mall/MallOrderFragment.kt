/*
 * Shows the user's mall orders in a paged, pull-to-refresh list backed by MallOrderListViewModel.
 * initData sets up the RecyclerView adapter, the item and child-button click handlers and the
 * refresh layout, then observes the ViewModel's LiveData and requests the first page. Each
 * emission goes through onOrderListChanged, which either replaces or appends adapter data and
 * toggles the empty tip. Confirming receipt and receiving an OrderCancelEvent both reload the list
 * from the first page.
 */
package cn.lorleto.core.trade.order.mall

import app.analytics.AnalyticsReporter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.api.UserApi
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class MallOrderFragment : BaseFragment(), OrderListener {
    private lateinit var mallOrderViewModel: MallOrderListViewModel
    private lateinit var mallOrderListAdapter: MallOrderAdapter
    /**
     * Position of the unpaid order last found by findUnPayOrder. It starts at -1 and keeps its old
     * value when a later scan finds no match.
     */
    private var unPayIndex = -1

    /**
     * Scans in list order and returns the first order whose status is UnPay or UnPay_VIRTURE,
     * storing its position in unPayIndex. It returns null for a null or empty list or when nothing
     * matches. For example, statuses [UnReceived, UnPay, UnPay] return the second order and set
     * unPayIndex to 1.
     */
    private fun findUnPayOrder(list: MutableList<OrderMallOrder>?): OrderMallOrder? {
        if (!list.isNullOrEmpty()) {
            list.forEachIndexed { index, order ->
                when (order.getStatus()) {
                    OrderMallOrderStatus.UnPay, OrderMallOrderStatus.UnPay_VIRTURE -> {
                        unPayIndex = index
                        return order
                    }
                    else -> {
                    }
                }
            }
        }
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mall_order
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    private fun showCommonDialog(title: String, content: String, negativeText: String, negativeClick: View.OnClickListener? = null, positiveText: String, positiveClick: View.OnClickListener? = null, isBackKeyDismiss: Boolean = true) {
        val dialog = CommonDialogBuilder2()
        dialog.setTitle(title)
                .setContent(content)
                .setNegativeButton(negativeText, null)
                .setPositiveButton(positiveText, positiveClick)
                .showFragment(fragmentManager!!)
        // These settings are applied after showFragment, and both back-key and outside-touch
        // dismissal follow the same flag.
        dialog.setBackKeyDismiss(isBackKeyDismiss)
        dialog.setCancelOnTouchOutside(isBackKeyDismiss)
    }

    private fun confirmReceived(order: OrderMallOrder, views: View?) {
        //确认收货
        val disposable = UserApi.confirmMallOrderReceived(order.id)
                .subscribeWith(object : ApiSubscriber2<Int>() {
                    override fun onSuccess(response: Int?) {
                        // A null response ends here without reloading.
                        response ?: return
                        // Reloads from the first page so the confirmed order shows its new status.
                        mallOrderViewModel.getMallOrderList(true)
                    }
                })

        // Ties the request to the fragment's subscription list.
        addSubscription(disposable)
    }

    private fun onOrderListChanged(list: MutableList<OrderMallOrder>?) {
        // The empty tip is hidden first and shown again below only when this emission is empty and
        // the adapter already holds no data.
        requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tip).visibility = View.GONE
        // When this is true, the emission is treated as a refresh result: the refresh spinner
        // stops and non-empty data replaces the adapter contents. Otherwise it is a load-more
        // result, and the new data is appended.
        if (mallOrderViewModel.isOnSecondPage) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // An empty result leaves the existing adapter rows in place.
            if (list.isNullOrEmpty()) {
                if (mallOrderListAdapter.data.isNullOrEmpty()) {
                    //Empty view
                    requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tip).visibility = View.VISIBLE
                }
            } else {
                // Footers are cleared before the data is replaced.
                mallOrderListAdapter.removeAllFooterView()
                mallOrderListAdapter.setNewData(list)
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            if (list.isNullOrEmpty()) {
                if (mallOrderListAdapter.data.isNullOrEmpty()) {
                    //Empty view
                    requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tip).visibility = View.VISIBLE
                }
            } else {
                mallOrderListAdapter.addData(list)
            }
        }
    }

    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rv_mall_order).layoutManager = LinearLayoutManager(context)
        mallOrderListAdapter = MallOrderAdapter(null, this)
        requireView().findViewById<RecyclerView>(R.id.rv_mall_order).adapter = mallOrderListAdapter
        // Binding the adapter to the same RecyclerView lets it handle its own item and child-view
        // clicks.
        mallOrderListAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_mall_order))

        mallOrderListAdapter.setOnItemClickListener { adapter, _, position ->
            val order = adapter.data[position] as OrderMallOrder
            // Reports the user-level event and then the detail-view event with SourcePage set to
            // order_list.
            AnalyticsReporter.reportEventWithUser(context, "Mine_Order_MALL_OrderDetail")
            val params = HashMap<String, String>()
            params["SourcePage"] = "order_list"
            AnalyticsReporter.reportEventWithParams(context, "MALL_OrderDetail_SW", params)
            MallOrderDetailActivity.start(context, order)
        }

        mallOrderListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val order = adapter.data[position] as OrderMallOrder

            when (view?.id) {
            //去支付
                R.id.item_mall_transport_btn -> {
                    // Only unpaid orders with realPayPrice above 0.0 open the pay-type screen. An
                    // unpaid order priced at 0.0 does nothing here.
                    when (order.getStatus()) {

                        OrderMallOrderStatus.UnPay, OrderMallOrderStatus.UnPay_VIRTURE -> {
                            //未支付状态
                            if (order.realPayPrice > 0.0) {
                                //去支付
                                MallSelectPayTypeActivity.start(context, order, false)
                            }
                        }
                        else -> {
                        }
                    }
                }
            //确认收货
                R.id.item_mall_status_btn -> {
                    when (order.getStatus()) {
                        // Only UnReceived orders show the confirmation dialog, and its OK button
                        // runs confirmReceived.
                        OrderMallOrderStatus.UnReceived -> {
                            //待收货状态
                            showCommonDialog("确认收到货了吗？", "为了保证您的售后权益，请收到商品检查无误后再确认收货",
                                    getString(R.string.cancel), null,
                                    getString(R.string.dialog_ok_btn), View.OnClickListener { view -> confirmReceived(order, view) })
                        }
                        else -> {

                        }
                    }
                }
            }
        }

        // Pull-up asks the ViewModel for the next page, and pull-down calls it with true to start
        // over from the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // load the next page
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mallOrderViewModel.getMallOrderList()
            }

            // reload from the first page
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mallOrderViewModel.getMallOrderList(true)
            }
        })

        mallOrderViewModel = ViewModelProviders.of(this).get(MallOrderListViewModel::class.java)
        // Observes with this fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        mallOrderViewModel.mallOrderListLiveData.observe(this) {
            onOrderListChanged(it)
        }
        // Initial load, which starts from the first page.
        mallOrderViewModel.getMallOrderList(true)
    }

    override fun refresh() {
    }

    /**
     * Called by the adapter through OrderListener. It reports the same detail-view event as an
     * item click and opens the detail screen, but without the Mine_Order_MALL_OrderDetail event.
     */
    override fun onOrderChanged(order: OrderMallOrder) {
        val params = HashMap<String, String>()
        params["SourcePage"] = "order_list"
        AnalyticsReporter.reportEventWithParams(context, "MALL_OrderDetail_SW", params)
        MallOrderDetailActivity.start(context, order)
    }

    companion object {
        fun newInstance(): MallOrderFragment {
            return MallOrderFragment()
        }
    }

    /**
     * EventBus delivers this on the main thread, and any cancellation reloads the list from the
     * first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancel(refreshEvent: OrderCancelEvent) {
        mallOrderListAdapter.data.isNullOrEmpty()
        mallOrderViewModel.getMallOrderList(true)
    }
}
