package cn.lorleto.core.store.bookseat.adapter

import cn.lorleto.core.store.bookseat.BookSeatItem
import cn.lorleto.core.store.bookseat.ClickSeatListener
import cn.lorleto.core.store.bookseat.OnRetryListener
import cn.lorleto.core.store.bookseat.viewholder.SeatGroupHeaderProvider
import cn.lorleto.core.store.bookseat.viewholder.SeatGroupProvider
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.MultiItemAdapter

class BookSeatAdapter(list: List<BookSeatItem>?, clickSeatListener: ClickSeatListener,
                      clickEmptyListener: OnRetryListener) : MultiItemAdapter<BookSeatItem, BaseViewHolder>(list) {

    /**
     * Only item types 1 and 4 get a provider here, so an item is drawn by these holders only when
     * its getItemType() returns 1 or 4.
     */
    init {
        addItemProvider(1, SeatGroupHeaderProvider(clickEmptyListener))

        addItemProvider(4, SeatGroupProvider(clickSeatListener))
    }

}
