package cn.lorleto.core.point

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.CostType
import cn.lorleto.core.data.PointUsedDetail
import cn.lorleto.core.data.api.UserApi

/**
 * One kind of the member's point records, a page at a time. isRefresh tells whether the last page
 * posted was the first, whose rows replace the list, or a further one, whose rows are added.
 */
class PointUsedDetailViewModel(application: Application) : BaseViewModel(application) {

    val listLiveData = MutableLiveData<List<PointUsedDetail>>()

    var isRefresh = true
        private set

    /** The last page that held records. */
    private var pageIndex = 0

    fun getDetailList(): MutableLiveData<List<PointUsedDetail>> = listLiveData

    /** The first page, or with loadMore the next one. */
    fun requestDetails(type: CostType, loadMore: Boolean = false) = load(type, !loadMore)

    /** The next page, or with refresh the first one. */
    fun loadData(type: CostType, refresh: Boolean = false) = load(type, refresh)

    /** A failed call posts null, as an empty page. */
    private fun load(type: CostType, refresh: Boolean) {
        val page = if (refresh) 1 else pageIndex + 1
        register(UserApi.getPointUsedDetailList(type, page).subscribeWith(object : ApiSubscriber2<MutableList<PointUsedDetail>>(false) {
            override fun onSuccess(t: MutableList<PointUsedDetail>?) {
                if (refresh || !t.isNullOrEmpty()) pageIndex = page
                isRefresh = refresh
                listLiveData.value = t
            }

            override fun onBusinessError(e: Throwable) {
                isRefresh = refresh
                listLiveData.value = null
            }
        }))
    }
}
