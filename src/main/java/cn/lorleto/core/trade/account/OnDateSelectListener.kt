/*
 * Callback that receives the confirmed date string.
 */
package cn.lorleto.core.trade.account

interface OnDateSelectListener {
    fun onDateSelected(date: String)
}
