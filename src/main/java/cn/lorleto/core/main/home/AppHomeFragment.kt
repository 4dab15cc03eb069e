/*
 * Builds the home tab from many independent server calls started by loadPage, which runs whenever
 * the page is both visible and resumed. Each call fills its own part of the page: icons, notices,
 * banners and goods in one list, and three fragment cards that are added, updated or removed.
 * Dialog requests go through dialogCall, which counts the answers still outstanding. Dialogs
 * queued meanwhile wait in dialogBatch and are handed to DialogManager together once the count
 * reaches zero. A key set stops the same agreement version, advert or bonus dialog from queuing
 * twice while the fragment lives. Scanned codes either go to the card flow or are resolved with
 * the server.
 */
package cn.lorleto.core.main.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsReporter
import camera.ScanCaptureActivity
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.base.dialog.BaseDialogFragment
import cn.lorleto.core.base.dialog.DialogManager
import cn.lorleto.core.trade.coupon.CouponListActivity
import cn.lorleto.core.base.dialog.PriorityDialog
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.AdPopupInfo
import cn.lorleto.core.data.Agreement
import cn.lorleto.core.data.AgreementType
import cn.lorleto.core.data.BannerShow
import cn.lorleto.core.data.HomeInfo
import cn.lorleto.core.data.HomeItemInfo
import cn.lorleto.core.data.HomeNotification
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.QROnlineStatus
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.data.event.LogoutEvent
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.main.mine.UserCenterViewModel
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.setting.authcard.AuthCardActivity
import cn.lorleto.core.store.search.SearchActivity
import cn.lorleto.core.trade.code.OnlineInfoActivity
import cn.lorleto.core.trade.code.QrCodeInvalidActivity
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.xj.marqueeview.MarqueeView
import io.reactivex.Flowable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home tab (tab 0 of MainFragment): the icons, the notices, the member's cards (session, meal
 * order, reservation), the banners and goods, the scan; and the dialogs the server has for the member,
 * one at a time by priority.
 */
class AppHomeFragment : BaseFragment(), OnBannerItemListener, OnBannerClickListener, GoodsCallback {

    /**
     * This fragment is passed as the banner item, banner and goods listener.
     */
    private val homeAdapter = HomeAdapter(null, this, this, this)
    private var banners: List<BannerShow>? = null
    private var goods: List<MallGoods>? = null
    // The dialogs queued while this page lives: each agreement version and each advert once.
    private val queuedDialogs = HashSet<String>()
    // The dialogs of one load, registered together once all their requests have answered, so that they
    // show one at a time by priority and none is pushed aside.
    private val dialogBatch = ArrayList<PriorityDialog>()
    /**
     * The dialog requests still waiting for an answer. A logged-in load adds 4 (agreements,
     * bind-card advert, bonus, home advert), and a guest load adds 1.
     */
    private var dialogRequests = 0
    private lateinit var userCenterViewModel: UserCenterViewModel
    /**
     * Registered as a field, so it is in place before the fragment starts, as the Activity Result
     * API requires. A scan with no contents, such as a cancelled one, is ignored.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result -> result.contents?.let { onCodeScanned(it) } }

    override fun getLayoutId(): Int = R.layout.fragment_app_home

    /**
     * Needed for onPayInvalid to receive PayInvalidEvent.
     */
    override fun isEventBusEnabled(): Boolean = true

    override fun initData() {
        val view = requireView()
        view.findViewById<RecyclerView>(R.id.rv_home).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = homeAdapter
        }
        view.findViewById<View>(R.id.txv_home_scan).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_SCAN")
            scanLauncher.launch(ScanOptions().setCaptureActivity(ScanCaptureActivity::class.java).setBeepEnabled(false))
        }
        // The search bar opens the store search, whose stores open their detail.
        view.findViewById<View>(R.id.txv_home_search).setOnClickListener { SearchActivity.launch(context) }
        view.findViewById<View>(R.id.txv_home_login_tip).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_LOGIN")
            LoginActivity.startLoginSimple(context)
        }
        userCenterViewModel = ViewModelProvider(this).get(UserCenterViewModel::class.java)
        // A member whose card may not be used (under age) sees the notice and can only log out.
        userCenterViewModel.userInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it?.isValidMemberCard == false) AdultTipActivity.start(context)
        })
    }

    /**
     * Becoming visible loads the page only once the fragment is resumed, and onResume loads it
     * only while visible, so whichever comes second triggers the load.
     */
    override fun dispatchVisible() {
        super.dispatchVisible()
        if (isResumed) loadPage()
    }

    override fun onResume() {
        super.onResume()
        if (getIsVisible()) loadPage()
    }

    override fun onDestroy() {
        // Clears the DialogManager's queued dialogs so they do not outlive this page.
        DialogManager.getInstance().clearDialogs(false)
        super.onDestroy()
    }

    private fun loadPage() {
        val loggedIn = UserManager2.getInstance().isLoggedIn()
        requireView().findViewById<View>(R.id.txv_home_login_tip).visibility = if (loggedIn) View.GONE else View.VISIBLE
        call(UserApi.getHomeIconInfo()) { showIcons(it) }
        call(UserApi.getHomeNotificationList()) { showNotifications(it) }
        val user = UserManager2.lazyInstance
        call(UserApi.getBannerAdvertisementList("home", user.getLongitudeText(), user.getLatitudeText(), user.getLocationProvince(),
            user.getLocationCity(), user.getLocationDistrict(), user.getLocationCityCode(), user.getLocationDistrictCode())) {
            banners = it?.bannerAds
            showList()
        }
        call(UserApi.getMallInfo()) {
            goods = it?.productResults
            showList()
        }
        // Agreements are checked for guests too, and only versions not yet agreed on this device
        // are queued.
        dialogCall(UserApi.getUserAgreementList()) { list -> list?.filter { isNew(it) }?.forEach { queueAgreement(it) } }
        // A guest sees no cards, and none of the member-only calls below are made.
        if (!loggedIn) {
            showOnlineCard(null)
            showMealCard(null)
            showReservationCard(null)
            return
        }
        userCenterViewModel.loadUserInfo()
        call(UserApi.getUserOnlineState()) { showOnlineCard(it) }
        loadMealOrder()
        call(UserApi.getUserReservationStatus()) { showReservationCard(it?.list?.firstOrNull()) }
        // The key is "ad" plus the advert id, so an advert queues once per fragment life, even
        // across reloads and across both positions.
        dialogCall(UserApi.getPopupAdvertisementList(POSITION_BIND_CARD)) { ad ->
            ad?.let { queueDialog("ad${it.id}", PRIORITY_BIND_CARD, BindCardCouponDialog().setImageUrl(it.picture)) }
        }
        dialogCall(UserApi.getUserBonusCouponInfo()) { info ->
            info?.takeUnless { it.couponList.isNullOrEmpty() }?.let {
                // The key is constant, so the bonus dialog queues at most once while this fragment
                // lives.
                queueDialog("bonus", PRIORITY_BONUS, BonusCouponDialog().setData(it.uiConfig?.hadJumpBtn() ?: false, it.uiConfig,
                    it.couponList) { CouponListActivity.start(context) })
            }
        }
        dialogCall(UserApi.getPopupAdvertisementList(POSITION_HOME)) { ad ->
            ad?.let { queueDialog("ad${it.id}", PRIORITY_AD, HomePushAdDialog().setAdvertise(it.picture) { _ -> openAdvert(it) }) }
        }
    }

    private fun loadMealOrder() {
        // Checks login again because onPayInvalid calls this directly.
        if (UserManager2.getInstance().isLoggedIn()) call(UserApi.getHomeMealOrderInfo()) { showMealCard(it) }
    }

    /** Subscribes for this page's life; a failed call leaves the page as it is. */
    private fun <T> call(request: Flowable<T>, onFailed: () -> Unit = {}, onResult: (T?) -> Unit) {
        addSubscription(request.subscribeWith(object : ApiSubscriber2<T>(false) {
            override fun onSuccess(t: T?) {
                // With the view gone, onFailed runs instead of the result, so a dialog request is
                // still counted as answered.
                if (view != null) onResult(t) else onFailed()
            }

            override fun onBusinessError(e: Throwable) = onFailed()
        }))
    }

    private fun <T> dialogCall(request: Flowable<T>, onResult: (T?) -> Unit) {
        // The count rises before the call is made, so a fast answer cannot reach zero while other
        // requests are still being sent.
        dialogRequests++
        call(request, { dialogAnswered() }) {
            onResult(it)
            dialogAnswered()
        }
    }

    private fun dialogAnswered() {
        // For example, with 4 pending requests, the third answer leaves 1 and returns, and the
        // fourth reaches 0 and flushes. The count drops even when the batch is empty.
        if (--dialogRequests > 0 || dialogBatch.isEmpty()) return
        // All the dialogs are registered before showTopDialog, so DialogManager chooses among the
        // whole batch by priority.
        dialogBatch.forEach { DialogManager.getInstance().register(childFragmentManager, it) }
        dialogBatch.clear()
        DialogManager.getInstance().showTopDialog(childFragmentManager)
    }

    private fun showIcons(info: HomeInfo?) {
        val view = requireView()
        // Hides the grid when its list is null or empty, and opens an item's link by its position
        // in that list.
        fun <A : BaseRecyclerAdapter2<HomeItemInfo, *>> fill(id: Int, list: List<HomeItemInfo>?, columns: Int, adapter: A) {
            val recycler = view.findViewById<RecyclerView>(id)
            recycler.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
            recycler.layoutManager = GridLayoutManager(context, columns)
            adapter.setOnItemClickListener { _, _, position ->
                val item = list!![position]
                AnalyticsReporter.reportEventWithUser(context, "APP_HOME_ICON")
                AppLinkRouter.openWebUrl(context, item.itemLink, item.itemName)
            }
            recycler.adapter = adapter
        }
        fill(R.id.rv_home_icon, info?.iconList, 4, HomeIconAdapter(info?.iconList))
        val meters = info?.meterList
        // Two meters give 2 columns, three give 3, and any other count, including one, gives 4.
        fill(R.id.rv_home_meter, meters, when (meters?.size) { 2 -> 2; 3 -> 3; else -> 4 }, HomeMeterAdapter(meters, meters?.size ?: 0))
        fill(R.id.rv_home_small_icon, info?.smallIconList, 5, HomeSmallIconAdapter(info?.smallIconList?.toMutableList()))
    }

    private fun showNotifications(list: MutableList<HomeNotification>?) {
        val marquee = requireView().findViewById<MarqueeView>(R.id.home_marquee)
        marquee.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        marquee.setAdapter(HomeNotificationAdapter(context, list))
        // The notice shown at the moment of the tap is taken by displayedChild, and getOrNull
        // ignores an index outside the list.
        marquee.setOnClickListener { list?.getOrNull(marquee.displayedChild)?.let { AppLinkRouter.openWebUrl(context, it.link) } }
    }

    /** The banner row first (when there are adverts), then the goods. */
    private fun showList() {
        // Runs after both the banner answer and the goods answer, rebuilding the whole list each
        // time. The first answer shows a partial list.
        val items = ArrayList<HomeItem>()
        banners?.takeIf { it.isNotEmpty() }?.let { items.add(HomeBannerItem(it)) }
        goods?.forEach { items.add(HomeGoodsItem(it)) }
        homeAdapter.setNewData(items)
    }

    private fun showOnlineCard(surf: UserSurfInfoBody?) = showCard(R.id.layout_home_online, surf,
        { OnlineInfoFragment.newInstance(it.commonCode, it.storeName, it.clientNo, null) },
        { card, it -> card.updateOnlineInfo(it.commonCode, it.storeName, it.clientNo, null) })

    private fun showMealCard(meal: MealOrderInfo?) =
        showCard(R.id.layout_home_meal, meal, { HomeMealFragment.newInstance(it) }, { card, it -> card.setMealOrder(it) })

    private fun showReservationCard(reservation: OnlineOrderInfo?) =
        showCard(R.id.layout_home_reservation, reservation, { ReservationFragment.newInstance(it) }, { card, it -> card.setOrder(it) })

    /** A card of what the member has under way, while the server has one: shown, brought up to date, or taken away. */
    @Suppress("UNCHECKED_CAST")
    private fun <D, F : Fragment> showCard(containerId: Int, data: D?, create: (D) -> F, update: (F, D) -> Unit) {
        // The cast is unchecked, so the container must only ever hold a fragment of type F.
        val shown = childFragmentManager.findFragmentById(containerId) as F?
        requireView().findViewById<View>(containerId).visibility = if (data == null) View.GONE else View.VISIBLE
        when {
            // commitAllowingStateLoss lets answers arriving after the state is saved change the
            // cards without the IllegalStateException a plain commit would throw.
            data == null -> shown?.let { childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            shown == null -> childFragmentManager.beginTransaction().add(containerId, create(data)).commitAllowingStateLoss()
            else -> update(shown, data)
        }
    }

    /** The member's meal order can no longer be paid: the card shows what it is now. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayInvalid(event: PayInvalidEvent) {
        // Events that arrive after the view is gone are ignored.
        if (view != null) loadMealOrder()
    }

    private fun queueDialog(key: String, priority: Int, dialog: BaseDialogFragment) {
        // HashSet.add returns false for a key already seen, and that dialog is skipped.
        if (queuedDialogs.add(key)) dialogBatch.add(PriorityDialog.PriorityDialogBuilder().controller(dialog).priority(priority).build())
    }

    /** An agreement whose version this device has not yet agreed to. */
    private fun isNew(agreement: Agreement): Boolean {
        val user = UserManager2.lazyInstance
        val agreed = when (agreement.getAgreementType()) {
            AgreementType.Privacy -> user.policyAgreement
            AgreementType.Service -> user.getServiceAgreement()
            else -> user.agreement
        }
        // The comparison uses the stored agreement of the same type. For example, stored version
        // "2" and server version "3" give true. With nothing stored, the agreement counts as new
        // unless the server version is null too.
        return agreed?.version != agreement.version
    }

    private fun queueAgreement(agreement: Agreement) {
        val disagree = View.OnClickListener { answer(agreement, false) }
        val agree = View.OnClickListener { answer(agreement, true) }
        // The version is part of the key, so a new version of an agreement queues again within the
        // same page life.
        val key = "agreement${agreement.id}/${agreement.version}"
        when (agreement.getAgreementType()) {
            // The agreement dialogs cannot be dismissed with back. Privacy has the highest
            // priority number (6) and the home advert the lowest (1).
            AgreementType.Privacy -> queueDialog(key, PRIORITY_PRIVACY, PrivacyDialog().setBackDismiss(false).setButtonListeners(disagree, agree))
            AgreementType.Service -> queueDialog(key, PRIORITY_SERVICE, AgreementDialog().setBackDismiss(false).setButtonListeners(disagree, agree))
            else -> queueDialog(key, PRIORITY_MEMBER, if (agreement.getIsFirstMember())
                MemberInitAgreementDialog().setBackDismiss(false).setListeners(disagree, agree)
            else MemberUpdateAgreementDialog().setBackDismiss(false).setListeners(disagree, agree))
        }
    }

    /**
     * Kept on this device once agreed, and told to the server for a member; refusing an agreement whose
     * disagreeAction is 1 logs the member out.
     */
    private fun answer(agreement: Agreement, agree: Boolean) {
        // Refusing stores nothing on the device, so isNew still holds for that agreement on a
        // later page.
        agreement.setAgreeAction(agree)
        val user = UserManager2.lazyInstance
        if (agree) when (agreement.getAgreementType()) {
            AgreementType.Privacy -> user.setPolicyAgreement(agreement)
            AgreementType.Service -> user.setServiceAgreement(agreement)
            else -> user.setAgreement(agreement)
        }
        // Only a logged-in member's answer is sent, and the server's reply is not used.
        if (user.isLoggedIn()) call(UserApi.addUserAgreementList(listOf(agreement))) {}
        // The LogoutEvent is the one MainActivity subscribes to.
        if (!agree && agreement.disagreeAction == 1) EventBus.getDefault().post(LogoutEvent())
    }

    private fun openAdvert(ad: AdPopupInfo) {
        AnalyticsReporter.reportEventWithUser(context, "APP_HOME_push")
        // Only clickAction 1 opens the advert's URL. Other actions are just reported.
        if (ad.clickAction == 1) AppLinkRouter.openWebUrl(context, ad.redirectUrl)
    }

    /**
     * A PC's code: a member with a card goes on to that PC's page; anyone else opens a card (real name)
     * first, and the code waits for them.
     */
    private fun onCodeScanned(code: String) {
        val user = UserManager2.lazyInstance
        // A guest or a member without a card has the code saved before the card flow starts, so
        // the code can be taken up after that flow.
        if (!user.isLoggedIn() || !user.isBindCard) {
            SpHelper.instance.saveQrScanParameter(code)
            AuthCardActivity.startForQrScan(context)
            return
        }
        addSubscription(UserApi.getQrScanCodeResult(code, true)
            .compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber2<OnlineCodeInfo>() {
                override fun onSuccess(data: OnlineCodeInfo?) {
                    // A null result does nothing.
                    data ?: return
                    // An invalid code opens the invalid page. Statuses 33 and 35 open the session
                    // page when onlineInfo is present. Any other status passes the code on with
                    // baseInfo's fields, using an empty string for each missing one.
                    when (QROnlineStatus.stateOf(data.statusCode)) {
                        QROnlineStatus.INVALID -> QrCodeInvalidActivity.start(context)
                        QROnlineStatus.ONLINE_33, QROnlineStatus.ONLINE_35 -> data.onlineInfo?.let { OnlineInfoActivity.start(context, it) }
                        else -> AppLinkRouter.scanQrCodeOnline(context, code, data.baseInfo?.commonCode ?: "",
                            data.baseInfo?.clientNo ?: "", data.baseInfo?.clientIp ?: "")
                    }
                }
            }))
    }

    override fun onBannerItemClick(position: Int, banner: BannerShow) {
        AnalyticsReporter.reportEventWithUser(context, "APP_HOME_FOCUSMAP")
        // As with adverts, only clickAction 1 opens the redirect URL.
        if (banner.clickAction == 1) AppLinkRouter.openWebUrl(context, banner.redirectUrl)
    }

    /** An advert turned to: counted as seen under its own event when it has one. */
    override fun onBannerClick(position: Int, banner: BannerShow) {
        banner.umengPoint?.takeIf { it.isNotEmpty() }?.let { AnalyticsReporter.reportEvent(context, it) }
    }

    override fun onGoodsSelected(goodsItem: MallGoods) {
        AnalyticsReporter.reportEventWithUser(context, "APP_HOME_GOODS_DETAIL")
        MallGoodsDetailActivity.start(context, goodsItem)
    }

    companion object {
        /**
         * These position names are sent to the server to choose which popup advert it returns.
         */
        private const val POSITION_HOME = "home"
        private const val POSITION_BIND_CARD = "bindCard"
        /**
         * The dialog priorities, from the home advert at 1 to privacy at 6, are passed to
         * DialogManager with each dialog.
         */
        private const val PRIORITY_AD = 1
        private const val PRIORITY_BIND_CARD = 2
        private const val PRIORITY_BONUS = 3
        private const val PRIORITY_MEMBER = 4
        private const val PRIORITY_SERVICE = 5
        private const val PRIORITY_PRIVACY = 6

        fun create(): BaseFragment = AppHomeFragment()
    }
}
