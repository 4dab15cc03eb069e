/*
 * Runs the store search screen, where typing and confirmed searches take two separate paths. While
 * the user types, text goes through a debounced PublishSubject that fetches stores and shows at
 * most ten as suggestions. A confirmed search (IME search key, history item, suggestion tap or the
 * "more" button) goes through doSearch, which updates a most-recent-first history saved with
 * SpHelper and asks SearchViewModel for the full list that initViewModel's observer renders. Two
 * panels take turns: layout_search_history holds history or suggestions in rv_search_history, and
 * search_refresh_layout holds results. When opened through launchForResult, tapping a result
 * returns it to the caller instead of opening StoreInfoActivity.
 */
package cn.lorleto.core.store.search

import app.analytics.AnalyticsReporter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.SimpleTextWatcher
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager
import cn.lorleto.core.manager.location.LocationManager2
import cn.lorleto.core.store.detail.StoreInfoActivity
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    private lateinit var searchViewModel: SearchViewModel
    private lateinit var searchListAdapter: SearchListAdapter
    private lateinit var searchHistoryAdapter: SearchHistoryAdapter
    // Nullable because showSearchList sets it to null when a suggestion request yields nothing,
    // which also detaches any adapter from rv_search_history.
    private var searchRecommendAdapter: SearchRecommendAdapter? = null

    // Assigned "" at the start of initView before any read; holds the last confirmed query, which
    // onLoadMore reuses for later pages.
    private lateinit var searchKeyStr: String

    // Kept most-recent-first and capped by doSearch; this same instance is passed to every
    // SearchHistoryAdapter created here.
    private val searchHistoryList = ArrayList<String>(SEARCH_HISTORY_SIZE)

    // Created partway through initView; until then publishQuery does nothing.
    private var publishSubject: PublishSubject<String>? = null

    // One-shot flag set just before the code itself calls edt_search.setText(""), so the
    // afterTextChanged that follows skips reopening the history or suggestion panel and resets the
    // flag.
    private var isSearching = false
    // True only when launched through launchForResult; item taps then go to returnSelectedStore.
    private var isFromFindStore = false

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        isFromFindStore = intent.getBooleanExtra(KEY_FROM_FIND_STORE, false)
        searchKeyStr = ""
        setupSearchList()
        // A null or empty stored history leaves searchHistoryList empty.
        if (!SpHelper.getInstance().loadSearchHistory().isNullOrEmpty()) {
            searchHistoryList.addAll(SpHelper.getInstance().loadSearchHistory()!!)
        }
        setupHistoryList()
        focusEditText(this, edt_search)
        if (searchHistoryList.isNotEmpty()) {
            // If there is no history, the panel stays hidden as setupHistoryList left it and the
            // results list shows.
            showSearchList(true, searchHistoryList, null)
        }
        // On finger lift, an empty box shows the history again and a non-empty box requests
        // suggestions for its text again. Returning false lets the EditText still handle the touch
        // itself.
        edt_search.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (edt_search.text.toString().isEmpty()) {
                    if (searchHistoryList.isNotEmpty()) {
                        showSearchList(true, searchHistoryList, null)
                    }
                } else {
                    publishQuery(edt_search.text.toString())
                }
            }
            false
        }
        edt_search.setOnEditorActionListener { view, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // The text is captured before the box is cleared. isSearching is set first so
                    // the watcher ignores the clearing.
                    searchKeyStr = edt_search.text.toString()
                    isSearching = true
                    edt_search.setText("")
                    doSearch(searchKeyStr, view)
                    true
                }
                else -> false
            }
        }
        edt_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Example: pressing search with "tea" sets searchKeyStr to "tea" and isSearching
                // to true, then setText("") fires this method, which clears the flag and returns,
                // so the history panel does not cover the results.
                if (isSearching) {
                    isSearching = false
                    return
                }
                // Whitespace-only text counts as empty and is never published; with no history,
                // the results panel is shown instead.
                if (s.toString().trim { it <= ' ' }.isEmpty()) {
                    if (searchHistoryList.isNotEmpty()) {
                        showSearchList(true, searchHistoryList, null)
                    } else {
                        layout_search_history.visibility = View.GONE
                        search_refresh_layout.visibility = View.VISIBLE
                    }
                } else {
                    publishQuery(s.toString())
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) {
                    btn_delete.visibility = View.GONE
                } else {
                    btn_delete.visibility = View.VISIBLE
                }
            }
        })

        // Sets the delete button's starting state, since onTextChanged only runs on later edits.
        if (edt_search.text.isEmpty()) {
            btn_delete.visibility = View.GONE
        } else {
            btn_delete.visibility = View.VISIBLE
        }

        btn_delete.setOnClickListener {
            edt_search.setText("")
        }

        btn_cancel.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "SEARCH_CANCEL")
            exitSearch()
        }

        // Pull-to-refresh is off, so only load-more adds pages; the observer in initViewModel
        // decides replace or append through searchViewModel.isRefresh().
        search_refresh_layout.setEnableRefresh(false)
        search_refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {

            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                searchViewModel.getNearbyStoreList(
                        UserManager.getInstance().getLongitude(),
                        UserManager.getInstance().getLatitude(),
                        searchKeyStr
                )
            }
        })

        // The 200 ms debounce sends only the text left after a pause, and empty strings are
        // dropped. switchMap drops an older request when newer text arrives, so stale replies
        // never show. onErrorReturnItem turns a failed request into an empty list, which keeps the
        // stream alive and shows no suggestions.
        publishSubject = PublishSubject.create<String>()
        val subscriber = publishSubject
                ?.toFlowable(BackpressureStrategy.MISSING)
                ?.debounce(200L, TimeUnit.MILLISECONDS)
                ?.filter { t -> t.isNotEmpty() }
                ?.switchMap { t -> requestStores(t).onErrorReturnItem(emptyList()) }
                ?.subscribeWith(object : ApiSubscriber2<List<Store?>?>(false) {
                    override fun onSuccess(t: List<Store?>?) {
                        // Replies that arrive after the box was cleared, for example after a
                        // confirmed search, are ignored so suggestions do not cover the results.
                        if (edt_search.text.toString().isNotEmpty()) {
                            showSearchList(false, null, t)
                        }
                    }
                })
        addDisposable(subscriber)
        // Must run before the next line, which reads the lateinit searchViewModel; the first load
        // uses the empty searchKeyStr.
        initViewModel()
        searchViewModel.getNearbyStoreList(UserManager.getInstance().getLongitude(), UserManager.getInstance().getLatitude(), searchKeyStr)
    }

    private fun setupSearchList() {
        rv_search.layoutManager = LinearLayoutManager(this)
        // Location availability is read once, when the adapter is built.
        searchListAdapter = SearchListAdapter(null, LocationManager2.getInstanceLazy().isLocationAvailable(this))
        rv_search.setAdapter(searchListAdapter)
        searchListAdapter.bindToRecyclerView(rv_search)
        searchListAdapter.setEnableLoadMore(false)

        searchListAdapter.setOnItemClickListener { adapter, view, position ->
            val store = adapter.data[position] as Store
            // The tapped row's data is cast to Store on the line above, so the adapter must hold
            // only Store items.
            if (isFromFindStore) {
                returnSelectedStore(store)
            } else {
                AnalyticsReporter.reportEventWithUser(this, "SEARCH_SELECT_STORE")
                StoreInfoActivity.launch(this, store)
            }
        }
    }

    private fun setupHistoryList() {
        // Stays hidden until showSearchList reveals it.
        layout_search_history.visibility = View.GONE
        rv_search_history?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Guard that keeps a second divider from being added if this runs again.
        if (rv_search_history.itemDecorationCount == 0) {
            rv_search_history.addItemDecoration(SimpleDividerDecoration(this))
        }
        searchHistoryAdapter = SearchHistoryAdapter(searchHistoryList)
        rv_search_history.setAdapter(searchHistoryAdapter)

        searchHistoryAdapter.setOnItemClickListener { adapter, view, position ->
            val key = adapter?.data?.get(position)
            if (key is String) {
                searchKeyStr = key
                doSearch(key, view)
            }
        }
        // Clearing empties the list, saves the empty list, switches to the results panel and hides
        // the keyboard.
        btn_clear_history.setOnClickListener {
            btn_clear_history.visibility = View.GONE
            searchHistoryAdapter.setNewData(null)
            searchHistoryList.clear()
            SpHelper.getInstance().persistSearchKey(searchHistoryList)
            layout_search_history.visibility = View.GONE
            search_refresh_layout.visibility = View.VISIBLE
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(it.applicationWindowToken, 0)
            }
        }

        if (searchHistoryList.isEmpty()) {
            btn_clear_history.visibility = View.GONE
        } else {
            btn_clear_history.visibility = View.VISIBLE
        }
        btn_clear_history.text = getString(R.string.btn_clear_history)
    }

    // Fills the shared panel in one of two modes and rebinds the clear/more button each time,
    // because the other mode replaced its listener. In history mode the adapter is rebuilt over
    // searchHistoryList, and listHistory only decides whether the button shows. In suggestion mode
    // the button becomes "search more", running a confirmed search on the current text.
    private fun showSearchList(isHistory: Boolean, listHistory: List<String>?, listRecommend: List<Store?>?) {
        if (isHistory) {
            searchHistoryAdapter = SearchHistoryAdapter(searchHistoryList)
            rv_search_history.setAdapter(searchHistoryAdapter)
            searchHistoryAdapter.setOnItemClickListener { adapter, view, position ->
                val key = adapter?.data?.get(position)
                if (key is String) {
                    searchKeyStr = key
                    doSearch(key, view)
                }
            }
            btn_clear_history.setOnClickListener {
                btn_clear_history.visibility = View.GONE
                searchHistoryAdapter.setNewData(null)
                searchHistoryList.clear()
                SpHelper.getInstance().persistSearchKey(searchHistoryList)
                layout_search_history.visibility = View.GONE
                search_refresh_layout.visibility = View.VISIBLE
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(it.applicationWindowToken, 0)
                }
            }
            if (listHistory == null || listHistory.isEmpty()) {
                btn_clear_history.visibility = View.GONE
            } else {
                btn_clear_history.visibility = View.VISIBLE
            }
            btn_clear_history.text = getString(R.string.btn_clear_history)

        } else {
            if (listRecommend == null || listRecommend.isEmpty()) {
                searchRecommendAdapter = null
            } else {
                // Example: 25 stores give subList(0, 10), so the first 10 are shown.
                searchRecommendAdapter = if (listRecommend.size > 10) {
                    SearchRecommendAdapter(listRecommend.subList(0, 10), LocationManager2.getInstanceLazy().isLocationAvailable(this))
                } else {
                    SearchRecommendAdapter(listRecommend, LocationManager2.getInstanceLazy().isLocationAvailable(this))
                }
            }
            // With no suggestions the adapter is null, so the list is empty but the "more" button
            // still shows.
            rv_search_history.setAdapter(searchRecommendAdapter)
            searchRecommendAdapter?.setOnItemClickListener { adapter, view, position ->
                val store = adapter?.data?.get(position)
                if (store is Store) {
                    val key = store.storeName
                    if (key != null) {
                        // The box is cleared under isSearching so the watcher does not reopen the
                        // panel; the search uses the store's name.
                        isSearching = true
                        edt_search.setText("")
                        searchKeyStr = key
                        doSearch(key, view)
                    }
                }
            }
            btn_clear_history.setOnClickListener {
                layout_search_history.visibility = View.GONE
                isSearching = true
                // The text is read before setText("") clears it.
                searchKeyStr = edt_search.text.toString()
                edt_search.setText("")
                doSearch(searchKeyStr, btn_clear_history)
            }
            btn_clear_history.visibility = View.VISIBLE
            btn_clear_history.text = getString(R.string.btn_search_more)
        }

        search_refresh_layout.visibility = View.GONE
        if (layout_search_history.visibility != View.VISIBLE) {
            layout_search_history.visibility = View.VISIBLE
        }
    }

    // The back key exits through exitSearch, so it gets the same animation as the cancel button.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitSearch()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPostDestroy() {

    }

    private fun exitSearch() {
        finish()
        // Must come right after finish(): no enter animation, and search_activity_hide for the
        // exit.
        overridePendingTransition(0, R.anim.search_activity_hide)
    }

    private fun focusEditText(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // Asks for the keyboard to show whenever this window gets focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    // Moves the query to the front of the history, hides the keyboard, switches to the results
    // panel and requests the first page. An empty query leaves the history alone but is still
    // sent.
    private fun doSearch(query: String, clickView: View) {
        AnalyticsReporter.reportEventWithUser(this, "STORE_LIST_SEARCH")
        if (query.isNotEmpty()) {
            // A new query is inserted at the front. With 10 entries, the last one is removed
            // first, so the size stays 10. If the list holds more than SEARCH_HISTORY_SIZE
            // entries, nothing is added.
            if (!searchHistoryList.contains(query)) {
                val pos = searchHistoryList.size
                if (SEARCH_HISTORY_SIZE == pos) {
                    searchHistoryList.removeAt(pos - 1)
                    searchHistoryList.add(0, query)
                } else if (pos < SEARCH_HISTORY_SIZE) {
                    searchHistoryList.add(0, query)
                }
            } else {
                // An existing query moves to the front: [a, b, c] searched with "b" becomes [b, a,
                // c].
                val temp = ArrayList<String>(SEARCH_HISTORY_SIZE)
                searchHistoryList.forEach {
                    if (query != it) {
                        temp.add(it)
                    }
                }
                temp.add(0, query)
                searchHistoryList.clear()
                searchHistoryList.addAll(temp)
            }
            // Saved after every non-empty search, so the order is kept across launches.
            SpHelper.getInstance().persistSearchKey(searchHistoryList)
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(clickView.applicationWindowToken, 0)
        }
        search_refresh_layout.visibility = View.VISIBLE
        layout_search_history.visibility = View.GONE
        searchViewModel.getNearbyStoreList(UserManager.getInstance().getLongitude(), UserManager.getInstance().getLatitude(), query, true)
    }

    private fun publishQuery(query: String) {
        publishSubject?.onNext(query)
    }

    // The caller reads the store under KEY_SELECTED_STORE in its result for
    // REQUEST_CODE_SELECT_STORE.
    private fun returnSelectedStore(store: Store) {
        val intent = Intent()
        intent.putExtra(KEY_SELECTED_STORE, store)
        setResult(Activity.RESULT_OK, intent)
        exitSearch()
    }

    private fun createFooterView(text: String): View {
        val footerView = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        footerView.findViewById<TextView>(R.id.bottom_text).text = text
        return footerView
    }

    // Always asks for the first page (startRow 0) at the user's current coordinates; used only by
    // the suggestion stream.
    private fun requestStores(query: String): Flowable<List<Store>> {
        return UserApi
                .getNearbyStoreList(
                        longitude = UserManager.getInstance().getLongitude(),
                        latitude = UserManager.getInstance().getLatitude(),
                        startRow = 0,
                        storeName = query
                )
    }

    private fun initViewModel() {
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // In refresh mode the data is replaced: an empty result shows layout_empty_store,
        // otherwise footers are removed. In load-more mode an empty page adds a "no more data"
        // footer, otherwise the page is appended.
        searchViewModel.getStoreListData().observe(this,
                Observer<List<Store>?> { t ->
                    if (searchViewModel.isRefresh()) {
                        search_refresh_layout.finishRefresh()
                        searchListAdapter.setNewData(t)

                        if (t == null || t.isEmpty()) {
                            searchListAdapter.setEmptyView(R.layout.layout_empty_store)
                        } else {
                            searchListAdapter.removeAllFooterView()
                        }
                    } else {
                        search_refresh_layout.finishLoadMore()

                        if (t == null || t.isEmpty()) {
                            val footText = getString(R.string.text_no_more_date)
                            searchListAdapter.setFooterView(createFooterView(footText))
                        } else {
                            searchListAdapter.addData(t)
                        }
                    }
                }
        )
    }

    companion object {
        /**
         * Caps the history length and sets the initial capacity of the history lists.
         */
        const val SEARCH_HISTORY_SIZE = 10
        const val REQUEST_CODE_SELECT_STORE = 1000
        const val KEY_FROM_FIND_STORE = "from_find_store"
        const val KEY_SELECTED_STORE = "selected_store"

        fun launch(context: Context?) {
            context?.startActivity(Intent(context, SearchActivity::class.java))
        }

        /**
         * Started from the fragment so the result goes back to it; a null fragment starts nothing.
         */
        fun launchForResult(fragment: BaseFragment?) {
            fragment?.let {
                val intent = Intent(fragment.context, SearchActivity::class.java)
                intent.putExtra(KEY_FROM_FIND_STORE, true)
                it.startActivityForResult(intent, REQUEST_CODE_SELECT_STORE)
            }
        }
    }
}
