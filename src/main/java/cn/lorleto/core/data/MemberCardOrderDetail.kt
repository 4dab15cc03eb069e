package cn.lorleto.core.data

/**
 * Detail of a member card purchase; the amounts are display text, ticketAmount the coupon
 * amount used.
 */
data class MemberCardOrderDetail(
    val orderId: String?,
    val cardName: String?,
    val beginDate: String?,
    val expiredDate: String?,
    val buyChannel: String?,
    val orderPayWay: String?,
    val cardTotalAmount: String?,
    val orderTotalAmount: String?,
    val couponAmount: String?,
    val realPayAmount: String?,
    val ticketAmount: Double = 0.0
)
