/*
 * Callback contract whose single method receives a message as a plain String.
 */
package cn.lorleto.core.trade.code

interface MessageListener {
    fun onMessage(message: String)
}
