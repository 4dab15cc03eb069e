/*
 * Shows the stores that carry one mall product in a list with pull-to-refresh and load-more, and
 * titles the screen with a store count passed in by the caller. start packs the count, the goods
 * id and the limit-shops string into the intent. initView reads them, sets up the list, gets the
 * view model and asks it for the first page using the user's stored longitude and latitude. Every
 * later page or refresh goes through the same getStoreList call, and the LiveData observer uses
 * isRefreshing to decide whether to replace the list or append to it. Tapping a store opens its
 * detail screen.
 */
package cn.lorleto.core.main.mall

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.Store
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.location.LocationManager2
import cn.lorleto.core.store.detail.StoreInfoActivity
import cn.lorleto.core.store.search.SearchListAdapter
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class MallStoreListActivity : BaseActivity(){
    companion object{
        private const val KEY_STORE_SIZE = "store_size"
        private const val KEY_GOODS_ID = "goods_id"
        private const val KEY_LIMIT_SHOPS = "limit_shops"

        fun start(context: Context?, num: Int, goodsId: Int, shops: String) {
            // A null context makes this a silent no-op, and no activity starts.
            if (context == null) return
            val intent = Intent(context, MallStoreListActivity::class.java)
            intent.putExtra(KEY_STORE_SIZE, num)
            intent.putExtra(KEY_GOODS_ID, goodsId)
            intent.putExtra(KEY_LIMIT_SHOPS, shops)
            context.startActivity(intent)
        }
    }

    private var productId: Int = 0
    private lateinit var searchListAdapter: SearchListAdapter
    private lateinit var mallStoreViewModel: MallStoreViewModel
    private var limitShops: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_store_list
    }

    override fun initView() {
        val num = intent.getIntExtra(KEY_STORE_SIZE, 0)
        productId = intent.getIntExtra(KEY_GOODS_ID, 0)
        limitShops = intent.getStringExtra(KEY_LIMIT_SHOPS)
        // The title is formatted with num, the count given to start, not with the size of the
        // loaded list.
        val title = getString(R.string.title_mall_store, num)
        initTitle(title, true)
        // The adapter must exist before bindViewModel so the observer can write into it. The view
        // model must be assigned before getStoreList runs, since it is a lateinit property.
        setupRecyclerView()
        bindViewModel()
        mallStoreViewModel.getStoreList(UserManager2.getInstance().getLongitude(), UserManager2.getInstance().getLatitude(), limitShops)
    }

    override fun onFinishLoad() {
    }

    private fun bindViewModel() {
        mallStoreViewModel = ViewModelProviders.of(this).get(MallStoreViewModel::class.java)
        mallStoreViewModel.storeListLiveData.observe(this) { stores -> onStoreListChanged(stores) }
    }

    private fun onStoreListChanged(stores: List<Store>?) {
        // While refreshing, the result replaces the list and an empty result shows the empty view.
        // Otherwise the page is appended, and an empty page shows the one no-more-data footer.
        if (mallStoreViewModel.isRefreshing()) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // Clears any no-more-data footer left from earlier paging before the new list replaces
            // the old one.
            searchListAdapter?.removeAllFooterView()
            searchListAdapter?.setNewData(stores)
            if (stores == null || stores.isEmpty()) {
                searchListAdapter?.setEmptyView(R.layout.layout_empty_common)
            } else {
                searchListAdapter?.loadMoreComplete()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            if (stores == null || stores.isEmpty()) {
                val footer = createFooterView(getString(R.string.text_no_more_date))
                searchListAdapter?.setFooterView(footer)
            } else {
                searchListAdapter?.addData(stores)
            }
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_store_list).layoutManager = LinearLayoutManager(this)
        searchListAdapter = SearchListAdapter(null, LocationManager2.getInstance().isLocationAvailable(this))
        findViewById<RecyclerView>(R.id.rv_store_list).adapter = searchListAdapter
        searchListAdapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_store_list))
        // The adapter's own load-more stays off; paging comes only from the SmartRefreshLayout
        // listener below.
        searchListAdapter?.setEnableLoadMore(false)
        searchListAdapter?.setOnItemClickListener { adapter, _, position ->
            onStoreItemClick(adapter, position)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more leaves out the refresh flag, while onRefresh passes true;
                // onStoreListChanged relies on the view model's isRefreshing to tell the two
                // results apart.
                mallStoreViewModel.getStoreList(UserManager2.getInstance().getLongitude(), UserManager2.getInstance().getLatitude(), limitShops)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mallStoreViewModel.getStoreList(UserManager2.getInstance().getLongitude(), UserManager2.getInstance().getLatitude(), limitShops,true)
            }
        })
    }

    private fun onStoreItemClick(adapter: BaseRecyclerAdapter2<*, *>, position: Int) {
        AnalyticsReporter.reportEventWithUser(this, "SEARCH_SELECT_STORE")
        // Every tap reports the analytics event first, and only Store items whose needShow is true
        // open the detail screen.
        val obj: Any? = adapter.data[position]
        if (obj is Store) {
            if (obj.needShow()) {
                val store: Store? = obj
                StoreInfoActivity.startActivityStatic(this, store)
            }
        }
    }

    private fun createFooterView(tipText: String): View {
        // Each call builds a fresh footer view that holds only the given tip text.
        val footer = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        val textView = footer.findViewById<TextView>(R.id.bottom_text)
        textView.text = tipText
        return footer
    }
}
