/*
 * Builds the mall home screen from one server response and keeps the cart badge current. initData
 * wires the static views first and then observes MallViewModel: each category in the response is
 * routed by its type key into banner, tip image, advert, navigation grid, window and recommend
 * lists, and each list drives its own section. Visibility callbacks (dispatchVisible, onResume)
 * reload the data and the cart count, while AddCarEvent pushes new counts over EventBus. Every tap
 * on a section item ends in handleItemAction, which uses runIfLoggedIn or runWithAuth to send the
 * user to login or to card binding before navigating.
 */
package cn.lorleto.core.main.mall

import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.common.ActionCallback
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.ActionType
import cn.lorleto.core.data.MallCommonItem
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.point.PointTaskActivity
import cn.lorleto.core.setting.WalletActivity
import cn.lorleto.core.setting.authcard.NoAuthCardActivity
import cn.lorleto.core.trade.coupon.CouponListActivity
import com.app.uicomponent.flycotablayout.TitleSlidingTabLayout
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.flyco.tablayout.listener.OnTabSelectListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商城首页
 */
class MallFragment : BaseFragment() {
    private lateinit var mallInfoViewModel: MallViewModel
    private lateinit var windowListAdapter: WindowListAdapter
    private lateinit var navigationListAdapter: MallNavigationAdapter
    /**
     * Shared by updateBanner, getBannerImageUrls and the banner click listener; the listener
     * indexes this list by position, so it must stay in the same order as the URLs given to the
     * adapter.
     */
    var bannerList = mutableListOf<MallCommonItem>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_mall
    }

    override fun initData() {
        initToolbar("", false)
        setupBannerLayout()

        // The two adapter setups must run before the observer below is registered, because
        // updateNavigationList and updateWindowList use the lateinit adapters they create.
        setupNavigationList()

        setupWindowList()

        // The recommend section starts hidden and only becomes visible once updateGoodsRecommend
        // receives at least one recommend item.
        hideGoodsRecommend()

        view!!.findViewById<ImageView>(R.id.layout_goods_car).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "MALL_Click_SeeCart")
            val params = HashMap<String, String>()
            params["SourcePage"] = "home"
            AnalyticsReporter.reportEventWithParams(context, "MALL_cart_SW", params)
            // Opening the cart needs a logged-in user; otherwise the login screen is started and
            // the cart is not opened.
            runIfLoggedIn(object : ActionCallback {
                override fun perform() {
                    MallCarListActivity.start(context)
                }
            })
        }

        mallInfoViewModel = ViewModelProviders.of(this).get(MallViewModel::class.java)
        mallInfoViewModel.mallInfoLiveData.observe(this, Observer { mallInfo ->
            val data = mallInfo.categoryData

            // With no categories, every section except the recommend pager is hidden; the
            // recommend views keep whatever visibility they had before.
            if (data.isNullOrEmpty()) {
                view!!.findViewById<Banner<*, *>>(R.id.mall_banner_new).setVisibility(View.GONE)
                view!!.findViewById<ImageView>(R.id.iv_advert).setVisibility(View.GONE)
                view!!.findViewById<ImageView>(R.id.iv_tip_info).setVisibility(View.GONE)
                view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).setVisibility(View.GONE)
                view!!.findViewById<RecyclerView>(R.id.rv_window_list).setVisibility(View.GONE)
                view!!.findViewById<LinearLayout>(R.id.layout_window_list).setVisibility(View.GONE)

            } else {
                val bannerCommonList = mutableListOf<MallCommonItem>()
                val topInfoCommonList = mutableListOf<MallCommonItem>()
                val advertCommonList = mutableListOf<MallCommonItem>()
                val navigationCommonList = mutableListOf<MallCommonItem>()
                val windowCommonList = mutableListOf<MallCommonItem>()
                val recommendCommonList = mutableListOf<MallCommonItem>()

                // Items of categories sharing one type are concatenated in response order;
                // categories whose type matches none of the six keys are dropped.
                for (itemData in data) {
                    when (itemData.type) {
                        TYPE_NAV_BANNER -> {
                            bannerCommonList.addAll(itemData.items)
                        }
                        TYPE_NAV_CUBE_WINDOW -> {
                            windowCommonList.addAll(itemData.items)
                        }
                        TYPE_NAV_GRAPHIC -> {
                            navigationCommonList.addAll(itemData.items)
                        }
                        TYPE_NAV_IMAGE_AD -> {
                            advertCommonList.addAll(itemData.items)
                        }
                        TYPE_NAV_IMAGE_TIP -> {
                            topInfoCommonList.addAll(itemData.items)
                        }
                        TYPE_NAV_RECOMMEND -> {
                            recommendCommonList.addAll(itemData.items)
                        }
                    }
                }

                // Each section is refreshed even when its list is empty, so a section missing from
                // a new response is hidden rather than left with old content.
                updateBanner(bannerCommonList)
                updateAdvert(topInfoCommonList)
                setupAdvert(advertCommonList)
                updateNavigationList(navigationCommonList)
                updateWindowList(windowCommonList)
                // The recommend section gets both the tab definitions and the product list
                // returned with the response.
                updateGoodsRecommend(recommendCommonList, mallInfo.productResults)
            }
        })

        // Badge rule, shared with onAddCar: null or 0 hides it, 1 to 99 shows the number, anything
        // larger shows "99+"; for example 42 shows "42" and 120 shows "99+".
        mallInfoViewModel.mallCarCountLiveData.observe(this, Observer { carBadge ->
            if (carBadge != null) {
                if (carBadge == 0) {
                    view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.GONE
                } else {
                    view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.VISIBLE
                    if (carBadge <= 99) {
                        view!!.findViewById<TextView>(R.id.txv_car_badge).text = carBadge.toString()
                    } else {
                        view!!.findViewById<TextView>(R.id.txv_car_badge).text = "99+"
                    }
                }

            } else {
                view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.GONE
            }
        })
    }

    /**
     * Maps bannerList to image URLs in the same order, so adapter position n shows and clicks the
     * same item n.
     */
    private fun getBannerImageUrls(): MutableList<String> {
        val urls = mutableListOf<String>()
        urls.clear()
        for (item in bannerList) {
            urls.add(item.itemImageUrl)
        }

        return urls
    }

    /**
     * Runs each time the fragment becomes visible: reports the view, reloads mall data and, only
     * for a logged-in user, asks for the cart count; a logged-out user simply gets no badge. It
     * reads mallInfoViewModel, so it must not run before initData.
     */
    override fun dispatchVisible() {
        LogUtil2.e("debug", "onFragmentVisible() Mall Fragment")
        AnalyticsReporter.reportEventWithUser(context, "MALL_SW")
        //获取商城首页数据
        mallInfoViewModel.loadMallInfo(false, context)
        //初始化商城购物车
        if (UserManager2.lazyInstance.isLoggedIn()) {
            mallInfoViewModel.loadMallCarCount()
        } else {
            view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // The getIsVisible check keeps a resumed but hidden fragment from requesting the cart
        // count; when visible, returning from another screen such as login or the cart refreshes
        // the badge.
        if (getIsVisible()) {
            LogUtil2.e("debug", "onResume() Mall fragment is Visible")
            if (UserManager2.lazyInstance.isLoggedIn()) {
                mallInfoViewModel.loadMallCarCount()
            } else {
                view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing; data is reloaded through dispatchVisible instead.
     */
    override fun refresh() {

    }

    /**
     * Must return true for onAddCar to receive AddCarEvent.
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread, so the badge view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCar(addCarEvent: AddCarEvent) {
        val carBadge = addCarEvent.count
        if (carBadge == 0) {
            view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.txv_car_badge).visibility = View.VISIBLE
            if (carBadge <= 99) {
                view!!.findViewById<TextView>(R.id.txv_car_badge).text = carBadge.toString()
            } else {
                view!!.findViewById<TextView>(R.id.txv_car_badge).text = "99+"
            }
        }
    }

    private fun createGoodsHeaderView(): View {
        // Inflated with a null parent, so the root's layout parameters are not applied until the
        // view is attached somewhere.
        val header = layoutInflater.inflate(R.layout.layout_mall_goods_header, null)

        return header
    }


    /**
     * Builds one RecommendGoodsFragment page per recommend item and ties the pager to the tab
     * strip; the item name becomes the tab key, the item title the displayed text, and extraParam
     * the category id.
     */
    private fun setupGoodsViewPager(
        goodsRecommendList: List<MallCommonItem>,
        goodsList: List<MallGoods>?
    ) {
        val fragmentList = mutableListOf<Fragment>()
        val recommendTypes = mutableListOf<String>()
        val recommendTitles = mutableListOf<String>()
        val recommendGoodsList = mutableListOf<MallGoods>()

        if (!goodsList.isNullOrEmpty()) {
            recommendGoodsList.addAll(goodsList)
        }
        val goodsCount = goodsRecommendList.size
        for (item in goodsRecommendList) {
            recommendTypes.add(item.itemName)
            recommendTitles.add(item.itemTitle)
            // An empty extraParam falls back to category 1; a non-empty one must be a decimal
            // integer, since toInt throws NumberFormatException otherwise.
            val cid = if (item.extraParam.isNullOrEmpty()) {
                1
            } else {
                item.extraParam.toInt()
            }
            LogUtil2.e("debug", "category id = " + cid)
            fragmentList.add(RecommendGoodsFragment.newInstance(item.itemName, cid))
        }

        // Setting the limit to the page count keeps every recommend page alive while swiping, so
        // no page reloads its goods on return; with 3 tabs the limit is 3.
        view!!.findViewById<ViewPager>(R.id.view_pager_recommend_goods).offscreenPageLimit = goodsCount
        view!!.findViewById<ViewPager>(R.id.view_pager_recommend_goods).adapter = FragmentListPagerAdapter(childFragmentManager, fragmentList)
        view!!.findViewById<ViewPager>(R.id.view_pager_recommend_goods).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping the pager restyles the tabs through the same path as tapping a tab, keeping
            // both in step.
            override fun onPageSelected(position: Int) {
                updateGoodsTabs(position, recommendTitles)
            }

        })

        // Starts on the first tab; this also styles the tab titles for position 0.
        setupGoodsRecommendTabs(0, recommendTypes, recommendTitles)
    }

    /**
     * 标题按 ";" 分隔时取第二段作为Tab标题
     */
    private fun updateGoodsTabs(position: Int, goodsRecommendTitles: List<String>) {
        // Every tab is rewritten on each call so that only the tab at position is styled as
        // selected.
        val tabCount = goodsRecommendTitles.size

        if (tabCount > 0) {
            for (i in 0 until tabCount) {
                var tabTitle = ""
                val subTitles = goodsRecommendTitles[i].split(";")
                // "Deals" gives "Deals", "Deals;Today" gives "Today", and any other segment count,
                // such as "a;b;c", leaves the title empty.
                when (subTitles.size) {
                    1 -> tabTitle = subTitles[0]
                    2 -> tabTitle = subTitles[1]
                }

                view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend)
                    .updateTabTitle(i, tabTitle, position == i)
            }
        }
    }

    /**
     * @param goodsRecommendList 商城商品推荐类型
     * @param goodsRecommendTitles 商城商品推荐类型对应的商品列表Title
     */
    private fun setupGoodsRecommendTabs(
        position: Int, goodsRecommendList: List<String>,
        goodsRecommendTitles: List<String>
    ) {
        // Tab keys come from the item names while the visible titles are set afterwards by
        // updateGoodsTabs, so both lists must have the same length and order.
        view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend)
            .setViewPager(view!!.findViewById<ViewPager>(R.id.view_pager_recommend_goods), goodsRecommendList.toTypedArray())

        view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    updateGoodsTabs(position, goodsRecommendTitles)
                }

                override fun onTabReselect(position: Int) {

                }
            })

        // Selecting the tab here may not call the select listener, so updateGoodsTabs is called
        // explicitly to style the start position.
        view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend).setCurrentTab(position)
        updateGoodsTabs(position, goodsRecommendTitles)
    }

    /**
     * Treats source as title, one separator character, then a subtitle: the title is 16sp bold,
     * the subtitle 12sp normal, with colors depending on selected. The separator itself is left
     * unstyled.
     */
    private fun setStyledTitle(source: String, title: String?, rootView: TextView, selected: Boolean) {
        val span = SpannableString(source)
        val totalCount = source.length
        var titleStartIndex = 0
        var titleEndIndex = 0
        var descStartIndex = 0
        var descEndIndex = 0

        // A null title counts as length 0, so the subtitle then starts at index 1.
        val titleCount = title?.length ?: 0

        //标题
        titleStartIndex = 0
        titleEndIndex = titleCount

        //副标题
        if (titleCount + 1 < totalCount) {
            descStartIndex = titleCount + 1
            descEndIndex = totalCount
        }


        // Without a subtitle, for example when source equals title, the plain text is shown with
        // no spans at all, not even the title styling.
        if (descStartIndex < descEndIndex) {

            // Selected: title in blueText and subtitle in white; unselected: title in colorText
            // and subtitle in colorGray. Sizes and weights are the same in both states.
            if (selected) {
                //标题
                span.setSpan(
                    ForegroundColorSpan(ResourceHelper2.getColor(R.color.blueText)),
                    titleStartIndex,
                    titleEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    AbsoluteSizeSpan(16, true),
                    titleStartIndex,
                    titleEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    StyleSpan(Typeface.BOLD),
                    titleStartIndex,
                    titleEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                span.setSpan(
                    AbsoluteSizeSpan(12, true),
                    descStartIndex,
                    descEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    ForegroundColorSpan(ResourceHelper2.getColor(R.color.white)),
                    descStartIndex,
                    descEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    StyleSpan(Typeface.NORMAL),
                    descStartIndex,
                    descEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            } else {
                //标题
                span.setSpan(
                    ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorText)),
                    titleStartIndex,
                    titleEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    AbsoluteSizeSpan(16, true),
                    titleStartIndex,
                    titleEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    StyleSpan(Typeface.BOLD),
                    titleStartIndex,
                    titleEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                span.setSpan(
                    AbsoluteSizeSpan(12, true),
                    descStartIndex,
                    descEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorGray)),
                    descStartIndex,
                    descEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    StyleSpan(Typeface.NORMAL),
                    descStartIndex,
                    descEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            rootView.text = span

        } else {
            rootView.text = source
        }
    }

    /**
     * Passed to runIfLoggedIn from handleItemAction; opens the item's action as a web URL once
     * login is confirmed. context is read at perform time, so it is null if the fragment has
     * detached by then.
     */
    private class DuibaLoginCallback(val item: MallCommonItem, val fragment: MallFragment) : ActionCallback {
        override fun perform() {
            AppLinkRouter.openWebUrl(fragment.context, item.action)
        }
    }

    /**
     * Same navigation as DuibaLoginCallback, but handed to runWithAuth, so it needs both login and
     * a bound card.
     */
    private class DuibaAuthCallback(val item: MallCommonItem, val fragment: MallFragment) : ActionCallback {
        override fun perform() {
            AppLinkRouter.openWebUrl(fragment.context, item.action)
        }
    }

    /**
     * Builds and shows a two-button dialog through the fragment manager; isBackKeyDismiss is
     * passed to both setBackKeyDismiss and setCancelable, so false keeps the back key from closing
     * the dialog.
     */
    private fun showDialog(
        title: String,
        content: String,
        negativeText: String,
        negativeClick: View.OnClickListener? = null,
        positiveText: String,
        positiveClick: View.OnClickListener? = null,
        isBackKeyDismiss: Boolean = true
    ) {
        val dialog = CommonDialogBuilder2()
        dialog.setTitle(title).setContent(content).setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick).showFragment(fragmentManager!!)
        dialog.setBackKeyDismiss(isBackKeyDismiss)
        dialog.setCancelable(isBackKeyDismiss)
    }

    /**
     * Shown when a logged-in user without a bound card tries a guarded action; it cannot be
     * dismissed with back, only by a button, and the positive button opens NoAuthCardActivity.
     */
    private fun showBindCardDialog() {
        showDialog(
            "绑定示例账户",
            getString(R.string.dialog_content_unbind_card),
            getString(R.string.cancel),
            null,
            getString(R.string.dialog_bind_card_btn),
            View.OnClickListener {
                NoAuthCardActivity.start(context)
            },
            false
        )
    }

    /**
     * 需要登录并已绑卡才执行
     */
    private fun runWithAuth(callBack: ActionCallback?) {
        // Three outcomes: logged out goes to login, logged in without a card shows the bind
        // dialog, and only logged in with a card runs the callback. A null callback makes the
        // allowed case a no-op.
        if (UserManager2.lazyInstance.isLoggedIn()) {
            if (UserManager2.lazyInstance.isBindCard) {
                callBack?.perform()
            } else {
                showBindCardDialog()
            }
        } else {
            startLogin()
        }
    }

    /**
     * 需要登录才执行
     */
    private fun runIfLoggedIn(callBack: ActionCallback?) {
        // Checks only login, not card binding; a null callback makes the logged-in case a no-op.
        if (UserManager2.lazyInstance.isLoggedIn()) {
            callBack?.perform()
        } else {
            startLogin()
        }
    }

    private fun startLogin() {
        LoginActivity.startLogin(context)
    }

    private fun updateBanner(banners: List<MallCommonItem>?) {
        // Cleared before the empty check, so an empty or null list leaves no stale items for the
        // click listener.
        bannerList.clear()
        if (!banners.isNullOrEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.layout_banner).visibility = View.VISIBLE
            bannerList.addAll(banners)
            val bannerAdapter = BannerImageAdapter(getBannerImageUrls())
            bannerAdapter.setOnBannerListener { _, position ->
                if (bannerList.isNullOrEmpty()) {
                    return@setOnBannerListener
                }

                val item = bannerList[position]
                AnalyticsReporter.reportEventWithUser(context, "MALL_BannerClick")
                handleItemAction(item)
            }

            // A new adapter and indicator are set on every update rather than reusing the previous
            // ones.
            view!!.findViewById<Banner<String, BannerImageAdapter>>(R.id.mall_banner_new).setAdapter(bannerAdapter)
            view!!.findViewById<Banner<*, *>>(R.id.mall_banner_new).setIndicator(CircleIndicator(context))
            view!!.findViewById<Banner<*, *>>(R.id.mall_banner_new).setIndicatorGravity(IndicatorConfig.Direction.CENTER)

        } else {
            view!!.findViewById<LinearLayout>(R.id.layout_banner).visibility = View.GONE
        }

    }

    private fun updateAdvert(items: List<MallCommonItem>?) {
        if (items.isNullOrEmpty()) {
            view!!.findViewById<ImageView>(R.id.iv_tip_info).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.iv_tip_info).visibility = View.VISIBLE
            // Only the first tip item is shown; any further items are ignored.
            ImageLoader.load(this, view!!.findViewById(R.id.iv_tip_info), items[0].imageUrl)
        }
    }

    private fun setupAdvert(advertises: List<MallCommonItem>?) {
        if (advertises.isNullOrEmpty()) {
            view!!.findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
            // Only the first advert is shown, with 4dp rounded corners, and the click handler
            // below acts on that same first item.
            ImageLoader.loadRoundedImage(view!!.findViewById<ImageView>(R.id.iv_advert), advertises[0].imageUrl, DensityUtil.dp2px(4F), false)
            view!!.findViewById<ImageView>(R.id.iv_advert).setOnClickListener {
                val item = advertises[0]
                AnalyticsReporter.reportEventWithUser(context, "MALL_ImageAD")
                handleItemAction(item)
            }
        }
    }

    private fun updateNavigationList(navigationList: List<MallCommonItem>?) {
        if (navigationList.isNullOrEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).visibility = View.GONE
        } else {
            view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).visibility = View.VISIBLE
            // The adapter gets the new list before the layout manager is replaced, so the grid
            // lays out the fresh items.
            navigationListAdapter.setNewData(navigationList)
            val size = navigationList.size
            // 4个或8个时每行4个，否则每行5个
            val spanCount = if (size != 4 && size != 8) 5 else 4
            view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).layoutManager =
                object : GridLayoutManager(context, spanCount) {
                    // Vertical scrolling is turned off so the grid does not scroll by itself and
                    // lays out all of its rows.
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        }
    }

    private fun updateGoodsRecommend(
        items: List<MallCommonItem>?,
        productResults: List<MallGoods>?
    ) {
        // A null or empty list changes nothing here, leaving the section as it was.
        if (!items.isNullOrEmpty()) {
            val tabCount = items.size
            // A single recommend type shows a plain title instead of the tab strip; two or more
            // show the tabs.
            if (tabCount == 1) {
                view!!.findViewById<TextView>(R.id.tv_goods_recommend_title).visibility = View.VISIBLE
                view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend).visibility = View.GONE
            } else {
                view!!.findViewById<TextView>(R.id.tv_goods_recommend_title).visibility = View.GONE
                view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend).visibility = View.VISIBLE
            }
            view!!.findViewById<ViewPager>(R.id.view_pager_recommend_goods).visibility = View.VISIBLE
            setupGoodsViewPager(items, productResults)
        }
    }


    /**
     * 正好3个时使用固定的三图布局，否则使用列表
     */
    private fun updateWindowList(items: List<MallCommonItem>?) {

        if (items.isNullOrEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.rv_window_list).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.layout_window_list).visibility = View.GONE
        } else {
            // Exactly three windows use the fixed three-image layout with one click handler per
            // image; any other non-zero count goes to the scrolling-disabled list adapter.
            if (items.size == 3) {
                view!!.findViewById<RecyclerView>(R.id.rv_window_list).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.layout_window_list).visibility = View.VISIBLE
                ImageLoader.loadRoundedImage(view!!.findViewById<ImageView>(R.id.iv_window_one), items[0].imageUrl, DensityUtil.dp2px(4F), false)
                view!!.findViewById<ImageView>(R.id.iv_window_one).setOnClickListener {
                    AnalyticsReporter.reportEventWithUser(context, "MALL_DisplayWindow_Click")
                    handleItemAction(items[0])
                }
                ImageLoader.loadRoundedImage(view!!.findViewById<ImageView>(R.id.iv_window_two), items[1].imageUrl, DensityUtil.dp2px(4F), false)
                view!!.findViewById<ImageView>(R.id.iv_window_two).setOnClickListener {
                    AnalyticsReporter.reportEventWithUser(context, "MALL_DisplayWindow_Click")
                    handleItemAction(items[1])
                }

                ImageLoader.loadRoundedImage(view!!.findViewById<ImageView>(R.id.iv_window_three), items[2].imageUrl, DensityUtil.dp2px(4F), false)
                view!!.findViewById<ImageView>(R.id.iv_window_three).setOnClickListener {
                    AnalyticsReporter.reportEventWithUser(context, "MALL_DisplayWindow_Click")
                    handleItemAction(items[2])
                }
            } else {
                view!!.findViewById<RecyclerView>(R.id.rv_window_list).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.layout_window_list).visibility = View.GONE
                windowListAdapter.setNewData(items)
            }
        }
    }

    private fun handleItemAction(item: MallCommonItem) {
        // Dispatches on the mapped action type; a type outside the four handled branches does
        // nothing.
        val actionType = ActionType.stateOf(item.actionType)
        when (actionType) {
            ActionType.CategoryItem -> {
                // Category and goods-detail actions need a non-empty extraParam holding an integer
                // id, which toInt parses; an empty one makes the tap a no-op.
                if (!item.extraParam.isNullOrEmpty()) {
                    AnalyticsReporter.reportEventWithUser(context, "MALL_OneType")
                    CategoryGoodsActivity.start(
                        context, "", item.extraParam.toInt())
                }
            }
            ActionType.Activity -> {
                val action = item.action
                // Each known action string has its own gate: coupons, the VIP card and the wallet
                // balance need login and a bound card, the credit page needs login only, and the
                // all-category page needs neither. Unknown strings do nothing.
                when (action) {
                    "demoapp://my/coupon" -> {
                        runWithAuth(object : ActionCallback {
                            override fun perform() {
                                CouponListActivity.start(context)
                            }
                        })
                    }
                    "demoapp://creditCity" -> {
                        runIfLoggedIn(object : ActionCallback {
                            override fun perform() {
                                PointTaskActivity.start(context)
                            }
                        })
                    }
                    "demoapp://vipCity" -> {
                        runWithAuth(object : ActionCallback {
                            override fun perform() {
                                AppLinkRouter.openYuLeCard(context,
                                    UserManager2.lazyInstance.isStarNewMemberCard,
                                    false, false, false, "", "")
                            }
                        })
                    }
                    "demoapp://my/wallet/balance" -> {
                        runWithAuth(object : ActionCallback {
                            override fun perform() {
                                WalletActivity.start(context, WalletActivity.balanceType)
                            }
                        })
                    }
                    "demoapp://mall/allCategory" -> {
                        AnalyticsReporter.reportEventWithUser(context, "MALL_AllType")
                        AllCategoryGoodsActivity.start(context)
                    }
                }
            }
            ActionType.WebView -> {
                val action = item.action
                if (!action.isNullOrEmpty()) {
                    // URLs under this prefix go through runWithAuth and need a bound card; every
                    // other non-empty URL only needs login. Both callbacks open the same URL.
                    if (item.action.startsWith("https://wechat.demoapp.example/vipWechat/duiba/")) {
                        runWithAuth(DuibaAuthCallback(item, this))
                    } else {
                        runIfLoggedIn(DuibaLoginCallback(item, this))
                    }
                }
            }
            ActionType.GoodDetail -> {
                if (!item.extraParam.isNullOrEmpty()) {
                    // Only the id from extraParam is real here; every other MallGoods field is
                    // filled with a placeholder before the detail screen opens.
                    MallGoodsDetailActivity.start(context,
                        MallGoods(item.extraParam.toInt(), 0, "", "", "", 0.0, 0.0, 0, 0, 1, 1))
                }
            }
        }


    }

    /**
     * 初始化
     */
    private fun setupNavigationList() {
        // Created with no data; updateNavigationList supplies the items later. The list stays
        // hidden until then.
        navigationListAdapter = MallNavigationAdapter(null)
        navigationListAdapter.setOnItemClickListener { p, _, pos ->
            val item = p.data[pos] as MallCommonItem
            AnalyticsReporter.reportEventWithUser(context, "MALL_Navigation_Click")
            handleItemAction(item)
        }
        view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).adapter = navigationListAdapter

        val innerSpace = ResourceHelper2.getDimensionPixelSize(R.dimen.goods_inner_space_5)
        val topSpace = ResourceHelper2.getDimensionPixelSize(R.dimen.space_navigation_top)
        // Only adds the spacing decoration when none is present, so calling this again on the same
        // view does not stack offsets.
        if (view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).itemDecorationCount == 0) {
            view!!.findViewById<RecyclerView>(R.id.rv_navigation_list).addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        // Each item gets innerSpace on both sides, so two neighbors end up 2 ×
                        // innerSpace apart, plus topSpace above every row.
                        outRect.top = topSpace
                        outRect.left = innerSpace
                        outRect.right = innerSpace
                    }
                })
        }
    }


    private fun setupWindowList() {
        // The three-image layout starts hidden; updateWindowList decides which of the two window
        // layouts to show.
        view!!.findViewById<LinearLayout>(R.id.layout_window_list).visibility = View.GONE
        windowListAdapter = WindowListAdapter(null)
        windowListAdapter.setOnItemClickListener { p, _, pos ->
            val item = p.data[pos] as MallCommonItem
            AnalyticsReporter.reportEventWithUser(context, "MALL_DisplayWindow_Click")
            handleItemAction(item)
        }

        // Vertical scrolling is turned off so the window list lays out all of its rows instead of
        // scrolling on its own.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        view!!.findViewById<RecyclerView>(R.id.rv_window_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rv_window_list).adapter = windowListAdapter

        val innerSpace = ResourceHelper2.getDimensionPixelSize(R.dimen.goods_inner_space_5)
        val topSpace = ResourceHelper2.getDimensionPixelSize(R.dimen.goods_inner_space_10)
        // Same guard as in the navigation list, preventing duplicate decorations on repeated
        // setup.
        if (view!!.findViewById<RecyclerView>(R.id.rv_window_list).itemDecorationCount == 0) {
            view!!.findViewById<RecyclerView>(R.id.rv_window_list).addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.top = topSpace
                        outRect.left = innerSpace
                        outRect.right = innerSpace
                    }
                })
        }
    }

    private fun setupBannerLayout() {
        val metrics = DisplayMetrics()
        // Fills metrics with the display size from the host activity; the banner and background
        // sizes below are derived from widthPixels.
        activity?.run {
            windowManager?.defaultDisplay?.getMetrics(metrics)
        }


        // Leaves a 10dp margin on each side, matching the left and right margins set below.
        val bannerWidth = metrics.widthPixels - DensityUtil.dp2px(20F)

        // Keeps a 355:170 aspect ratio; for example, if widthPixels is 1080 and dp2px(20F) returns
        // 60, the width is 1020 and the height is 1020 * 170 / 355 = 488 after integer division.
        val bannerHeight = bannerWidth * 170 / 355
        val params = LinearLayout.LayoutParams(bannerWidth, bannerHeight)

        params.topMargin = DensityUtil.dp2px(35F)
        params.leftMargin = DensityUtil.dp2px(10F)
        params.rightMargin = DensityUtil.dp2px(10F)
        view!!.findViewById<Banner<*, *>>(R.id.mall_banner_new).layoutParams = params


        // The top background spans the full width at a 375:190 ratio; a width of 1080 gives 1080 *
        // 190 / 375 = 547.
        val layoutHeight = metrics.widthPixels * 190 / 375
        view!!.findViewById<ImageView>(R.id.layout_top_bg)
            .layoutParams = ConstraintLayout.LayoutParams(metrics.widthPixels,
            layoutHeight)
    }

    private fun hideGoodsRecommend() {
        // Hides the title, the tab strip and the pager together; updateGoodsRecommend shows the
        // pager and one of the two headers again.
        view!!.findViewById<TextView>(R.id.tv_goods_recommend_title).visibility = View.GONE
        view!!.findViewById<TitleSlidingTabLayout>(R.id.tab_goods_recommend).visibility = View.GONE
        view!!.findViewById<ViewPager>(R.id.view_pager_recommend_goods).visibility = View.GONE
    }
    companion object {
        fun createInstance(): MallFragment = MallFragment()
        /**
         * Category type key for the banner list; the six keys here are matched against each
         * category's type in the mallInfo observer.
         */
        const val TYPE_NAV_BANNER = "NAV_BANNER"
        /**
         * 搜索框下面的信息提示
         */
        const val TYPE_NAV_IMAGE_TIP = "NAV_IMAGE_TIP"
        /**
         * 导航Items
         */
        const val TYPE_NAV_GRAPHIC = "NAV_GRAPHIC"

        /**
         * Category type key for the single advert image shown by setupAdvert.
         */
        const val TYPE_NAV_IMAGE_AD = "NAV_IMAGE_AD"

        /**
         * 商品推广
         */
        const val TYPE_NAV_CUBE_WINDOW = "NAV_CUBE_WINDOW"
        /**
         * 商品推荐
         */
        const val TYPE_NAV_RECOMMEND = "NAV_RECOMMEND"
    }

}
