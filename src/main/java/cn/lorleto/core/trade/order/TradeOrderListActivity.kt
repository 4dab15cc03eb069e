/*
 * Shows five order-list fragments in a swipeable view pager that is linked to a titled tab strip.
 * Intent extras select the starting page and whether leaving should return to the main screen.
 * Both the tab-select callback and the page-change callback call updateTabTypeface, which keeps
 * the bold title on the current page whether the user taps or swipes. The fragment order in
 * initViewPager, the title array and the page ID constants all have to stay aligned.
 */
package cn.lorleto.core.trade.order

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.message.MainTabEvent
import cn.lorleto.core.trade.order.mall.MallOrderFragment
import cn.lorleto.core.trade.order.mall.RejectedMallOrderFragment
import cn.lorleto.core.trade.order.meal.MealOrderFragment
import cn.lorleto.core.trade.order.membercard.MemberCardOrderListFragment
import cn.lorleto.core.trade.order.online.OnlineOrderFragment
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_trade_order_list.*
import org.greenrobot.eventbus.EventBus

class TradeOrderListActivity : BaseActivity() {

    private var defaultPageId = 0
    private var fromSelectPay = false

    override fun getLayoutId(): Int {
        return R.layout.activity_trade_order_list
    }

    override fun initData() {
    }

    override fun initView() {
        initTitleBar(getString(R.string.online_order), true)
        // If the extra is missing, the screen opens on the mall page (index 0).
        defaultPageId = intent.getIntExtra(KEY_TRADE_PAGE_ID, MALL_PAGE_ID)
        fromSelectPay = intent.getBooleanExtra(KEY_FROM_SELECT_PAY, false)
        // The pager's adapter must be set before setViewPager links the tab strip to it.
        initViewPager()
        // Titles are matched to pages by index, so this order must match the order in which
        // fragments are added.
        tab_trade_order.setViewPager(view_pager_trade_order, arrayOf("线上商城", "预约订座", "权益卡", "自助点餐", "退款售后"))
        tab_trade_order.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                // Analytics events are sent only for the meal tab (3) and the online tab (1); the
                // other tabs only update the typeface.
                if (position == MEAL_PAGE_ID) {
                    AnalyticsReporter.reportEventWithUser(this@TradeOrderListActivity, "ORDER_ORDER")
                } else if (position == ONLINE_PAGE_ID) {
                    AnalyticsReporter.reportEventWithUser(this@TradeOrderListActivity, "ORDER_BOOKING_Slide")
                }
                updateTabTypeface(position)
            }
        })
        // For example, startWithPage(ctx, 3) opens the meal page, and the next line bolds its
        // title straight away.
        tab_trade_order.setCurrentTab(defaultPageId)
        updateTabTypeface(tab_trade_order.getCurrentTab())
    }

    private fun initViewPager() {
        val fragments = mutableListOf<Fragment>()
        fragments.add(MallOrderFragment.newInstance())
        fragments.add(OnlineOrderFragment.create())
        fragments.add(MemberCardOrderListFragment.create())
        fragments.add(MealOrderFragment.newInstance())
        fragments.add(RejectedMallOrderFragment.newInstance())
        // A limit of 5 is at least the 4 neighbours any of the 5 pages can have, so every fragment
        // stays alive once it has been created.
        view_pager_trade_order.setOffscreenPageLimit(5)
        view_pager_trade_order.setSwipeable(true)
        view_pager_trade_order.setAdapter(FragmentListPagerAdapter(supportFragmentManager, fragments))

        view_pager_trade_order.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // This covers swipes, which do not go through the tab-select callback.
            override fun onPageSelected(position: Int) {
                updateTabTypeface(position)
            }
        })
    }

    // Bold title for the selected tab, normal for all others
    private fun updateTabTypeface(position: Int) {
        // Visits indices 0 to tabCount−1. With 5 tabs and position 2, index 2 is bold and 0, 1, 3
        // and 4 are normal. An out-of-range position leaves every title normal, and a count of 0
        // skips the loop.
        var i = 0
        val tabCount = tab_trade_order.getTabCount()
        if (tabCount > 0) {
            while (true) {
                if (i == position) {
                    tab_trade_order.getTitleView(i).setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    tab_trade_order.getTitleView(i).setTypeface(Typeface.DEFAULT)
                }
                val j = i + 1
                if (j >= tabCount)
                    break
                else
                    i = j
            }
        }
    }

    override fun onBackPressed() {
        // Applies only when the screen was opened through startWithSelectPay. It posts
        // MainTabEvent(3) and starts MainActivity before this activity finishes.
        if (fromSelectPay) {
            EventBus.getDefault().post(MainTabEvent(3))
            MainActivity.start(this)
            finish()

        }
        super.onBackPressed()
    }

    companion object {
        /**
         * Extra keys read in initView; they must match what the start helpers put into the intent.
         */
        val KEY_TRADE_PAGE_ID = "wallet_page_id"
        val KEY_FROM_SELECT_PAY = "select_pay"
        /**
         * Page IDs are indexes into both the fragments list and the tab titles.
         */
        val MALL_PAGE_ID = 0
        val ONLINE_PAGE_ID = 1
        val MEMBER_CARD_PAGE_ID = 2
        val MEAL_PAGE_ID = 3
        val MALL_REJECTED_PAGE_ID = 4
        /**
         * These accessors return the same constants as the fields they wrap.
         */
        val mallPageId get() = MALL_PAGE_ID
        val mealPageId get() = MEAL_PAGE_ID
        fun getOnlinePageId() = ONLINE_PAGE_ID
        fun getMemberCardPageId() = MEMBER_CARD_PAGE_ID

        /**
         * A null context makes the call do nothing, with no error.
         */
        fun startWithPage(context: Context?, pageId: Int) {
            if (context == null) {
                return
            }
            val intent = Intent(context, TradeOrderListActivity::class.java)
            intent.putExtra(KEY_TRADE_PAGE_ID, pageId)
            context.startActivity(intent)
        }

        /**
         * Same as startWithPage, but it also sets the flag that changes how the back press
         * behaves.
         */
        fun startWithSelectPay(context: Context?, pageId: Int) {
            if (context == null) {
                return
            }
            val intent = Intent(context, TradeOrderListActivity::class.java)
            intent.putExtra(KEY_TRADE_PAGE_ID, pageId)
            intent.putExtra(KEY_FROM_SELECT_PAY, true)
            context.startActivity(intent)
        }
    }
}
