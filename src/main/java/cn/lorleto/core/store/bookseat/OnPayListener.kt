/*
 * Single-method callback, with no arguments, fired when payment is requested.
 */
package cn.lorleto.core.store.bookseat

interface OnPayListener {
    fun onPay()
}
