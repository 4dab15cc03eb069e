/*
 * Seat booking states by server code with their display text; stateOf falls back to Processing for
 * a null or unknown code, so 8 gives Processing.
 */
package cn.lorleto.core.data

enum class OrderSeatStatus(val status: Int, val statusDesc: String) {
    Processing(0, "处理中"),
    OrderSuccess(1, "预订成功"),
    OrderFailed(2, "预订失败"),
    Unlock(3, "已解锁"),
    StoreCancel(4, "门店取消"),
    UserCancel(5, "用户取消"),
    OutTimeCancel(6, "超时取消"),
    NoMoneyCancel(7, "余额不足取消");

    companion object {
        fun stateOf(status: Int?): OrderSeatStatus = values().firstOrNull { it.status == status } ?: Processing
    }
}
