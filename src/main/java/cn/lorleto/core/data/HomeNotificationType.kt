/*
 * The two kinds a [HomeNotification] can be; its notificationType holds one of them, or null.
 */
package cn.lorleto.core.data

enum class HomeNotificationType {
    Coupon,
    Task
}
