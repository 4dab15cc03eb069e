/*
 * Callback reporting a client seat's selected state together with a vertical position.
 */
package cn.lorleto.core.store.bookseat

import cn.lorleto.core.data.Client

interface OnSeatSelectListener {
    fun onSeatSelected(pointY: Int, client: Client, isSelected: Boolean)
}
