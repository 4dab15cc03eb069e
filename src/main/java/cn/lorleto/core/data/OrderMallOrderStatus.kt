package cn.lorleto.core.data

/**
 * Status of a mall order. The _VIRTURE forms are those of virtual goods, _COUPON those of
 * coupon packs, and _ALI/_WECHART name the channel a refund went back through.
 */
enum class OrderMallOrderStatus(val status: Int, val statusDesc: String) {
    UnPay(0, "待付款"),
    UnPay_VIRTURE(1, "待付款"),
    UnDelivered(2, "待发货"),
    UnReceived(3, "待收货"),
    Completed(4, "已完成"),
    UnUsed(5, "待使用"),
    Used(6, "已使用"),
    Cancel(7, "已取消"),
    Cancel_VIRTURE(8, "已取消"),
    PayOvertime(9, "支付超时"),
    PayOvertime_VIRTURE(10, "支付超时"),
    Refunded_ALI(11, "已退款"),
    Refunded_WECHART(12, "已退款"),
    Refunded_ALI_VIRTURE(13, "已退款"),
    Refunded_WECHART_VIRTURE(14, "已退款"),
    Refunded_ALI_COUPON(15, "已退款"),
    Refunded_WECHART_COUPON(16, "已退款"),
    RefundedFail_ALI(17, "退款失败"),
    RefundedFail_WECHART(18, "退款失败"),
    RefundedFail_Virtual_ALI(19, "退款失败"),
    RefundedFail_Virtual_WECHART(20, "退款失败"),
    INVALID(21, "无效订单");

    companion object {
        fun stateOf(status: Int?): OrderMallOrderStatus = values().firstOrNull { it.status == status } ?: INVALID
    }
}
