/*
 * Fills the user centre with the member's name, masked mobile, avatar, balance, points and
 * adverts, and wires each entry button to its page. Data loads only when the fragment is both
 * visible and resumed. load first shows the values UserManager2 already holds, then asks
 * UserCenterViewModel for fresh ones. Their live data redraw the same views through showUser,
 * showAccount and showBanners.
 */
package cn.lorleto.core.main.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.BannerShow
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.main.home.BannerItemProvider
import cn.lorleto.core.main.home.VerticalHeightLayout
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.point.PointCenterActivity
import cn.lorleto.core.setting.SettingActivity
import cn.lorleto.core.setting.WalletActivity
import cn.lorleto.core.trade.coupon.CouponListActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter

/**
 * The mine tab (tab 3 of MainFragment); MainFragment sends a logged-out user to login instead.
 * The user centre: the member, their balance and points, the adverts for them, and the entries to
 * their orders, wallet, coupons, member cards and settings.
 */
class MineFragment : BaseFragment() {

    private lateinit var viewModel: UserCenterViewModel

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initData() {
        val view = requireView()
        view.findViewById<View>(R.id.btn_setting).setOnClickListener { SettingActivity.start(context) }
        view.findViewById<View>(R.id.tv_mine_orders).setOnClickListener {
            TradeOrderListActivity.startWithPage(context, TradeOrderListActivity.mallPageId)
        }
        view.findViewById<View>(R.id.tv_mine_wallet).setOnClickListener { WalletActivity.launch(context, WalletActivity.ACCOUNT_PAGE_ID) }
        view.findViewById<View>(R.id.tv_mine_coupons).setOnClickListener { CouponListActivity.start(context) }
        view.findViewById<View>(R.id.tv_mine_points).setOnClickListener { PointCenterActivity.start(context) }
        view.findViewById<View>(R.id.tv_mine_member_card).setOnClickListener {
            // The member card page gets isStarNewMemberCard from UserManager2, three false flags
            // and two empty strings.
            AppLinkRouter.startMemberCardPage(context, UserManager2.lazyInstance.isStarNewMemberCard, false, false, false, "", "")
        }
        viewModel = ViewModelProvider(this).get(UserCenterViewModel::class.java)
        viewModel.userInfoLiveData.observe(viewLifecycleOwner, Observer { showUser(it) })
        viewModel.userCenterCombineLiveData.observe(viewLifecycleOwner, Observer { showAccount(it) })
        // Null entries are dropped, while a null list stays null and hides the banner.
        viewModel.bannerUpdateListLiveData.observe(viewLifecycleOwner, Observer { showBanners(it?.filterNotNull()) })
    }

    override fun dispatchVisible() {
        super.dispatchVisible()
        // Visibility may come before or after onResume. Each path checks the other condition, so
        // load runs when the later of the two arrives.
        if (isResumed) load()
    }

    override fun onResume() {
        super.onResume()
        if (getIsVisible()) load()
    }

    /** What this device holds at once, then the server's. */
    private fun load() {
        // When logged out nothing is loaded, and the views keep whatever they showed before.
        if (!UserManager2.getInstance().isLoggedIn()) return
        showUser(UserManager2.lazyInstance.userInfo)
        showAccount(UserManager2.lazyInstance.userCenterCombine)
        viewModel.loadUserInfo()
        viewModel.loadUserCenterCombine()
        viewModel.loadBanners()
    }

    private fun showUser(user: UserInfo?) {
        val view = requireView()
        // A null user or nickname falls back to DEFAULT_TEXT; the mobile goes through maskMobile
        // even when it is null.
        view.findViewById<TextView>(R.id.tv_mine_name).text = user?.nickname ?: UserManager2.DEFAULT_TEXT
        view.findViewById<TextView>(R.id.tv_mine_mobile).text = AppLinkRouter.maskMobile(user?.mobile)
        ImageLoader.loadImage(this, view.findViewById<ImageView>(R.id.iv_mine_avatar), user?.avatar)
    }

    private fun showAccount(account: UserCenterCombine?) {
        val view = requireView()
        // A null account shows a 0.00 balance and 0 points.
        view.findViewById<VerticalHeightLayout>(R.id.layout_mine_balance).setContent(account?.decimalFormatAmountCash ?: "0.00")
        view.findViewById<VerticalHeightLayout>(R.id.layout_mine_point).setContent((account?.point ?: 0).toString())
    }

    private fun showBanners(banners: List<BannerShow>?) {
        val banner = requireView().findViewById<Banner<BannerShow, BannerImageAdapter<BannerShow>>>(R.id.mine_banner)
        // Hidden for a null or empty list; the early return then leaves the adverts as they were
        // last set.
        banner.visibility = if (banners.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (banners.isNullOrEmpty()) return
        // Only clickAction 1 opens the advert's redirectUrl; other actions do nothing on click.
        BannerItemProvider.showAdverts(banner, banners) { _, it ->
            if (it.clickAction == 1) AppLinkRouter.openWebUrl(context, it.redirectUrl)
        }
    }

    companion object {
        fun create(): BaseFragment = MineFragment()
    }
}
