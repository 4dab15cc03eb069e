/*
 * Single-method callback, with no arguments, fired when a close happens.
 */
package cn.lorleto.core.store.bookseat

interface OnCloseListener {
    fun onClose()
}
