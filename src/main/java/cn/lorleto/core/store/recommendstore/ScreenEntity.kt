package cn.lorleto.core.store.recommendstore

import cn.lorleto.core.data.ScreenItem
import com.app.uicomponent.recycleview.entity.ItemEntity

/**
 * A row of the store filter: a filter's title, or its choices under the filter's key.
 */
interface ScreenEntity : ItemEntity

class ScreenHeader(val title: String) : ScreenEntity {
    override fun getItemType(): Int = 1
}

/** Choices of which several may be picked; the first one asks for none of them. */
class ScreenInfo(val key: String?, val items: List<ScreenItem>) : ScreenEntity {
    override fun getItemType(): Int = 2
}

/** Choices of which one is picked. */
class ScreenItemSection(val key: String?, val items: List<ScreenItem>) : ScreenEntity {
    override fun getItemType(): Int = 3
}
