package cn.lorleto.core.store.bookseat

/**
 * The title row of a group of rooms; tapping it loads the seats again.
 */
data class SeatGroupHeader(val title: String) : BookSeatItem() {
    override fun getItemType(): Int = 1
}
