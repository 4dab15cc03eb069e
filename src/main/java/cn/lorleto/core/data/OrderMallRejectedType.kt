/*
 * Maps after-sales type codes 1 to 4 to their kind; a null or unknown code falls back to REFUND.
 */
package cn.lorleto.core.data

enum class OrderMallRejectedType(val type: Int, val typeDesc: String) {
    REFUND(1, "仅退款"),
    GOOD_REFUND(2, "退货退款"),
    RETURN(3, "退货"),
    EXCHANGE(4, "换货");

    companion object {
        fun typeOf(type: Int?): OrderMallRejectedType = values().firstOrNull { it.type == type } ?: REFUND
    }
}
