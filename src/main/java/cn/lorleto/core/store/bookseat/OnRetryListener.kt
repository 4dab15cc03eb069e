/*
 * Single-method callback, with no arguments, fired when a retry is requested.
 */
package cn.lorleto.core.store.bookseat

interface OnRetryListener {
    fun onRetry()
}
