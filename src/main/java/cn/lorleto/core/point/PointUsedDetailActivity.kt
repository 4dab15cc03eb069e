/*
 * Shows the point detail screen as two pages in a swipeable ViewPager, with a tab bar bound to the
 * pager. Page swipes and tab taps both call updateTabTypeface, so the title of the selected tab is
 * always bold. It is also called once after binding, so the starting tab is bold as well.
 */
package cn.lorleto.core.point

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import kotlinx.android.synthetic.main.activity_point_used_detail.*
import com.flyco.tablayout.listener.OnTabSelectListener
import java.util.ArrayList

/**
 * desc:积分明细
 */
class PointUsedDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_point_used_detail
    }

    override fun initView() {
        setBackBtn(getString(R.string.title_point_userd_detail), true)

        setupViewPager()

    }

    private fun setupViewPager() {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(PointUsedDetailFragment.newInstance())
        fragmentList.add(PointUsedDetailFragment2.newInstance())


        // With two pages, a limit of 2 keeps both fragments alive and avoids recreating them when
        // the user switches pages.
        view_pager_point.offscreenPageLimit = 2
        view_pager_point.setSwipeable(true)
        view_pager_point.adapter =
            FragmentListPagerAdapter(
                supportFragmentManager,
                fragmentList
            )

        view_pager_point.setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updateTabTypeface(position)
            }

        })

        // The two titles map by index to fragmentList, so the first title labels the first
        // fragment and the second title labels the second.
        tab_point.setViewPager(
            view_pager_point,
            arrayOf("获取明细", "消费明细")
        )

        tab_point.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                updateTabTypeface(position)
            }

        })

        // This sets the bold title for the starting tab, since no page or tab event has fired yet.
        updateTabTypeface(tab_point.currentTab)
    }

    /**
     * Makes the title at position bold and sets every other title to the default typeface. For
     * example, with 2 tabs and position 1, tab 0 is regular and tab 1 is bold. A position outside
     * the tab range leaves every title regular.
     */
    private fun updateTabTypeface(position: Int) {
        val tabCount = tab_point.tabCount
        for (i in 0 until tabCount) {
            if (i == position) {
                tab_point.getTitleView(i).typeface = Typeface.DEFAULT_BOLD
            } else {
                tab_point.getTitleView(i).typeface = Typeface.DEFAULT
            }
        }

    }

    override fun initData() {
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored and nothing is started.
            if (context == null) return
            context.startActivity(Intent(context, PointUsedDetailActivity::class.java))
        }
    }

}
