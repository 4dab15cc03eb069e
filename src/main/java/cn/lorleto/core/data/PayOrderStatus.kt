package cn.lorleto.core.data

/**
 * Recharge result sent by name; any other status means paid.
 */
enum class PayOrderStatus {
    Init,
    Invalid
}
