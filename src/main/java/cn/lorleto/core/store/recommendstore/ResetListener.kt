/*
 * Callback reporting whether the filter popup was reset (true) or confirmed (false).
 */
package cn.lorleto.core.store.recommendstore

interface ResetListener {
    fun onReset(isResetClick: Boolean)
}
