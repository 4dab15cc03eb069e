/*
 * Shows invite rewards on two pages, given and pending, under tabs whose titles include reward
 * figures. The launch extras carry a starting page index and two numbers. initView turns these
 * into rewardValueList (the bare numbers) and rewardTitleList (full titles from string resources),
 * binds the tabs, selects the starting page and sets the indicator width for that page. It then
 * styles every title through updateServiceContentText. A view model's LiveData later brings fresh
 * totals, and when they differ both lists are rebuilt and the titles restyled. onResume asks the
 * view model to reload, so the figures refresh each time the screen returns to the foreground.
 */
package cn.lorleto.core.setting.invite

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.data.InviteInfo
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.app.uicomponent.util.ResourceUtils
import com.qmuiteam.qmui.widget.QMUIViewPager

class InviteRewardActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys shared by both launch methods and read back in initView.
         */
        val EXTRA_DEFAULT_PAGE_ID = "reward_page_id"
        val EXTRA_REWARD_VALUE = "reward_value"
        val EXTRA_REWARD_COUNT = "reward_count"
        /**
         * Page indices; they match the order of the fragments built in initViewPager.
         */
        val TAB_GIVEN = 0
        val TAB_WILL = 1

        fun start(context: Context?, defaultPageId: Int, rewardValue: Int, rewardCount: Int) {
            if (context == null) {
                return
            }
            val inviteRewardIntent = Intent(context, InviteRewardActivity::class.java)
            inviteRewardIntent.putExtra(EXTRA_DEFAULT_PAGE_ID, defaultPageId)
            inviteRewardIntent.putExtra(EXTRA_REWARD_VALUE, rewardValue)
            inviteRewardIntent.putExtra(EXTRA_REWARD_COUNT, rewardCount)
            context.startActivity(inviteRewardIntent)
        }

        /**
         * Same extras as start, but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the
         * caller is not an Activity.
         */
        fun startNewTask(context: Context?, defaultPageId: Int, rewardValue: Int, rewardCount: Int) {
            if (context == null) {
                return
            }
            val inviteRewardIntent = Intent(context, InviteRewardActivity::class.java)
            inviteRewardIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            inviteRewardIntent.putExtra(EXTRA_DEFAULT_PAGE_ID, defaultPageId)
            inviteRewardIntent.putExtra(EXTRA_REWARD_VALUE, rewardValue)
            inviteRewardIntent.putExtra(EXTRA_REWARD_COUNT, rewardCount)
            context.startActivity(inviteRewardIntent)
        }
    }

    /**
     * Set from the extras in initView; rewardValue and rewardCount are overwritten when the view
     * model reports different totals.
     */
    private var defaultPageId = 0
    private var rewardValue = 0
    private var rewardCount = 0
    /**
     * Assigned in initView; the safe call in onResume skips the reload while it is still null.
     */
    private var inviteInfoViewModel: InviteInfoViewModel? = null

    /**
     * Index i of each list belongs to tab i (0 given, 1 will); updateTabTitleTypeface reads both
     * by tab position, so each must hold an entry for every tab.
     */
    private var rewardValueList = arrayListOf<String>()
    private var rewardTitleList = arrayListOf<String>()

    private fun initViewPager() {
        val fragmentList = arrayListOf<Fragment>(RewardGivenFragment.newInstance(), RewardWillFragment.newInstance())
        findViewById<QMUIViewPager>(R.id.view_pager_reward).offscreenPageLimit = 2
        findViewById<QMUIViewPager>(R.id.view_pager_reward).setSwipeable(true)
        val fragmentListPagerAdapter = FragmentListPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<QMUIViewPager>(R.id.view_pager_reward).adapter = fragmentListPagerAdapter

        // Divides the pixel size by density to get dp for setIndicatorWidth, e.g. 60 px at density
        // 3.0 becomes 20 dp; the values are captured once for the listener.
        val tabPointGiveIndicatorWidth = ResourceUtils.getDimensionPixelSize(R.dimen.reward_gived_indicator_width) / resources.displayMetrics.density
        val tabPointWillIndicatorWidth = ResourceUtils.getDimensionPixelSize(R.dimen.reward_will_indicator_width) / resources.displayMetrics.density

        findViewById<QMUIViewPager>(R.id.view_pager_reward).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Any position other than TAB_GIVEN gets the "will" indicator width.
            override fun onPageSelected(position: Int) {
                updateTabTitleTypeface(position)
                if (position == TAB_GIVEN) {
                    findViewById<SlidingTabLayout>(R.id.tab_reward).setIndicatorWidth(tabPointGiveIndicatorWidth)
                } else {
                    findViewById<SlidingTabLayout>(R.id.tab_reward).setIndicatorWidth(tabPointWillIndicatorWidth)
                }
            }
        })
    }

    // The reward value at the start of the title is always highlighted; the rest follows the selection state.
    private fun updateServiceContentText(serviceText: String, rewardValue: String?, textView: TextView, isSelect: Boolean) {
        // Spans assume the reward text fills the first rewardLength characters. For example, with
        // rewardValue "15" and an 8-character title, red covers 0 to 3, 20 dip bold covers 0 to 2,
        // and the selection styling covers 3 to 8.
        val ss = SpannableString(serviceText)

        val totalLength = serviceText.length
        // A null rewardValue gives length 0, so red covers only the first character and the large
        // bold spans are empty.
        val rewardLength = rewardValue?.length ?: 0

        ss.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.colorRed)), 0, rewardLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(AbsoluteSizeSpan(20, true), 0, rewardLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(StyleSpan(Typeface.BOLD), 0, rewardLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(AbsoluteSizeSpan(16, true), rewardLength, rewardLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isSelect) {
            // Selected: the rest of the text after the highlighted part is blue and bold;
            // otherwise it is gray and normal.
            ss.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.blueText)), rewardLength + 1, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(StyleSpan(Typeface.BOLD), rewardLength + 1, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            ss.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.colorGray)), rewardLength + 1, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(StyleSpan(Typeface.NORMAL), rewardLength + 1, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = ss
    }

    private fun updateTabTitleTypeface(selectPosition: Int) {
        for (position: Int in 0 until findViewById<SlidingTabLayout>(R.id.tab_reward).tabCount) {
            if (position == selectPosition) {
                // Writes the styled text straight into the tab's title view, which is how rebuilt
                // titles reach the screen without rebinding the tab bar.
                updateServiceContentText(rewardTitleList[position], rewardValueList[position], findViewById<SlidingTabLayout>(R.id.tab_reward).getTitleView(position), true)
            } else {
                updateServiceContentText(rewardTitleList[position], rewardValueList[position], findViewById<SlidingTabLayout>(R.id.tab_reward).getTitleView(position), false)
            }
        }
    }

    override fun initView() {
        val title = getString(R.string.title_invite_friend)
        initTitleBar(title, true)

        // Missing extras give 0, so the screen opens on TAB_GIVEN with zero figures.
        defaultPageId = intent.getIntExtra(EXTRA_DEFAULT_PAGE_ID, 0)
        rewardValue = intent.getIntExtra(EXTRA_REWARD_VALUE, 0)
        rewardCount = intent.getIntExtra(EXTRA_REWARD_COUNT, 0)

        // Lists are filled in tab order before setViewPager, which takes its titles from
        // rewardTitleList.
        rewardValueList.add(rewardValue.toString())
        rewardValueList.add(rewardCount.toString())

        rewardTitleList.add(getString(R.string.tab_reward_give, rewardValue.toString()))
        rewardTitleList.add(getString(R.string.tab_reward_will, rewardCount.toString()))

        initViewPager()
        findViewById<SlidingTabLayout>(R.id.tab_reward)
            .setViewPager(findViewById<QMUIViewPager>(R.id.view_pager_reward),
                arrayOf(rewardTitleList[0], rewardTitleList[1]))
        findViewById<SlidingTabLayout>(R.id.tab_reward).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                updateTabTitleTypeface(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // Moves the pager to the starting page; the indicator width and styling below are applied
        // directly, in case no page-selected callback runs (for example when the page is 0).
        findViewById<SlidingTabLayout>(R.id.tab_reward).setCurrentTab(defaultPageId)

        val tabPointGiveIndicatorWidth = ResourceUtils.getDimensionPixelSize(R.dimen.reward_gived_indicator_width) / resources.displayMetrics.density
        val tabPointWillIndicatorWidth = ResourceUtils.getDimensionPixelSize(R.dimen.reward_will_indicator_width) / resources.displayMetrics.density

        // Mirrors the choice made in onPageSelected for the starting page.
        if (defaultPageId == TAB_GIVEN) {
            findViewById<SlidingTabLayout>(R.id.tab_reward).setIndicatorWidth(tabPointGiveIndicatorWidth)
        } else {
            findViewById<SlidingTabLayout>(R.id.tab_reward).setIndicatorWidth(tabPointWillIndicatorWidth)
        }

        updateTabTitleTypeface(findViewById<SlidingTabLayout>(R.id.tab_reward).currentTab)

        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        inviteInfoViewModel = ViewModelProviders.of(this).get(InviteInfoViewModel::class.java)
        inviteInfoViewModel?.getInviteInfo()?.observe(this, Observer<InviteInfo> { inviteInfo ->
            run {
                if (inviteInfo == null) {
                    return@Observer
                }
                // Rebuilds only when either total changed, so repeated equal results cause no
                // restyling.
                if (rewardValue != inviteInfo.totalAwardAmountCash || rewardCount != inviteInfo.totalAwardNum) {
                    rewardValue = inviteInfo.totalAwardAmountCash
                    rewardCount = inviteInfo.totalAwardNum

                    // Clearing and re-adding in tab order keeps index i matched to tab i in both
                    // lists.
                    rewardValueList.clear()
                    rewardValueList.add(rewardValue.toString())
                    rewardValueList.add(rewardCount.toString())

                    rewardTitleList.clear()
                    rewardTitleList.add(getString(R.string.tab_reward_give, rewardValue.toString()))
                    rewardTitleList.add(getString(R.string.tab_reward_will, rewardCount.toString()))
                    // The tab bar's own title array is not updated; this call repaints the title
                    // views with the new texts.
                    updateTabTitleTypeface(findViewById<SlidingTabLayout>(R.id.tab_reward).currentTab)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_reward
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground; the result reaches the observer registered in
        // initView.
        inviteInfoViewModel?.loadInviteInfo()
    }
}
