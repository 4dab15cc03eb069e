/*
 * Shows three coupon pages under a tab strip: unused coupons, external coupons and a separate
 * time-coupon list. It reports analytics events when the screen opens and on each tab change.
 * initView builds the pager first and then binds the tab strip to it. Taps on the strip and swipes
 * on the pager both reach selectTab, which reports the position and bolds only the selected title.
 * An explicit selectTab call after binding styles the initial tab.
 */
package cn.lorleto.core.trade.coupon

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.CouponTabState
import kotlinx.android.synthetic.main.activity_couponlist.*
import com.flyco.tablayout.listener.OnTabSelectListener

class CouponListActivity : BaseActivity(){

    companion object {
        /**
         * A null context is ignored; otherwise the screen starts with no extras.
         */
        fun start(context: Context?){
            context?.let {
                val intent = Intent(it, CouponListActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_couponlist

    override fun initView() {
        AnalyticsReporter.reportEventWithUser(this, "COUPON_SW")
        val title = getString(R.string.title_coupon)
        initTitleBar(title, true)
        initViewPager()

        btn_help.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "COUPON_DIRECTION")
            AppLinkRouter.openWebPage(this, "http://agreements.example/agreement/couponxy.html", null, false)
        }
        // The three titles map by index to the three fragments added in initViewPager, so adding
        // or reordering a page means changing both places.
        tab_coupon.setViewPager(view_pager, arrayOf("优惠券", "奖品券", "时长卡"))
        tab_coupon.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                selectTab(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Runs once for the starting tab, since neither listener fires until the user acts.
        selectTab(tab_coupon.currentTab)
    }

    override fun onAfterInit() {
    }

    private fun initViewPager() {
        val list = ArrayList<Fragment>()
        list.add(CouponListFragment.newInstance(CouponTabState.Unused))
        list.add(CouponListFragment.newInstance(CouponTabState.External))
        // The third page uses its own fragment type rather than CouponListFragment with a tab
        // state.
        list.add(TimeCouponListFragment.newInstance())
        // A limit of 3 exceeds the two neighbours that any page can have, so all three fragments
        // stay created while swiping.
        view_pager.offscreenPageLimit = 3
        view_pager.setSwipeable(true)
        view_pager.adapter = FragmentListPagerAdapter(supportFragmentManager, list)
        // Page swipes call selectTab through onPageSelected, alongside the tab-tap path set up in
        // initView.
        view_pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
    }

    // Reports the selected tab and shows its title in bold
    private fun selectTab(position: Int){
        // Any position outside 0 to 2 skips the analytics but is still restyled below.
        when(position){
            //优惠券
            0->{
                AnalyticsReporter.reportEventWithUser(this, "COUPON_UNUSED")
            }
            //奖品券
            1->{
                AnalyticsReporter.reportEventWithUser(this, "COUPON_USED")
            }
            //时长卡
            2->{
                AnalyticsReporter.reportEventWithUser(this, "COUPON_INVALID")
            }
        }
        val count = tab_coupon.tabCount
        // Each title is set explicitly, so only one stays bold. For example, with 3 tabs and
        // position 2, titles 0 and 1 become DEFAULT and title 2 becomes DEFAULT_BOLD.
        for(i in 0 until count){
            if (i == position){
                tab_coupon.getTitleView(i).typeface = Typeface.DEFAULT_BOLD
            }else{
                tab_coupon.getTitleView(i).typeface = Typeface.DEFAULT
            }
        }
    }
}
