/*
 * Callback contract that passes the reason string a user selected to an implementer.
 */
package cn.lorleto.core.trade.order.mall

interface ReasonListener {
    fun onReasonSelected(reason:String)
}
