/*
 * Shows a two-page discount picker with coupons first and activities second. Another BaseActivity
 * starts it for a result. launch packs the lists, the recharge value and the starting page into
 * the Intent. initView unpacks them, builds the pager fragments, links the tab strip and selects
 * the starting tab. Each page change then goes through updateTabTypeface, which reports the page
 * and bolds its tab.
 */
package cn.lorleto.core.trade.recharge

import android.content.Intent
import android.graphics.Typeface

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.data.RechargeActivityNewBody
import cn.lorleto.core.data.RechargeCouponBody

import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_recharge_select_discount.*

class SelectDiscountActivity : BaseActivity() {
    // Starts as the activities page. initView replaces it with the launcher's page id, falling
    // back to the same value when the extra is absent.
    private var defaultPageId = ACTIVITY_PAGE_ID
    private var ticketList: ArrayList<RechargeCouponBody>? = null
    private var validActivityList: ArrayList<RechargeActivityNewBody>? = null
    private var invalidActivityList: ArrayList<RechargeActivityNewBody>? = null
    private var rechargeValue: Int = 0

    companion object {
        /**
         * These indices must match the fragment order in setupViewPager and the title order passed
         * to the tab strip in initView.
         */
        private const val COUPON_PAGE_ID = 0
        private const val ACTIVITY_PAGE_ID = 1
        private const val KEY_DISCOUNT_PAGE_ID = "diacount_page_id"

        const val KEY_TICKETS = "tickets"
        const val KEY_VALID_ACTIVITYS = "valida_activity"
        const val KEY_INVALID_ACTIVITYS = "invalid_activity"
        const val KEY_RECHARGE_VALUE = "recharge_value"

        const val REQUEST_CODE_DISCOUNT = 1000

        /**
         * A null context makes this a no-op, and no analytics event is sent. The screen is started
         * for a result, so the caller should match REQUEST_CODE_DISCOUNT in its onActivityResult.
         */
        fun launch(context: BaseActivity?,
                   tickets: ArrayList<RechargeCouponBody>?,
                   validActivities: ArrayList<RechargeActivityNewBody>?,
                   invalidActivities: ArrayList<RechargeActivityNewBody>?,
                   rechargeValue: Int,
                   pageId: Int) {
            if (context == null) {
                return
            }
            AnalyticsReporter.reportEventWithUser(context, "RECHARGE_OFFER")
            val starter = Intent(context, SelectDiscountActivity::class.java)
            starter.putExtra(KEY_DISCOUNT_PAGE_ID, pageId)
            starter.putExtra(KEY_RECHARGE_VALUE, rechargeValue)
            starter.putParcelableArrayListExtra(KEY_TICKETS, tickets)
            starter.putParcelableArrayListExtra(KEY_VALID_ACTIVITYS, validActivities)
            starter.putParcelableArrayListExtra(KEY_INVALID_ACTIVITYS, invalidActivities)
            context.startActivityForResult(starter, REQUEST_CODE_DISCOUNT)
        }

        /**
         * Public accessors for the private page ids and extra key, so callers can pass a valid
         * pageId to launch.
         */
        fun getActivityPageId(): Int { return ACTIVITY_PAGE_ID }
        fun getCouponPageId(): Int { return COUPON_PAGE_ID }
        fun getKeyDiscountPageId(): String { return KEY_DISCOUNT_PAGE_ID }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge_select_discount
    }

    override fun initView() {
        initTitleBar("选择优惠", true)
        // Missing extras fall back to the activities page and a recharge value of 0. The list
        // extras become null when absent.
        defaultPageId = intent.getIntExtra(KEY_DISCOUNT_PAGE_ID, ACTIVITY_PAGE_ID)
        rechargeValue = intent.getIntExtra(KEY_RECHARGE_VALUE, 0)
        ticketList = intent.getParcelableArrayListExtra(KEY_TICKETS)
        validActivityList = intent.getParcelableArrayListExtra(KEY_VALID_ACTIVITYS)
        invalidActivityList = intent.getParcelableArrayListExtra(KEY_INVALID_ACTIVITYS)

        // setupViewPager must run first so the pager already has its adapter when the tab strip is
        // linked to it.
        setupViewPager()
        tab_discount.setViewPager(view_pager_discount, arrayOf("优惠券", "活动"))
        tab_discount.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // The pager's onPageSelected restyles and reports the page the tab switched to.
            }

            override fun onTabReselect(position: Int) {

            }

        })
        // updateTabTypeface is also called directly, so the starting tab is bolded and reported
        // without relying on a page-change callback. For example, starting on page 0, which is
        // already the pager's current page, involves no page change.
        tab_discount.currentTab = defaultPageId
        updateTabTypeface(tab_discount.currentTab)
    }

    private fun setupViewPager() {
        val fragmentList = ArrayList<Fragment>()
        // Insertion order sets the pager index: the coupon page sits at COUPON_PAGE_ID 0 and the
        // activities page at ACTIVITY_PAGE_ID 1.
        val couponPage = CouponPageFactory.newInstance(ticketList, defaultPageId)
        fragmentList.add(couponPage)
        val activitiesFragment = SelectActivityFragment.newInstance(validActivityList, invalidActivityList, defaultPageId)
        fragmentList.add(activitiesFragment)
        // A limit of 2 covers both pages, so neither fragment's view is torn down while the other
        // is shown.
        view_pager_discount.offscreenPageLimit = 2
        view_pager_discount.setSwipeable(true)
        view_pager_discount.adapter = FragmentListPagerAdapter(supportFragmentManager, fragmentList)
        view_pager_discount.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            override fun onPageSelected(arg0: Int) {
                updateTabTypeface(arg0)
            }
        })
    }

    // Reports the shown page and bolds the title of the selected tab only.
    private fun updateTabTypeface(select: Int) {
        // Only the two known page ids send an event. Any other index still restyles the tabs
        // below.
        when(select) {
            COUPON_PAGE_ID -> {
                AnalyticsReporter.reportEventWithUser(this,"RECHARGE_OFFER_COUPON")
            }
            ACTIVITY_PAGE_ID -> {
                AnalyticsReporter.reportEventWithUser(this,"RECHARGE_OFFER_ACTIVITY")
            }
            else -> {
            }
        }
        var i = 0
        val len: Int = tab_discount.tabCount
        // With no tabs there is nothing to restyle. For select 1 with two tabs, tab 0 gets the
        // regular face and tab 1 the bold one.
        if (len <= 0) { return }
        while (i < len) {
            if (i == select) {
                tab_discount.getTitleView(i).setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                tab_discount.getTitleView(i).setTypeface(Typeface.DEFAULT)
            }
            i++
        }
    }

    override fun initData() {
    }
}
