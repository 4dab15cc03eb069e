/*
 * Shows one tab of the user's coupon list and lets the user refresh, page, redeem an exchange key,
 * copy codes, and open or use coupons. The tab is chosen by the tab state in the fragment
 * arguments. lazyLoad wires up the RecyclerView, the refresh layout and the exchange field, then
 * gets CouponListViewModel and observes its live data. Every load result comes back through
 * onCouponsLoaded, which reads the view model's isRefresh flag to decide whether to replace rows
 * or append them. Footers, the header and the empty view are inflated on demand and attached to
 * CouponListAdapter, and a successful exchange screen triggers a reload of the same tab.
 */
package cn.lorleto.core.trade.coupon

import app.analytics.AnalyticsReporter
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.SimpleTextWatcher
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponClassifyType
import cn.lorleto.core.data.CouponExchange
import cn.lorleto.core.data.CouponTabState
import cn.lorleto.core.data.Store
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.message.MainTabEvent
import cn.lorleto.core.manager.UserManager2
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.util.ResourceHelper2
import kotlinx.android.synthetic.main.fragment_couponlist.*
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CouponListFragment : BaseFragment() {


    override fun refresh() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_couponlist
    }

    override fun lazyLoad() {
        // tabState must be read before the adapter is built, because the adapter and every later
        // loadCoupons call receive it.
        tabState = CouponTabState.stateOf(arguments?.getString(KEY_COUPON_STATE))
        linearLayoutManager = LinearLayoutManager(context)
        rv_coupon.layoutManager = linearLayoutManager
        couponListAdapter = CouponListAdapter(tabState, null)
        rv_coupon.adapter = couponListAdapter
        couponListAdapter.bindToRecyclerView(rv_coupon)
        couponListAdapter.setHeaderAndEmpty(true)

        // The click, refresh and exchange listeners below all read couponListViewModel, which is
        // assigned further down in this method. They fire only on later user events, after that
        // assignment.
        couponListAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }

        // Load-more calls loadCoupons without the refresh flag, and pull-to-refresh passes true.
        // onCouponsLoaded tells the two apart through the view model's isRefresh.
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                couponListViewModel.loadCoupons(tabState)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                couponListViewModel.loadCoupons(tabState, true)
            }
        })

        tv_coupon_invalid_tip.setOnClickListener { onInvalidTipClick(it) }

        // The button starts disabled, and the watcher enables it once the field holds any
        // character, even only spaces. That is why both exchange handlers still check for a blank
        // key themselves.
        btn_exchange.isEnabled = false
        btn_exchange.setOnClickListener { onExchangeClick(it) }
        edt_exchange.setOnEditorActionListener { textView, i, keyEvent ->
            onExchangeEditorAction(textView, i, keyEvent)
        }
        edt_exchange.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btn_exchange.isEnabled = !TextUtils.isEmpty(s.toString())
            }
        })
        couponListViewModel = ViewModelProviders.of(this).get(CouponListViewModel::class.java)
        // Observers are registered before the first load, so the initial result reaches
        // onCouponsLoaded.
        couponListViewModel.couponList.observe(this) { onCouponsLoaded(it) }
        couponListViewModel.willProviderCount.observe(this) { onUnusedCountChanged(it) }
        couponListViewModel.usedCoupon.observe(this) { onCouponUsed(it) }
        couponListViewModel.exchangeResult.observe(this) { onExchangeResult(it) }
        // The first load is a refresh, so onCouponsLoaded takes its replace branch and calls
        // finishRefresh.
        couponListViewModel.loadCoupons(tabState, true)
    }

    /**
     * Takes the same path as the keyboard Done action. The entered key is kept in donKeyStr, and a
     * blank or whitespace-only key shows the failure dialog without calling the view model. Any
     * other key goes to exchangeCoupon, which needs an attached fragment because of context!!.
     */
    private fun onExchangeClick(view: View) {
        // 兑换赠票密钥为空 不发送网络
        donKeyStr = edt_exchange.text.toString()
        if (donKeyStr.trim().isEmpty()) {
            showDialog(
                    title = "",
                    content = getString(R.string.dialog_content_exchange_failed),
                    positiveText = getString(R.string.dialog_known_btn)
            )
        } else {
            couponListViewModel.exchangeCoupon(context!!, donKeyStr)
        }
    }

    /**
     * Written only by the two exchange handlers. Reading it before either has run throws, because
     * it is lateinit.
     */
    private lateinit var donKeyStr: String;

    /**
     * Handles only IME_ACTION_DONE and returns true to consume it. Other actions return false, so
     * the default editor handling continues.
     */
    private fun onExchangeEditorAction(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        if (i == EditorInfo.IME_ACTION_DONE) {
            // 兑换赠票密钥为空 不发送网络
            donKeyStr = edt_exchange.text.toString()
            if (donKeyStr.trim().isEmpty()) {
                showDialog(
                        title = "",
                        content = getString(R.string.dialog_content_exchange_failed),
                        positiveText = getString(R.string.dialog_known_btn)
                )
            } else {
                couponListViewModel.exchangeCoupon(context!!, donKeyStr)
            }
            return true
        }
        return false
    }

    private fun onInvalidTipClick(view: View) {
        CouponInvalidListActivity.start(context)
    }

    private fun onExchangeResult(exchange: CouponExchange) {
        // The launched screen's result is matched in onActivityResult, which reloads this tab.
        CouponExchangeSuccessActivity.launchForResult(this)
    }

    /**
     * Removes the first row that equals the used coupon. The loop breaks right after removal, so
     * no index is read after the list shifts.
     */
    private fun onCouponUsed(coupon: Coupon) {
        for ((position, obj) in couponListAdapter.data.withIndex()) {
            if (coupon == obj) {
                couponListAdapter.remove(position)
                break
            }
        }
    }

    /**
     * Only the Unused tab gets the header, and only for a positive count; a count of zero leaves
     * any header already set in place. For a count of 3, createHeaderView formats the text with 3
     * and highlights "3".
     */
    private fun onUnusedCountChanged(count: Int) {
        if (tabState == CouponTabState.Unused) {
            if (count > 0) {
                val headerView = createHeaderView(count)
                couponListAdapter.setHeaderView(headerView)
            }
        }
    }

    /**
     * A null list and an empty list are handled alike. A refresh clears the data and shows a
     * tab-specific empty view, while a load-more only adds a footer.
     */
    private fun onCouponsLoaded(coupons: List<Coupon>?) {
        if (couponListViewModel.isRefresh) {
            refresh_layout.finishRefresh()
            if (coupons.isNullOrEmpty()) {
                couponListAdapter.removeAllFooterView()
                couponListAdapter.setNewData(null)
                // Unused, Expired and Used each get their own empty text, and any other tab state
                // falls to the external text. On the Unused tab the top tip is also shown, so
                // CouponInvalidListActivity stays reachable.
                when (tabState) {
                    CouponTabState.Unused -> {
                        couponListAdapter.setEmptyView(createEmptyView(R.string.text_no_coupon_unused))
                        tv_coupon_invalid_tip.visibility = View.VISIBLE
                    }
                    CouponTabState.Expired -> {
                        couponListAdapter.setEmptyView(createEmptyView(R.string.text_no_coupon_expired))
                    }
                    CouponTabState.Used -> {
                        couponListAdapter.setEmptyView(createEmptyView(R.string.text_no_coupon_used))
                    }
                    else -> {
                        couponListAdapter.setEmptyView(createEmptyView(R.string.text_no_coupon_external))
                    }
                }
            } else {
                // Footers are cleared before new data, so a no-more or invalid footer from an
                // earlier pass does not stay under the fresh list.
                couponListAdapter.removeAllFooterView()
                couponListAdapter.setNewData(coupons)

                // For example, 3 or 4 unused coupons keep the top tip visible and add no footer.
                // With 5 coupons the tip is hidden and the invalid-coupons link moves into the
                // footer instead.
                if (tabState == CouponTabState.Unused) {
                    //如果未使用的票券，届不满4张，则直接展示不可用的记录
                    if (coupons.size <= NUM_FULL_PAGE_SIZE) {
                        tv_coupon_invalid_tip.visibility = View.VISIBLE
                    } else {
                        //如果未使用的票券大于4张，则在底部展示不可用的记录
                        tv_coupon_invalid_tip.visibility = View.GONE
                        val text = getString(R.string.coupon_invalid_tip)
                        couponListAdapter.setFooterView(createInvalidFooter(text))
                    }
                }
            }
        } else {
            // 加载更多
            refresh_layout.finishLoadMore()
            // 如果还有新的数据, 则直接Append
            if (!coupons.isNullOrEmpty()) {
                couponListAdapter.addData(coupons)
            } else {
                // 如果無新数据，则添加FooterView
                if (tabState == CouponTabState.Unused) {
                    //如果无数据，判断是否已经展示过无数据提醒
                    if (tv_coupon_invalid_tip.visibility != View.VISIBLE) {
                        val text = getString(R.string.coupon_invalid_tip)
                        couponListAdapter.setFooterView(createInvalidFooter(text))
                    }
                } else {
                    val text = getString(R.string.text_no_more_date)
                    couponListAdapter.setFooterView(createFooterView(text))
                }
            }
        }
    }

    /**
     * Builds a one-button dialog with CommonDialogBuilder and shows it through fragmentManager!!,
     * so it needs the fragment to be attached. The exchange handlers pass no listener.
     */
    private fun showDialog(title: String, content: String, positiveText: String, listener: View.OnClickListener? = null) {
        val dialog = CommonDialogBuilder()
                .setTitle(title)
                .setContent(content)
                .setPositiveButton(positiveText, listener)
        dialog.showFragment(fragmentManager!!)
    }

    /**
     * A tap on layout_bottom toggles that row's description and arrow in place. Every other child
     * id starts a use, copy or detail action on the coupon at position.
     */
    private fun onItemChildClick(adapter: BaseRecyclerAdapter2<*, *>?, view: View?, position: Int) {
        if (view != null && view.id == R.id.layout_bottom) {
            val expandIcon: ImageView
            val descriptionView: TextView
            // Whenever the adapter has any header, getViewByPosition gets the data position plus
            // one. With the will-provider header shown, a tap on data row 0 looks up views in
            // adapter row 1. The offset is one whatever the header count.
            if(couponListAdapter.headerLayoutCount == 0){
                expandIcon = adapter!!.getViewByPosition(position, R.id.iv_coupon_desc_expand) as ImageView
                descriptionView = adapter.getViewByPosition(position, R.id.tv_coupon_description_expand) as TextView
            }else{
                expandIcon = adapter!!.getViewByPosition(position+1, R.id.iv_coupon_desc_expand) as ImageView
                descriptionView = adapter.getViewByPosition(position+1, R.id.tv_coupon_description_expand) as TextView
            }

            // The description's visibility is the only state kept, and the arrow icon is set to
            // match it on each tap.
            if (descriptionView.visibility == View.VISIBLE) {
                descriptionView.visibility = View.GONE
                expandIcon.setImageResource(R.drawable.icon_arrow_coupon_down)
            } else {
                descriptionView.visibility = View.VISIBLE
                expandIcon.setImageResource(R.drawable.icon_arrow_coupon_up)
            }
        } else {
            when (view?.id) {
                R.id.btn_use_recharge -> {
                    // 充值
                    val coupon = adapter?.data?.get(position)
                    if (coupon is Coupon) {
                        when (coupon.couponClassifyType) {
                            CouponClassifyType.ChargeConsume -> {
                                AnalyticsReporter.reportEventWithUser(context, "COUPON_USE")
                                // For a single-store coupon, a Store is built from the coupon's
                                // shopName (passed for two fields) and its couponOwner, with the
                                // other arguments fixed. Otherwise recharge selection opens with
                                // only the coupon.
                                if (coupon.isSingleStoreCoupon()) {
                                    AppLinkRouter.openRechargeSelect(context, false, coupon, Store("", coupon.shopName,
                                            coupon.shopName, null, coupon.couponOwner, null, null, 1, null, null,
                                            0, null, null, null))
                                } else {
                                    AppLinkRouter.openRechargeSelect(context, false, coupon)
                                }
                            }
                            CouponClassifyType.YVipChargeConsume -> {
                                AppLinkRouter.openYuLeCard(context,
                                        UserManager2.lazyInstance.isStarNewMemberCard, false, false, false, "", "")
                            }
                            // Posts MainTabEvent(0) before starting MainActivity, then finishes
                            // the current activity.
                            CouponClassifyType.ShopConsume -> {
                                EventBus.getDefault().post(MainTabEvent(0))
                                MainActivity.start(context)
                                activity?.finish()
                            }
                            else -> {
                            }
                        }
                    }
                }
                R.id.btn_use_employee -> {
                    val coupon = adapter?.data?.get(position)
                    if (coupon is Coupon) {
                        // Only employee and partner coupons reach useEmployeeCoupon; other types
                        // do nothing on this button.
                        if (coupon.couponClassifyType == CouponClassifyType.EmployeeConsume ||
                                coupon.couponClassifyType == CouponClassifyType.PartnerConsume) {
                            couponListViewModel.useEmployeeCoupon(coupon)
                        }
                    }
                }
                R.id.btn_use_copy -> {
                    // 复制券码
                    val coupon = adapter?.data?.get(position)
                    if (coupon is Coupon) {
                        ToastUtils.showStringRes(R.string.tip_copy_success)
                        // A null code is copied as an empty string, and the success toast is shown
                        // before the copy.
                        copyToClipboard(coupon.code ?: "")
                    }
                }
                R.id.layout_top -> {
                    // The detail event is reported on every tap of layout_top, even for external
                    // coupons, which open no screen.
                    AnalyticsReporter.reportEventWithUser(context, "COUPON_DETAIL")
                    val coupon = adapter?.data?.get(position)
                    if (coupon is Coupon) {
                        if (coupon.couponClassifyType != CouponClassifyType.ExternalConsume) {
                            // When fromYvip is false, details open by code; any other value passes
                            // the whole coupon.
                            when (coupon.fromYvip) {
                                false -> CouponDetailActivity.startByCode(context, coupon.code)
                                else -> CouponDetailActivity.start(context, coupon)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun copyToClipboard(text: String) {
        // The clip is plain text with a null label, set as the primary clip.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(clip)
    }


    /**
     * Inflated without a parent; the caller hands it to the adapter as the empty view.
     */
    private fun createEmptyView(textRes: Int): View {
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_coupon, null)
        emptyView.findViewById<TextView>(R.id.txv_no_data).setText(textRes)
        return emptyView
    }

    private fun createFooterView(text: String): View {
        val footerView = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        footerView.findViewById<TextView>(R.id.bottom_text).text = text
        return footerView
    }

    /**
     * The header text is coupon_will_provider formatted with count. A tap anywhere on the header
     * opens CouponWillProviderListActivity.
     */
    private fun createHeaderView(count: Int): View {
        val headerView = layoutInflater.inflate(R.layout.layout_coupon_list_header, null)
        val textView = headerView.findViewById<TextView>(R.id.txv_coupon_will_provider)
        val text = getString(R.string.coupon_will_provider, count)
        val countStr = count.toString()
        highlightText(text, countStr, textView)
        headerView.setOnClickListener { onWillProviderClick(it) }
        return headerView
    }

    private fun onWillProviderClick(view: View) {
        CouponWillProviderListActivity.launch(context)
    }

    /**
     * @param text     内容
     * @param keyword  要更变颜色的字
     * @param textView 通过TextView展示
     */
    private fun highlightText(text: String, keyword: String, textView: TextView) {
        // Three spans cover the text: characters 0 to 2 in colorText, the keyword in colorRed from
        // index 2, then the rest in colorText. The keyword is taken to start at index 2; for count
        // 12 the red span is 2 to 4 and the tail runs from 4 to the end. setSpan throws if the
        // text is shorter than 2 plus the keyword length.
        val spannableString = SpannableString(text);

        val keywordLength: Int = keyword.length

        spannableString.setSpan(
                ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorText)),
                0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //设置关键字颜色
        spannableString.setSpan(
                ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorRed)),
                2, 2 + keywordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //将后面的文字还原成原来的颜色
        spannableString.setSpan(
                ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorText)),
                2 + keywordLength, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString //在对应的Tv中显示高亮

    }


    /**
     * The footer's text view, not the whole footer, takes the click, and it opens the same
     * activity as the top tip.
     */
    private fun createInvalidFooter(text: String): View {
        val footerView = layoutInflater.inflate(R.layout.layout_coupon_list_invalid_footer, null, false)
        val textView = footerView.findViewById<TextView>(R.id.bottom_text)
        textView.text = text
        textView.setOnClickListener { onInvalidFooterClick(it) }
        return footerView
    }


    private fun onInvalidFooterClick(view: View) {
        CouponInvalidListActivity.start(context)
    }


    /**
     * 判断文件是否超过了限定的行数，这个需要在文字设置后才能判断
     *
     * @return true:超过限定行数，false:没超过限定行数
     */
    private fun isTextEllipsized(textView: TextView): Boolean {
        // The layout is null until the TextView has been measured and laid out, and then the
        // result is false. Only the last line's ellipsis count is checked.
        val layout = textView.layout
        if (layout != null) {
            val lineCount = layout.lineCount
            if (lineCount > 0) {
                val ellipsisCount = layout.getEllipsisCount(lineCount - 1)
                if (ellipsisCount > 0) {
                    return true
                }
            }
        }
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK with the request code used in onExchangeResult triggers the reload. Every
        // result is still passed on to the superclass afterwards.
        if (resultCode == Activity.RESULT_OK && requestCode == CouponExchangeSuccessActivity.REQUEST_CODE_EXCHANGE_SUCCESS) {
            // Reloads this fragment's own tab state from the first page.
            couponListViewModel.loadCoupons(tabState, true)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both are lateinit and assigned in lazyLoad, so touching them before lazyLoad runs throws.
     */
    lateinit var couponListViewModel: CouponListViewModel
    lateinit var couponListAdapter: CouponListAdapter
    private var linearLayoutManager: LinearLayoutManager? = null
    private lateinit var tabState: CouponTabState

    companion object {

        /**
         * Threshold for the Unused tab: on refresh, at most this many coupons keep the top tip,
         * and more move the link to a footer.
         */
        private const val NUM_FULL_PAGE_SIZE = 4
        private const val KEY_COUPON_STATE = "COUPON_STATE"

        /**
         * Stores the enum name under KEY_COUPON_STATE, which lazyLoad reads back through
         * CouponTabState.stateOf.
         */
        fun newInstance(tabState: CouponTabState): CouponListFragment {
            val bundle = Bundle()
            val fragment = CouponListFragment()
            bundle.putString(KEY_COUPON_STATE, tabState.name)
            fragment.arguments = bundle
            return fragment
        }
    }
}
