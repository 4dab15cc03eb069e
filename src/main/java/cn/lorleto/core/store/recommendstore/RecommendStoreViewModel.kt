/*
 * Loads three paged store lists (all stores, keyword search and filtered) plus the filter
 * conditions, and publishes each result through its own LiveData. Each list keeps its own page
 * counter and refresh flag: a refresh call resets the counter to 0, and a qualifying success
 * advances it. Loading the conditions fills screenParameter with the current selections and
 * screenInitParameter with the defaults, and getScreenStoreList sends screenParameter, so
 * conditions should be loaded before filtered stores are requested. Editing or resetting the
 * selections reloads the filtered list from page 0, and business errors publish null.
 */
package cn.lorleto.core.store.recommendstore

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.Filters
import cn.lorleto.core.data.ScreenItem
import cn.lorleto.core.data.ScreenStore
import cn.lorleto.core.data.SelectStoreItem
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi

class RecommendStoreViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Stored before the request and read again inside the success callback, so a second call made
     * before the first response arrives changes how that first response is handled.
     */
    var refresh = false
    /**
     * Next page to request for the full list. It goes up only when a non-empty page arrives, so
     * after pages 0 and 1 load it holds 2, while an empty page leaves it unchanged.
     */
    private var pageNo = 0
    /**
     * Only written on refresh calls, from oftenAndCollectdList, so paging further leaves it as it
     * was.
     */
    internal val recAndFavStoreListLiveData = MutableLiveData<List<Store>>()
    /**
     * 选择门店liveData
     */
    internal val storeListLiveData = MutableLiveData<List<Store>>()

    var searchRefresh = false
    /**
     * Unlike pageNo, this advances on any non-null response, even when its store list is empty.
     */
    private var searchPageNo = 0
    /**
     * 门店搜索liveData
     */
    internal val searchStoreListLiveData = MutableLiveData<List<Store>>()

    /**
     * Advances only when a non-empty filtered page arrives.
     */
    private var screenPageNo = 0
    /**
     * Flat list mixing headers and condition groups, in the order built by buildScreenModels.
     */
    internal val screenConditionLiveData = MutableLiveData<List<ScreenEntity>>()
    var screenRefresh = false
    internal val screenStoreListLiveData = MutableLiveData<List<Store>>()
    /**
     * Filter key to selected value keys, sent with every filtered request. updateScreenParameter
     * edits these lists in place.
     */
    internal var screenParameter = HashMap<String, ArrayList<String>>()
    /**
     * Default selections. It holds its own list copies, so edits to screenParameter never reach
     * these defaults.
     */
    internal var screenInitParameter = HashMap<String, ArrayList<String>>()


    /**
     * 门店搜索列表
     */
    fun getSearchStoreList(longitude: Double?, latitude: Double?, keyword: String = "", isRefresh: Boolean = false) {
        searchRefresh = isRefresh
        if (searchRefresh) {
            searchPageNo = 0
        }
        // Requests page searchPageNo for the keyword and publishes otherStoreList, which may
        // itself be null.
        register(
                UserApi.getReservationStoreList(longitude, latitude, searchPageNo, keyword)
                        .subscribeWith(object : ApiSubscriber2<SelectStoreItem>(false) {
                            override fun onSuccess(t: SelectStoreItem?) {
                                if (t != null) {
                                    searchPageNo++
                                }
                                searchStoreListLiveData.value = t?.otherStoreList
                            }


                            override fun onBusinessError(e: Throwable) {
                                // The page counter is not touched here, so a retry asks for the
                                // same page again.
                                searchStoreListLiveData.value = null
                            }

                        })
        )
    }

    fun getAllStoreList(longitude: Double?, latitude: Double?, isRefresh: Boolean = false) {
        refresh = isRefresh
        if (refresh) {
            pageNo = 0
        }
        register(
                UserApi.getReservationStoreList(longitude, latitude, pageNo)
                        .subscribeWith(object : ApiSubscriber2<SelectStoreItem>(false) {
                            override fun onSuccess(t: SelectStoreItem?) {
                                if (t != null) {
                                    // A missing or empty page is published as null, the same as an
                                    // error, so observers cannot tell end-of-data from failure.
                                    if (t.otherStoreList != null && t.otherStoreList!!.isNotEmpty()) {
                                        // 刷新时，推荐门店列表重新获取
                                        if (refresh) {
                                            recAndFavStoreListLiveData.value = t.oftenAndCollectdList
                                        }
                                        storeListLiveData.value = t.otherStoreList
                                        pageNo++
                                    } else {
                                        if (refresh) {
                                            recAndFavStoreListLiveData.value = null
                                        }
                                        storeListLiveData.value = null
                                    }
                                } else {
                                    if (refresh) {
                                        recAndFavStoreListLiveData.value = null
                                    }
                                    storeListLiveData.value = null
                                }
                            }

                            // Recommended stores are cleared only when the failed call was a
                            // refresh, so a failed later page keeps them.
                            override fun onBusinessError(e: Throwable) {
                                if (refresh) {
                                    recAndFavStoreListLiveData.value = null
                                }
                                storeListLiveData.value = null
                            }

                        })
        )
    }

    fun isStoreListRefresh(): Boolean {
        return refresh
    }

    fun isSearchStoreListRefresh(): Boolean {
        return searchRefresh
    }

    fun isScreenStoreListRefresh(): Boolean {
        return screenRefresh
    }

    fun getScreenInfoList() {
        // buildScreenModels runs inside the stream before onSuccess, so the parameter maps are
        // already filled by the time conditions are published.
        register(
                UserApi.getScreenInfoList().map { filtersList ->
                    //接口映射 转换支持分组
                    buildScreenModels(filtersList)
                }.subscribeWith(object : ApiSubscriber2<List<ScreenEntity>>(false) {
                    override fun onSuccess(t: List<ScreenEntity>?) {
                        screenConditionLiveData.value = t
                    }

                    override fun onBusinessError(e: Throwable) {
                        screenConditionLiveData.value = null
                    }

                })
        )
    }

    /**
     * Turns filters into a header and one condition group each, and selects the first value as the
     * default. Example: values [a, b, c] give conditions a(state 1), b(0), c(0), and both maps get
     * [key of a] under the filter key. A null or empty filter list returns an empty list and
     * leaves both maps as they were.
     */
    private fun buildScreenModels(filtersList: Filters): List<ScreenEntity> {
        val screenEntityList = ArrayList<ScreenEntity>()
        if (!filtersList.filters.isNullOrEmpty()) {
            screenParameter.clear()
            screenInitParameter.clear()
            filtersList.filters?.forEach { filterList ->
                filterList.let { filterList ->
                    val screenKey = filterList.getScreenKey()
                    screenEntityList.add(ScreenHeader(filterList.getScreenTitle()))
                    //condition
                    if (filterList.values.isNotEmpty()) {
                        // Existing conditions are cleared and refilled, so loading again does not
                        // pile up duplicates.
                        if (filterList.conditions.isNullOrEmpty()) {
                            filterList.conditions = ArrayList<ScreenItem>()
                        } else {
                            filterList.conditions?.clear()
                        }
                        // 默认将第一个设置为选中
                        filterList.values.forEachIndexed { index, item ->
                            val screenItem = ScreenItem(item, 0)
                            if (index == 0) {
                                screenItem.screenState = 1
                                val initConditionValueList = ArrayList<String>()
                                initConditionValueList.add(screenItem.getScreenKey())
                                // With a null or empty filter key the first item is still marked
                                // selected, but neither map gets an entry.
                                if (!screenKey.isNullOrEmpty()) {
                                    screenParameter[screenKey] = initConditionValueList
                                    // A separate copy, so later in-place edits of screenParameter
                                    // leave the defaults intact.
                                    val conditionValueList = ArrayList<String>()
                                    if (!initConditionValueList.isNullOrEmpty()) {
                                        initConditionValueList.forEach { para ->
                                            conditionValueList.add(para)
                                        }
                                    }
                                    screenInitParameter[screenKey] = conditionValueList
                                }
                            } else {
                                screenItem.screenState = 0
                            }
                            filterList.conditions?.add(screenItem)
                        }
                    }

                    //screen
                    if (!filterList.conditions.isNullOrEmpty()) {
                        // Radio filters become ScreenItemSection and all others ScreenInfo, and
                        // each keeps the same conditions list built above.
                        if (filterList.radio) {
                            screenEntityList.add(ScreenItemSection(filterList.key, filterList.conditions!!))
                        } else {
                            screenEntityList.add(ScreenInfo(filterList.key, filterList.conditions!!))
                        }
                    }
                }
            }
        }
        return screenEntityList
    }


    fun getScreenStoreList(context: Context, longitude: Double?, latitude: Double?, isRefresh: Boolean = false) {
        screenRefresh = isRefresh
        if (screenRefresh) {
            screenPageNo = 0
        }
        register(
                UserApi.getScreenStoreList(longitude, latitude, screenParameter, screenPageNo).compose(DialogTransformers.createDialogTransformer(context))
                        .subscribeWith(object : ApiSubscriber2<ScreenStore>(false) {
                            override fun onSuccess(t: ScreenStore?) {
                                if (t != null) {
                                    if(!t?.filtrateStoreList.isNullOrEmpty()){
                                        screenPageNo++
                                    }
                                }
                                screenStoreListLiveData.value = t?.filtrateStoreList
                            }


                            override fun onBusinessError(e: Throwable) {
                                screenStoreListLiveData.value = null
                            }

                        })
        )
    }

    /**
     * Rebuilds screenParameter from fresh copies of the defaults and, if asked, reloads from page
     * 0. With no defaults (conditions never loaded, or every key empty) the selections stay
     * cleared and no reload happens, even when isNeedGetStoreList is true.
     */
    fun resetScreenParameter(context: Context, longitude: Double?, latitude: Double?, isNeedGetStoreList: Boolean = true) {
        screenParameter.clear()
        if (!screenInitParameter.isNullOrEmpty()) {
            screenInitParameter.entries.map { initEntry ->
                val list = ArrayList<String>()
                if (!initEntry.value.isNullOrEmpty()) {
                    initEntry.value.forEach { para ->
                        list.add(para)
                    }
                }
                screenParameter[initEntry.key] = list
            }
            screenParameter.entries.map { entry ->
                if (!entry.value.isNullOrEmpty()) {
                    entry.value.forEach { items ->
                    }
                }
            }
            if (isNeedGetStoreList) {
                getScreenStoreList(context, longitude, latitude, true)
            }
        }
    }

    fun updateScreenParameter(context: Context, longitude: Double?, latitude: Double?, isRadio: Boolean, isSingleSelect: Boolean, isAdd: Boolean, key: String, parameter: String) {
        // Only an existing list for this key is edited, in place. An unknown key
        // changes nothing, but the list is still reloaded.
        val parameterList = screenParameter[key]
        if (isAdd) {
            if(parameterList != null){
                // Radio filters keep exactly one value: the list becomes [parameter].
                if(isRadio){
                    parameterList?.clear()
                    parameterList?.add(index = 0, element = parameter)
                }else {
                    // For single-select the list is replaced by a lone empty-string entry, and
                    // parameter is not stored.
                    if (isSingleSelect) {
                        parameterList?.clear()
                        parameterList?.add(index = 0, element = "")
                    } else {
                        // Multi-select first drops an empty-string entry if present, then appends
                        // parameter only once, so [a] plus b gives [a, b] and adding b again
                        // changes nothing.
                        if(parameterList.contains("")){
                            parameterList.remove("")
                        }
                        if(!parameterList.contains(parameter)){
                            parameterList.add( parameter)
                        }
                    }
                }
            }
        } else {
            if(!parameterList.isNullOrEmpty()&&parameterList.contains(parameter)) {
                // Removing the last value leaves an empty list under the key. Later adds for
                // this key still fill it.
                parameterList.remove( parameter)
            }
        }
        // Every call reloads page 0, whether or not the list changed.
        getScreenStoreList(context,longitude, latitude, true)
    }

}
