/*
 * Maps each after-sales status code to an enum value with its display message. Several values
 * share one message and differ only in the code, such as the variants for virtual goods, coupon
 * packages, returns and exchanges.
 */
package cn.lorleto.core.data

/**
 * Status of a mall after-sales application.
 */
enum class OrderMallRefuseStatus(val status: Int, val message: String) {
    /**
     * Code 0 is the first value and also the fallback of stateOf.
     */
    APPLY(0, "退款申请中"),
    APPLY_VIRTUAL(1, "退款申请中"),
    APPLY_COUPON_PACKAGE(2, "退款申请中"),
    APPLY_RETURN(3, "退货申请中"),
    APPLY_EXCHANGE(4, "换货申请中"),
    REFUNDING(5, "退款中"),
    REFUNDING_VIRTUAL(6, "退款中"),
    REFUNDING_COUPON_PACKAGE(7, "退款中"),
    REFUNDING_RETURN(8, "退款中"),
    REFUND_SUCCESS(9, "退款成功"),
    REFUND_SUCCESS_VIRTUAL(10, "退款成功"),
    REFUND_SUCCESS_VIRTUAL_EXPIRED(11, "过期退款成功"),
    REFUND_SUCCESS_COUPON_PACKAGE(12, "退款成功"),
    REFUND_FAIL_REFUSED(13, "退款失败"),
    CLOSED_FAIL_REFUSED(14, "申请被拒绝"),
    CLOSED_REVOCATION(15, "已撤销申请"),
    CLOSED_REVOCATION_RETURN(16, "已撤销申请"),
    CLOSED_REVOCATION_EXCHANGE(17, "已撤销申请"),
    CLOSED_OVER_LIMIT(18, "超时关闭"),
    CLOSED_OVER_LIMIT_RETURN(19, "超时关闭"),
    CLOSED_OVER_LIMIT_EXCHANGE(20, "超时关闭"),
    CLOSED_OVER_LIMIT_TIMES(21, "申请次数超限"),
    CLOSED_OVER_LIMIT_TIMES_RETURN(22, "申请次数超限"),
    CLOSED_OVER_LIMIT_TIMES_EXCHANGE(23, "申请次数超限"),
    PROCESSING_RETURN(24, "退货处理中"),
    PROCESSING_BUYER_DELIVERY(25, "待买家寄回"),
    PROCESSING_EXCHANGE(26, "换货处理中"),
    PROCESSING_EXCHANGE_BUYER_DELIVERY(27, "待买家寄回"),
    PROCESSING_EXCHANGE_WAIT_SELLER_DELIVERY(28, "待卖家发货"),
    PROCESSING_EXCHANGE_SELLER_DELIVERY(29, "卖家已发货"),
    RETURN_SUCCESS(30, "退货成功"),
    EXCHANGE_SUCCESS(31, "换货成功");

    companion object {
        /**
         * Searches all values in order; a null or unknown code falls back to APPLY, so for example
         * 32 yields APPLY.
         */
        fun stateOf(status: Int?): OrderMallRefuseStatus = values().firstOrNull { it.status == status } ?: APPLY
    }
}
