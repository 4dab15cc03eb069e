package cn.lorleto.core.store.search

import cn.lorleto.core.R
import cn.lorleto.core.data.Store
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * The stores whose names match what is being typed: a tap searches for the name.
 */
class SearchRecommendAdapter(data: List<Store?>, private val canLocation: Boolean) :
    BaseRecyclerAdapter2<Store?, BaseViewHolder>(R.layout.item_search_recommend, data) {
    override fun convert(helper: BaseViewHolder, item: Store?) {
        helper.setText(R.id.txv_search_recommend_name, item?.storeName)
        helper.setText(R.id.txv_search_recommend_distance, if (canLocation) item?.distanceText else "")
    }
}
