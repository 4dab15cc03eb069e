/*
 * Fills each store row with its name and address, and with the distance text only when canLocation
 * was true at construction; otherwise the distance is blanked, so a recycled row never keeps an
 * old distance.
 */
package cn.lorleto.core.store.search

import cn.lorleto.core.R
import cn.lorleto.core.data.Store
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * The stores found: name, address, and the distance where the position is known.
 */
class SearchListAdapter(data: List<Store>?, private val canLocation: Boolean) :
    BaseRecyclerAdapter2<Store, BaseViewHolder>(R.layout.item_search_store, data) {
    override fun convert(helper: BaseViewHolder, item: Store) {
        helper.setText(R.id.txv_search_store_name, item.storeName)
        helper.setText(R.id.txv_search_store_address, item.address)
        helper.setText(R.id.txv_search_store_distance, if (canLocation) item.distanceText else "")
    }
}
