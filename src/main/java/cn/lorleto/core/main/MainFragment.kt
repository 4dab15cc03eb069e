package cn.lorleto.core.main

import androidx.viewpager.widget.ViewPager

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.find.FindStoreFragment
import cn.lorleto.core.main.home.AppHomeFragment
import cn.lorleto.core.main.message.MainTabEvent
import cn.lorleto.core.main.message.MessageFragment
import cn.lorleto.core.main.message.MessageUpdateEvent
import cn.lorleto.core.main.mine.MineFragment
import cn.lorleto.core.manager.UserManager2

import com.app.uicomponent.bottomnavigation.BottomNavigationBar
import com.app.uicomponent.util.DensityUtil
import com.ashokvarma.bottomnavigation.BottomNavigationBar.OnTabSelectedListener
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.ashokvarma.bottomnavigation.TextBadgeItem
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIViewPager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 主界面Fragment
 */
class MainFragment : BaseFragment() {

    /**
     * Replaced with a new item on every badge update.
     */
    private var textBadgeItem: TextBadgeItem? = null

    // 点击了我的但是未登录的情况处理
    private var isClickMineLogout = false

    private fun initBottomNavigation() {
        val navigationBar = requireView().findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar)

        navigationBar.setMode(1)
                .addItem(BottomNavigationItem(R.drawable.ic_wangyu_selected, R.string.title_home)
                        .setInactiveIconResource(R.drawable.ic_wangyu))
                .addItem(BottomNavigationItem(R.drawable.ic_point_selected, R.string.title_find_store)
                        .setInactiveIconResource(R.drawable.ic_point_normal))
                .addItem(BottomNavigationItem(R.drawable.ic_message_selected, R.string.title_message)
                        .setInactiveIconResource(R.drawable.ic_message_normal))
                .addItem(BottomNavigationItem(R.drawable.ic_mine_selected, R.string.title_mine)
                        .setInactiveIconResource(R.drawable.ic_mine_normal))
                .setFirstSelectedPosition(HOME_INDEX)
                .initialise()

        requireView().findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).setupWithViewPager(
                (requireView().findViewById(R.id.view_pager)
                        as ViewPager))

        requireView().findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).setTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(position: Int) {

            }

            override fun onTabSelected(position: Int) {
                QMUIStatusBarHelper.setStatusBarLightMode(activity)
                // MINE_INDEX has to match MineFragment's slot in initViewPager. The flag is
                // consumed once in onResume.
                if (position == MINE_INDEX && !UserManager2.getInstance().isLoggedIn()) {
                    isClickMineLogout = true
                    navigateToLogin()
                }
            }

            override fun onTabUnselected(position: Int) {

            }
        })
    }

    private fun initViewPager() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(AppHomeFragment.create())
        fragments.add(FindStoreFragment.create())
        fragments.add(MessageFragment.create())
        fragments.add(MineFragment.create())

        // With the limit set to the page count (4), all four fragments are kept once created.
        // Swiping is turned off.
        requireView().findViewById<QMUIViewPager>(R.id.view_pager).offscreenPageLimit = fragments.size
        requireView().findViewById<QMUIViewPager>(R.id.view_pager).setSwipeable(false)
        requireView().findViewById<QMUIViewPager>(R.id.view_pager)
                .adapter = FragmentListPagerAdapter(fragmentManager!!, fragments)
    }

    private fun navigateToLogin() {
        LoginActivity.startLoginSimple(context)
    }

    /**
     * 更新未读消息数
     */
    private fun updateMessageBadge(isPush: Boolean, count: Int) {
        // For a push the given count is ignored and the count is fetched again; a null result is
        // shown as 0.
        if (isPush) {
            val subscribe = UserApi.getMessageCount().subscribeWith(object : ApiSubscriber<Int>(false) {
                override fun onSuccess(t: Int?) {
                    if (t != null) {
                        updateNavigationBadge(t)
                    } else {
                        updateNavigationBadge(0)
                    }
                }
            })
            addSubscription(subscribe)
        } else {
            updateNavigationBadge(count)
        }
    }

    private fun updateNavigationBadge(unReadMsgCount: Int) {
        // Counts up to 99 show as digits, for example 99 gives "99"; anything larger, such as 120,
        // shows "···". Negative counts are shown as digits.
        textBadgeItem = if (unReadMsgCount <= 99) {
            TextBadgeItem().setText(unReadMsgCount.toString())
        } else {
            TextBadgeItem().setText("···")
        }
        textBadgeItem?.setBorderWidth(DensityUtil.dp2px(1f))
        // Only a positive count gets true; 0 and negative counts get false.
        if (unReadMsgCount > 0) {
            textBadgeItem?.show()
        } else {
            textBadgeItem?.hide()
        }
        // MESSAGE_INDEX = 2 matches MessageFragment being the third page added.
        requireView().findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar)
                .setBadgeItem(MESSAGE_INDEX, textBadgeItem)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun lazyLoad() {
        // The pager gets its adapter before initBottomNavigation binds the bar to it.
        initViewPager()
        initBottomNavigation()
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun refresh() {

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared only while the fragment is visible, so HOME_INDEX is applied once on
        // the first visible resume.
        if (isClickMineLogout && getIsVisible()) {
            isClickMineLogout = false
            requireView().findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(HOME_INDEX)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMsgCount(msgUpdateEvent: MessageUpdateEvent) {
        // Updates arriving while the fragment is not visible are dropped, so the badge keeps its
        // old value until a later event.
        if (getIsVisible()) {
            updateMessageBadge(msgUpdateEvent.isPush, msgUpdateEvent.count)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateTabSelect(tabSelectEvent: MainTabEvent) {
        // There is no visibility check here; requireView throws if the view does not exist.
        // tabIndex should be one of the *_INDEX values.
        requireView().findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar)
                .selectTab(tabSelectEvent.tabIndex)
    }

    companion object {
        /**
         * These indices must follow the order of the pages in initViewPager and the tabs in
         * initBottomNavigation.
         */
        const val HOME_INDEX = 0
        const val FIND_STORE_INDEX = 1
        const val MESSAGE_INDEX = 2
        const val MINE_INDEX = 3

        fun create(): BaseFragment {
            return MainFragment()
        }
    }
}
