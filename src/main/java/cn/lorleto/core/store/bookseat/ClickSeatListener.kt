package cn.lorleto.core.store.bookseat

import cn.lorleto.core.data.Client

/**
 * A seat of a room was tapped; its state is already turned (selected or idle again).
 */
interface ClickSeatListener {
    fun onClickSeat(realAreaName: String, client: Client, isSelected: Boolean)
}
