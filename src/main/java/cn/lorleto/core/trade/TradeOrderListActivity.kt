/*
 * Hosts four order lists in a swipeable pager tied to a sliding tab bar, and opens on a page
 * chosen by the caller. The companion's start methods put a page index into the Intent, and
 * startFromSelectPay also adds a flag. initView reads both, builds the pager, binds the tabs and
 * selects the page. Tab taps and page swipes both restyle the titles so the current one is bold,
 * and taps on the order and booking tabs also log tracking events. On a back press, the stored
 * flag decides whether the main screen is launched first.
 */
package cn.lorleto.core.trade

import android.content.Context
import android.content.Intent
import android.graphics.Typeface

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.message.MainTabMessage
import cn.lorleto.core.manager.analytics.EventTracker

import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qmuiteam.qmui.widget.QMUIViewPager

import org.greenrobot.eventbus.EventBus

class TradeOrderListActivity : BaseActivity() {

    companion object {
        /**
         * These indices must match the order in which initViewPager adds fragments and the order
         * of the tab titles, so 0 is OnlineBuyListFragment and 3 is RefundListFragment.
         */
        private const val PAGE_ONLINE_MALL = 0

        private var pageIdKey = "wallet_page_id"
        fun getSelectPayKey(): String = selectPayKey

        private var selectPayKey = "select_pay"

        fun getPageIdKey(): String = pageIdKey

        private var PAGE_BOOKING = 1
        private var PAGE_ORDER = 2
        private var PAGE_REFUND = 3

        fun getPageMall(): Int = PAGE_ONLINE_MALL

        fun getPageRefund(): Int = PAGE_REFUND

        fun getPageOrder(): Int = PAGE_ORDER

        fun getPageBooking(): Int = PAGE_BOOKING

        /**
         * A null context is ignored without an error. Otherwise the page index travels as an
         * Intent extra under the page-id key, and initView reads it back.
         */
        fun start(context: Context?, pageId: Int) {
            if (context == null) return
            val intent = Intent(context, TradeOrderListActivity::class.java)
            intent.putExtra(getPageIdKey(), pageId)
            context.startActivity(intent)
        }

        /**
         * Works like start but also sets the select-pay flag to true, which changes what
         * onBackPressed does.
         */
        fun startFromSelectPay(context: Context?, pageId: Int) {
            if (context == null) return
            val intent = Intent(context, TradeOrderListActivity::class.java)
            intent.putExtra(getPageIdKey(), pageId)
            intent.putExtra(getSelectPayKey(), true)
            context.startActivity(intent)
        }
    }

    private fun initViewPager() {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(OnlineBuyListFragment.newInstance())
        fragmentList.add(BookingListFragment.newInstance())
        fragmentList.add(NormalOrderListFragment.newInstance())
        fragmentList.add(RefundListFragment.newInstance())

        // A limit of 4 with only four pages keeps every other page alive, so no fragment is
        // destroyed while swiping between tabs.
        findViewById<QMUIViewPager>(R.id.view_pager_trade_order).offscreenPageLimit = 4
        findViewById<QMUIViewPager>(R.id.view_pager_trade_order).setSwipeable(true)
        findViewById<QMUIViewPager>(R.id.view_pager_trade_order).adapter =
                FragmentListPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<QMUIViewPager>(R.id.view_pager_trade_order).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the bold title in step when the page changes by swiping rather than by tapping
            // a tab.
            override fun onPageSelected(position: Int) {
                updateTabTitleTypeface(position)
            }
        })
    }

    // Shows the selected tab title in bold and all others in the regular typeface.
    private fun updateTabTitleTypeface(index: Int) {
        for (i in 0 until findViewById<SlidingTabLayout>(R.id.tab_trade_order).tabCount) {
            if (i == index) {
                val txt = findViewById<SlidingTabLayout>(R.id.tab_trade_order).getTitleView(i)
                txt.typeface = Typeface.DEFAULT_BOLD
            } else {
                val txt = findViewById<SlidingTabLayout>(R.id.tab_trade_order).getTitleView(i)
                txt.typeface = Typeface.DEFAULT
            }
        }
    }


    private var defaultPageId: Int = PAGE_ONLINE_MALL

    private var fromSelectPay = false

    override fun initView() {
        setBar(getString(R.string.online_order), true)
        // If the extras are missing, the page falls back to the online-mall page and the flag
        // falls back to false.
        defaultPageId = intent.getIntExtra(getPageIdKey(), PAGE_ONLINE_MALL)
        fromSelectPay = intent.getBooleanExtra(getSelectPayKey(), false)

        initViewPager()
        findViewById<SlidingTabLayout>(R.id.tab_trade_order).setViewPager(
                findViewById<QMUIViewPager>(R.id.view_pager_trade_order), arrayOf("线上商城", "预约订座", "自助点餐", "退款售后"))
        findViewById<SlidingTabLayout>(R.id.tab_trade_order).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == getPageOrder()) {
                    EventTracker.onEvent(this@TradeOrderListActivity, "ORDER_ORDER")
                } else if (position == getPageBooking()) {
                    EventTracker.onEvent(this@TradeOrderListActivity, "ORDER_BOOKING")
                }
                updateTabTitleTypeface(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // Setting the tab moves the pager to the requested page, so a page id of 3 opens the
        // refund list.
        findViewById<SlidingTabLayout>(R.id.tab_trade_order).currentTab = defaultPageId
        // Called directly so the first title is bold even for page 0, where the page does not
        // change and no selection callback is guaranteed.
        updateTabTitleTypeface(findViewById<SlidingTabLayout>(R.id.tab_trade_order).currentTab)
    }

    override fun getLayoutId(): Int = R.layout.activity_trade_order_list


    override fun onBackPressed() {
        // Opened from payment selection: go back to the main page instead.
        if (fromSelectPay) {
            // When the flag is set, this posts a MainTabMessage carrying 3 on the default
            // EventBus, starts the main screen and finishes this activity, and super.onBackPressed
            // still runs afterwards.
            EventBus.getDefault().post(MainTabMessage(3))
            MainActivity.start(this)
            finish()
        }
        super.onBackPressed()
    }
}
