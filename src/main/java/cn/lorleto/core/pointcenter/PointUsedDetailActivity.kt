/*
 * Shows a screen with two swipeable pages, a record page and a usage page, under a sliding tab
 * bar, and shows the title of the current tab in bold. initView sets up the title bar, builds the
 * pager, then binds the tab bar to it with two fixed titles. The pager's page listener and the tab
 * bar's select listener both call updateTabTitleTypeface, so swiping and tapping leave the titles
 * in the same state. The last call in initView styles the starting tab before any selection event
 * arrives.
 */
package cn.lorleto.core.pointcenter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qmuiteam.qmui.widget.QMUIViewPager

class PointUsedDetailActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing for a null context; otherwise it opens the screen with no extras.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val pointUsedDetailIntent = Intent(context, PointUsedDetailActivity::class.java)
            context.startActivity(pointUsedDetailIntent)
        }
    }

    private fun initViewPager() {
        val fragmentList = arrayListOf<Fragment>(PointRecordFragment.newInstance(), PointUsageFragment.newInstance())
        // A limit of 2 with only two pages keeps both fragments alive, so they are not rebuilt
        // when the user switches pages.
        findViewById<QMUIViewPager>(R.id.view_pager_point).offscreenPageLimit = 2
        findViewById<QMUIViewPager>(R.id.view_pager_point).setSwipeable(true)
        val fragmentListPagerAdapter = FragmentListPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<QMUIViewPager>(R.id.view_pager_point).adapter = fragmentListPagerAdapter
        // Only onPageSelected does any work; scroll progress and state changes are ignored.
        findViewById<QMUIViewPager>(R.id.view_pager_point).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateTabTitleTypeface(position)
            }
        })
    }

    private fun updateTabTitleTypeface(selectPosition: Int) {
        // Every tab is visited, so the tab that was bold before is reset to DEFAULT while the new
        // one becomes bold.
        for (position: Int in 0 until findViewById<SlidingTabLayout>(R.id.tab_point).tabCount) {
            if (position == selectPosition) {
                findViewById<SlidingTabLayout>(R.id.tab_point).getTitleView(position).typeface = Typeface.DEFAULT_BOLD
            } else {
                findViewById<SlidingTabLayout>(R.id.tab_point).getTitleView(position).typeface = Typeface.DEFAULT
            }
        }
    }

    override fun initView() {
        val title = getString(R.string.title_point_userd_detail)
        initTitleBar(title, true)
        initViewPager()
        // Runs after initViewPager so the pager already has its adapter; the titles array has one
        // entry per fragment, in the same order.
        findViewById<SlidingTabLayout>(R.id.tab_point)
            .setViewPager(findViewById<QMUIViewPager>(R.id.view_pager_point),
                arrayOf("获取明细", "消费明细"))
        findViewById<SlidingTabLayout>(R.id.tab_point).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                updateTabTitleTypeface(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })

        updateTabTitleTypeface(findViewById<SlidingTabLayout>(R.id.tab_point).currentTab)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_point_used_detail
    }
}
