package cn.lorleto.core.store.bookseat

import com.app.uicomponent.recycleview.entity.ItemEntity

/**
 * A row of the rooms' seat list; its item type picks the provider that draws it.
 */
abstract class BookSeatItem : ItemEntity
