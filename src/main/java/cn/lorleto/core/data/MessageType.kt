/*
 * Names the two kinds of message: notifications and subscriptions.
 */
package cn.lorleto.core.data

enum class MessageType {
    NOTIFICATION,
    SUBSCRIPTION
}
