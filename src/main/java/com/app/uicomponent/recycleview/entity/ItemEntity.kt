package com.app.uicomponent.recycleview.entity

/**
 * An item of a list with several kinds of rows: getItemType picks the row's binder.
 */
interface ItemEntity {
    fun getItemType(): Int
}
