/*
 * Builds the store-finding tab from two lists: a nearby list fed by MapStoreViewModel and a
 * pageable main list fed by RecommendStoreViewModel. lazyLoad starts a location request, a first
 * page and the filter options. When a position arrives, it loads the nearby stores within
 * NEARBY_CIRCLE and refreshes the main list. On a refresh, favourites are placed ahead of the page
 * with duplicates removed by commonCode. Once a filtered result has arrived, every later page load
 * goes through the filtered query. A store picked in SearchActivity replaces the nearby list with
 * the stores around that store.
 */
package cn.lorleto.core.main.find

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.Store
import cn.lorleto.core.main.LocationViewModel
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.location.LocationTracker
import cn.lorleto.core.store.bookseat.BookSeatActivity
import cn.lorleto.core.store.detail.StoreInfoActivity
import cn.lorleto.core.store.recommendstore.RecommendStoreViewModel
import cn.lorleto.core.store.recommendstore.ResetListener
import cn.lorleto.core.store.recommendstore.ScreenEntity
import cn.lorleto.core.store.recommendstore.ScreenFilterPopup
import cn.lorleto.core.store.recommendstore.ScreenListener
import cn.lorleto.core.store.recommendstore.StoreAdapter
import cn.lorleto.core.store.search.SearchActivity
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_find_store.*

/**
 * The find-store tab (tab 1 of MainFragment): the stores near the member (or near a store picked in the
 * search), and the stores to book a seat in, the member's favourites first, which the filter narrows.
 * Without a position both lists still load, with no distances.
 */
class FindStoreFragment : BaseFragment() {

    private lateinit var mapStoreViewModel: MapStoreViewModel
    private lateinit var recommendStoreViewModel: RecommendStoreViewModel
    private lateinit var nearbyAdapter: StoreAdapter
    private lateinit var storeAdapter: StoreAdapter
    // Filled from recAndFavStoreListLiveData and read when a store page arrives. Favourites that
    // arrive after a page are not added to that page.
    private var favouriteStores: List<Store> = emptyList()
    // The filter options from getScreenInfoList, handed to the popup. This stays null until they
    // have loaded.
    private var screenList: List<ScreenEntity>? = null
    // The list shows the filtered stores once a filter changed.
    private var isScreen = false

    override fun getLayoutId(): Int = R.layout.fragment_find_store

    override fun initData() {
        mapStoreViewModel = ViewModelProviders.of(this).get(MapStoreViewModel::class.java)
        recommendStoreViewModel = ViewModelProviders.of(this).get(RecommendStoreViewModel::class.java)
        nearbyAdapter = StoreAdapter(null, false, true)
        // Location availability is read once, when the tab builds its views.
        storeAdapter = StoreAdapter(null, true, LocationTracker.getInstanceLazy().isLocationAvailable(context))
        rv_nearby_store.layoutManager = LinearLayoutManager(context)
        nearbyAdapter.bindToRecyclerView(rv_nearby_store)
        rv_find_store.layoutManager = LinearLayoutManager(context)
        storeAdapter.bindToRecyclerView(rv_find_store)
        // A reservable store opens its seat booking; any store its detail.
        storeAdapter.setOnItemClickListener { adapter, _, position ->
            val store = adapter.data[position] as Store
            if (store.isSupportReservation) BookSeatActivity.start(context, store) else StoreInfoActivity.launch(context, store)
        }
        // A tap on a nearby item, or on a child view in either list, always opens the store
        // detail, even for reservable stores.
        nearbyAdapter.setOnItemClickListener(::openDetail)
        nearbyAdapter.setOnItemChildClickListener(::openDetail)
        storeAdapter.setOnItemChildClickListener(::openDetail)

        // Scrolling with a negative distance shows the nearby list and a positive one hides it. A
        // single tap in the left area toggles it, and a drag end does nothing.
        layout_nearby_store.setScrollListener(object : ScrollListener {
            override fun onVerticalScroll(distance: Float) = showNearby(distance < 0)

            override fun onDragEnd() {}

            override fun onSingleTap(leftArea: Boolean) {
                if (leftArea) showNearby(rv_nearby_store.visibility != View.VISIBLE)
            }
        })
        txv_find_store_search.setOnClickListener { SearchActivity.launchForResult(this) }
        txv_find_store_screen.setOnClickListener { showScreen() }
        // Tapping the tip retries location, for example after the member has turned it on.
        txv_nearby_tip.setOnClickListener { locate() }
        refresh_find_store.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // A refresh asks for the first page again, and load-more appends the next page.
            override fun onRefresh(refreshLayout: RefreshLayout) = loadStores(true)

            override fun onLoadMore(refreshLayout: RefreshLayout) = loadStores(false)
        })

        // Every location result lands here. A fix loads the nearby circle around it and reloads
        // the main list from its first page. A failure only shows the no-location tip.
        mapStoreViewModel.mapLocationLiveData.observe(viewLifecycleOwner, Observer { location ->
            if (location.isLocationSuccess) {
                mapStoreViewModel.loadRecommendStores(true, location.locationLatitude, location.locationLongitude, NEARBY_CIRCLE)
                loadStores(true)
            } else {
                showNearbyTip(R.string.tip_find_store_no_location)
            }
        })
        // Both the member's own area and the area around a searched store feed the same list, so
        // whichever answers last is shown.
        mapStoreViewModel.recommendLiveData.observe(viewLifecycleOwner, Observer { showNearbyStores(it?.storeList) })
        mapStoreViewModel.searchLiveData.observe(viewLifecycleOwner, Observer { showNearbyStores(it?.storeList) })
        recommendStoreViewModel.recAndFavStoreListLiveData.observe(viewLifecycleOwner, Observer {
            favouriteStores = it ?: emptyList()
        })
        recommendStoreViewModel.storeListLiveData.observe(viewLifecycleOwner, Observer {
            // Drops stores that are already favourites so they are not listed twice. For example,
            // favourites [A] and a refresh page [A, B, C] show [A, B, C] with A from the
            // favourites. A later page [A, D] appends only [D].
            val others = it?.filterNot { store -> favouriteStores.any { f -> f.commonCode == store.commonCode } }
            showStores(recommendStoreViewModel.isStoreListRefresh(), if (recommendStoreViewModel.isStoreListRefresh())
                favouriteStores + others.orEmpty() else others)
        })
        recommendStoreViewModel.screenStoreListLiveData.observe(viewLifecycleOwner, Observer {
            isScreen = true
            showStores(recommendStoreViewModel.isScreenStoreListRefresh(), it)
        })
        recommendStoreViewModel.screenConditionLiveData.observe(viewLifecycleOwner, Observer { screenList = it })
    }

    // The first page loads at once with whatever coordinates UserManager2 holds, and it loads
    // again when the location observer gets a fix.
    override fun lazyLoad() {
        locate()
        loadStores(true)
        recommendStoreViewModel.getScreenInfoList()
    }

    /**
     * Asks for the position once where location is on and allowed; else the tab goes on without one.
     */
    private fun locate() {
        val tracker = LocationTracker.getInstanceLazy()
        if (!tracker.isLocationAvailable(context)) {
            showNearbyTip(R.string.tip_find_store_no_location)
            return
        }
        showNearbyTip(R.string.tip_find_store_locating)
        // The activity's LocationViewModel, the one-shot request on mapStoreViewModel and the
        // tracker are started in this order, and the result comes back through
        // mapLocationLiveData.
        ViewModelProviders.of(requireActivity()).get(LocationViewModel::class.java).requestLocation()
        mapStoreViewModel.locateOnce()
        tracker.startLocation(false)
    }

    private fun loadStores(isRefresh: Boolean) {
        // Coordinates are read from UserManager2 at call time, so each page uses the latest stored
        // position.
        val longitude = UserManager2.lazyInstance.getLongitude()
        val latitude = UserManager2.lazyInstance.getLatitude()
        if (isScreen) {
            recommendStoreViewModel.getScreenStoreList(requireContext(), longitude, latitude, isRefresh)
        } else {
            recommendStoreViewModel.getAllStoreList(longitude, latitude, isRefresh)
        }
    }

    // A refresh replaces the data, removes any "no more" footer and sets the empty view. Load-more
    // with a null or empty page adds the footer instead of appending, which marks the end of the
    // list.
    private fun showStores(isRefresh: Boolean, stores: List<Store>?) {
        if (isRefresh) {
            refresh_find_store.finishRefresh()
            storeAdapter.removeAllFooterView()
            storeAdapter.setNewData(stores)
            storeAdapter.setEmptyView(R.layout.layout_empty_store)
        } else {
            refresh_find_store.finishLoadMore()
            if (stores.isNullOrEmpty()) {
                val footer = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, rv_find_store as ViewGroup, false)
                footer.findViewById<TextView>(R.id.bottom_text).text = getString(R.string.text_no_more_date)
                storeAdapter.setFooterView(footer)
            } else {
                storeAdapter.addData(stores)
            }
        }
    }

    private fun showNearbyStores(stores: List<Store>?) {
        nearbyAdapter.setNewData(stores)
        // With no stores nearby, the tip says so. Otherwise the tip is hidden and the list is
        // shown.
        if (stores.isNullOrEmpty()) showNearbyTip(R.string.tip_find_store_no_nearby) else txv_nearby_tip.visibility = View.GONE
    }

    private fun showNearbyTip(tip: Int) {
        txv_nearby_tip.visibility = View.VISIBLE
        txv_nearby_tip.setText(tip)
    }

    private fun showNearby(show: Boolean) {
        rv_nearby_store.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Its signature matches the adapters' click and child-click listeners, so one method serves
    // all three registrations.
    private fun openDetail(adapter: BaseRecyclerAdapter2<*, *>, view: View, position: Int) {
        StoreInfoActivity.launch(context, adapter.data[position] as Store)
    }

    private fun showScreen() {
        val popup = ScreenFilterPopup(requireContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Each change in the popup re-queries at once through updateScreenParameter with the
        // current stored coordinates.
        popup.setData(screenList, object : ScreenListener {
            override fun onScreenChanged(isRadio: Boolean, isSingleSelect: Boolean, isAdd: Boolean, key: String, parameter: String) {
                recommendStoreViewModel.updateScreenParameter(requireContext(), UserManager2.lazyInstance.getLongitude(),
                        UserManager2.lazyInstance.getLatitude(), isRadio, isSingleSelect, isAdd, key, parameter)
            }
        }, object : ResetListener {
            override fun onReset(isResetClick: Boolean) {
                // The reset query runs only for a tap on reset, not for other ways the listener is
                // told.
                if (isResetClick) {
                    recommendStoreViewModel.resetScreenParameter(requireContext(), UserManager2.lazyInstance.getLongitude(),
                            UserManager2.lazyInstance.getLatitude())
                }
            }
        })
        popup.showAsDropDown(txv_find_store_screen)
    }

    /**
     * A store picked in the search: the stores around it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extra is read before the request and result checks, which then decide whether it is
        // used.
        val store = data?.getParcelableExtra<Store>(SearchActivity.KEY_SELECTED_STORE)
        if (requestCode != SearchActivity.REQUEST_CODE_SELECT_STORE || resultCode != Activity.RESULT_OK || store == null) return
        // The title changes even when the coordinates cannot be used. For example, a latitude of
        // "30.5" parses, but an empty or non-numeric string gives null, and the nearby list stays
        // as it was.
        txv_nearby_title.text = getString(R.string.format_find_store_near, store.storeName)
        val latitude = store.latitude?.toDoubleOrNull()
        val longitude = store.longitude?.toDoubleOrNull()
        if (latitude != null && longitude != null) mapStoreViewModel.loadSearchStores(latitude, longitude)
    }

    companion object {
        /** Metres around the member that count as near. */
        private const val NEARBY_CIRCLE = 5000L

        fun create(): BaseFragment = FindStoreFragment()
    }
}
