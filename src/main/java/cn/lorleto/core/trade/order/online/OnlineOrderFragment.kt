/*
 * Shows the user's online seat reservations in a pull-to-refresh list and turns each row's status
 * button into a follow-up action. initData wires everything in order. It reads the mini program
 * id, builds the adapter and its click handlers, then observes OnlineOrderViewModel.orders before
 * the first loadOrders(true). The refresh layout and the release event both call loadOrders. The
 * observer reads the view model's isRefresh flag to decide whether incoming rows replace the list
 * or are appended. Phone calls go through an RxPermissions request whose Disposable is passed to
 * addSubscription.
 */
package cn.lorleto.core.trade.order.online

import app.analytics.AnalyticsReporter
import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ShareUtil
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.ReservationOrderStatus
import cn.lorleto.core.data.Store
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.permission.PermissionChecker
import cn.lorleto.core.setting.SobotActivity
import cn.lorleto.core.store.bookseat.BookSeatActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.media.UMImage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OnlineOrderFragment : BaseFragment() {

    private lateinit var onlineOrderViewModel: OnlineOrderViewModel
    private lateinit var onlineOrderListAdapter: OnlineOrderAdapter
    private lateinit var rxPermissions: RxPermissions
    /**
     * Empty until initData, which fills it from the user's WeChat program id or a fixed fallback;
     * it is only read as the target id when sharing an invite.
     */
    private var wxProgramId: String = ""

    private fun createFooterView(tipText: String): View {
        val view = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        view.findViewById<TextView>(R.id.bottom_text).text = tipText
        return view
    }

    /**
     * The settings dialog appears only when the checker reports that no rationale should be shown;
     * otherwise a refusal ends silently.
     */
    private fun showCallPermissionDialog() {
        if (!PermissionChecker.shouldShowRationale(activity, Manifest.permission.CALL_PHONE)) {
            showDialog("", getString(R.string.dialog_content_call_permission), getString(R.string.cancel), null,
                    getString(R.string.dialog_setting_btn), View.OnClickListener { v ->
                AppLinkRouter.openAppSettings(context)
            }, true)
        }
    }

    /**
     * A null or empty number shows a short toast instead of dialing; context!! throws if the
     * fragment is no longer attached.
     */
    private fun callPhone(mobile: String?) {
        if (mobile != null && !TextUtils.isEmpty(mobile)) {
            AppLinkRouter.dialPhone(context!!, mobile)
        } else {
            ToastUtils.showShort("没有联系电话")
        }
    }

    /**
     * A grant leads to callPhone. A denial or an error in the permission stream both lead to
     * showCallPermissionDialog.
     */
    private fun callPhoneWithPermission(mobile: String?) {
        val subscribe = rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe({ aBoolean ->
                    if (aBoolean) {
                        callPhone(mobile)
                    } else {
                        showCallPermissionDialog()
                    }
                }) { throwable ->
                    showCallPermissionDialog()
                }
        addSubscription(subscribe)
    }

    /**
     * Builds a two-button dialog and shows it on fragmentManager, which throws if that is null.
     * canCancel then sets both back-press and outside-touch cancelation on the builder.
     */
    private fun showDialog(title: String, content: String, negativeText: String, negativeClick: View.OnClickListener? = null, positiveText: String, positiveClick: View.OnClickListener? = null, canCancel: Boolean = true) {
        val builder = CommonDialogBuilder2()
        val dialog: BaseDialogFragment =
                builder.setTitle(title)
                        .setContent(content)
                        .setNegativeButton(negativeText, negativeClick)
                        .setPositiveButton(positiveText, positiveClick)
        dialog.showFragment(fragmentManager!!)
        builder.setCancelable(canCancel)
        builder.setCanceledOnTouchOutside(canCancel)
    }

    /**
     * Rebooks at the same store by building a Store from the order's store name, used for two
     * fields, and its commonCode, with fixed values elsewhere. Orders flagged isNewSystemType also
     * hand their clientList to BookSeatActivity.
     */
    private fun bookSeatAgain(onlineOrderInfo: OnlineOrderInfo) {
        AnalyticsReporter.reportEventWithUser(context!!, "ORDER_BOOKING_Again_Button")
        val store = Store("", onlineOrderInfo.storeName, onlineOrderInfo.storeName, null, onlineOrderInfo.commonCode, "", "",
                1, 0, null, 0)
        if (onlineOrderInfo.isNewSystemType) {
            BookSeatActivity.startWithClientList(context, store, onlineOrderInfo.clientList, false)
        } else {
            BookSeatActivity.start(context, store)
        }
    }

    /**
     * Records the customer-service event before opening SobotActivity.
     */
    private fun openCustomerService() {
        AnalyticsReporter.reportEventWithUser(context, "MINE_CUSTOMERSERVICE")
        SobotActivity.start(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_online_order
    }

    override fun initData() {
        AnalyticsReporter.reportEventWithUser(context!!, "ORDER_BOOKING_View")
        // TextUtils.isEmpty treats null as empty, so after this line wxProgramId is never empty.
        wxProgramId = if (!TextUtils.isEmpty(UserManager2.lazyInstance.wechatProId)) UserManager2.lazyInstance.wechatProId else "gh_000000000000"
        rxPermissions = RxPermissions(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rv_online_order).layoutManager = LinearLayoutManager(context)
        // The adapter starts with no data; rows arrive only through the orders observer below.
        onlineOrderListAdapter = OnlineOrderAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.rv_online_order).adapter = onlineOrderListAdapter
        onlineOrderListAdapter.bindToRecyclerView(requireView().findViewById(R.id.rv_online_order))
        // A tap on a row reports two events and opens that order's detail. position indexes
        // adapter.data directly.
        onlineOrderListAdapter.setOnItemClickListener { adapter, view, position ->
            AnalyticsReporter.reportEventWithUser(context!!, "ORDER_BOOKING_Order_Button")
            AnalyticsReporter.reportEventWithUser(context!!, "ORDER_BOOKING_Detail_Button")
            val order = (adapter.data[position] as OnlineOrderInfo)
            AppLinkRouter.openOnlineOrder(context, order)
        }
        // Only the status button is handled here, and what it does depends on order.status.
        onlineOrderListAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view?.id) {
                R.id.item_online_status_btn -> {
                    val order = (adapter.data[position] as OnlineOrderInfo)
                    when (order.status) {
                        // Finished, cancelled and failed orders all offer booking again at the
                        // same store.
                        ReservationOrderStatus.Completed,
                        ReservationOrderStatus.Cancel,
                        ReservationOrderStatus.OrderFailed -> {
                            bookSeatAgain(order)
                        }
                        // A waiting order is shared as a mini program invite whose path carries
                        // the order number; orderNo A1 gives a path ending in i?orderNo=A1.
                        ReservationOrderStatus.Waited -> {
                            AnalyticsReporter.reportEventWithUser(context!!, "ORDER_BOOKING_Share_Button")
                            val shareTitle = getString(R.string.share_programe_title, order.storeName)
                            val shareContent = getString(R.string.text_share_description)
                            ShareUtil.shareMiniProgram(activity,
                                    "https://wechat.example/yvipWechat/h5apps/yvipcenter/index.html",
                                    shareTitle,
                                    shareContent,
                                    UMImage(context!!, R.drawable.icon_share),
                                    "/taro/pages/book-seat/invite/i?orderNo=${order.orderNo}",
                                    wxProgramId,
                                    null
                            ).share()
                        }
                        // A processing order dials a fixed number through the permission flow.
                        // Every other status falls to the empty else branch and does nothing.
                        ReservationOrderStatus.Processing -> {
                            callPhoneWithPermission("4000000000")
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        onlineOrderViewModel = ViewModelProviders.of(this).get(OnlineOrderViewModel::class.java)
        onlineOrderViewModel.orders.observe(this, Observer {
            // isRefresh belongs to the view model and says whether this result came from
            // loadOrders(true), so the list is replaced, or from a plain load, so rows are
            // appended.
            if (onlineOrderViewModel.isRefresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // On a refresh with a null or empty result, the empty layout is set and
                // setNewData(it) is still called, so earlier rows do not survive.
                if (it.isNullOrEmpty()) {
                    onlineOrderListAdapter.setEmptyView(R.layout.layout_empty_common)
                    onlineOrderListAdapter.setNewData(it)
                } else {
                    // A non-empty refresh clears the old rows first, so the list shows only the
                    // new result.
                    onlineOrderListAdapter.clearData()
                    onlineOrderListAdapter.setNewData(it)
                }
            } else {
                // A load-more result always stops the load-more spinner. An empty or null page
                // adds nothing, and the existing rows stay.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                if (!it.isNullOrEmpty()) {
                    onlineOrderListAdapter.addData(it)
                }
            }
        })
        // Pulling down calls loadOrders(true), which the observer treats as a refresh. Pulling up
        // calls loadOrders() without an argument.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onlineOrderViewModel.loadOrders()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                onlineOrderViewModel.loadOrders(true)
            }
        })
        // The first load runs as a refresh, so its result goes through the replace branch of the
        // observer.
        onlineOrderViewModel.loadOrders(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returning true signals BaseFragment that this fragment wants EventBus, which onRelease
     * relies on to receive events.
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * Runs on the main thread, so the list can be touched. Every OnlineOrderReleaseEvent reloads
     * the list as a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelease(releaseEvent: OnlineOrderReleaseEvent) {
        onlineOrderViewModel.loadOrders(true)
    }

    companion object {
        private const val REMAIN_TIME = 600

        /**
         * Returns a new instance with no arguments, so everything the fragment needs is set up in
         * initData.
         */
        fun create(): OnlineOrderFragment {
            return OnlineOrderFragment()
        }
    }
}
