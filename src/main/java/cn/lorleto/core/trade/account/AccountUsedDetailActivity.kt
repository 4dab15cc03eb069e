/*
 * Hosts three account-record pages (all, get and used records) in a swipeable ViewPager linked to
 * a tab strip. initView builds the pager first, then attaches the tab strip with three titles
 * matched to the fragments by position. Page swipes and tab taps both route to updateTabTypeface,
 * and a final call bolds the starting tab.
 */
package cn.lorleto.core.trade.account

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_account_used_detail.*

class AccountUsedDetailActivity : BaseActivity() {


    companion object {
        fun start(context: Context?) {
            // A null context makes the call a silent no-op.
            if(context == null) {
                return
            }
            context.startActivity(
                Intent(context, AccountUsedDetailActivity::class.java)
            )
        }
    }

    private fun setupViewPager() {
        val fragmentList = arrayListOf<Fragment>()
        fragmentList.add(
            AccountAllDetailFragment.create()
        )
        fragmentList.add(
            AccountGetDetailFragment.create()
        )
        fragmentList.add(
            AccountUsedDetailFragment.create()
        )

        // With three pages, at most two are ever off screen, so a limit of 3 keeps every fragment
        // and its loaded list alive.
        view_pager_account.offscreenPageLimit = 3
        view_pager_account.setSwipeable(true)
        view_pager_account.adapter =
            FragmentListPagerAdapter(supportFragmentManager, fragmentList)

        view_pager_account.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                updateTabTypeface(position)
            }

        })
    }

    // Shows the selected tab's title in bold and all others in the default typeface
    private fun updateTabTypeface(select: Int) {
        // Visits indexes 0 until tabCount; for tabCount 3 and select 1, index 0 gets DEFAULT, 1
        // gets DEFAULT_BOLD, 2 gets DEFAULT, then tmp reaches 3 and the loop breaks. A tabCount of
        // 0 touches nothing.
        val tabCount = tab_account.tabCount
        if (tabCount > 0) {
            var i = 0
            while (true) {
                val tmp = i + 1
                if (i == select) {
                    tab_account.getTitleView(i).typeface = Typeface.DEFAULT_BOLD
                } else {
                    tab_account.getTitleView(i).typeface = Typeface.DEFAULT
                }

                if (tmp >= tabCount) {
                    break
                } else {
                    i = tmp
                }
            }
        }
    }

    override fun initData() {
    }

    override fun getLayoutId() = R.layout.activity_account_used_detail

    override fun initView() {
        val title = getString(R.string.title_account_userd_detail)
        initTitleBar(title, true)

        setupViewPager()
        // Runs after setupViewPager so the pager already has its adapter when the tab strip binds
        // to it.
        tab_account.setViewPager(
            view_pager_account,
            arrayOf("全部", "充值记录", "消费记录")
        )
        tab_account.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {}

            override fun onTabSelect(position: Int) {
                updateTabTypeface(position)
            }
        })


        // The listeners fire only on later changes, so the initial tab is styled here.
        updateTabTypeface(tab_account.currentTab)
    }
}
