package cn.lorleto.core.main.home

import com.app.uicomponent.recycleview.entity.ItemEntity

/**
 * A row of the home list; itemType picks its binder in HomeAdapter (1 banners, 2 goods).
 */
abstract class HomeItem : ItemEntity {
    abstract fun itemType(): Int

    override fun getItemType(): Int = itemType()
}
