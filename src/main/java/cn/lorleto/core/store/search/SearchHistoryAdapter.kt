package cn.lorleto.core.store.search

import cn.lorleto.core.R
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * The keys searched before, newest first: a tap searches again.
 */
class SearchHistoryAdapter(data: List<String>?) :
    BaseRecyclerAdapter2<String, BaseViewHolder>(R.layout.item_search_history, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.txv_search_history, item)
    }
}
