/*
 * Meal order states by server code with their display text; stateOf returns Closed for a null or
 * unmatched code, so an unknown state shows as closed.
 */
package cn.lorleto.core.data

enum class OrderMealOrderStatus(val status: Int, val statusDesc: String) {
    UnPay(0, "待支付"),
    Paying(1, "支付中"),
    PayFailed(2, "支付失败"),
    UnCompleted(3, "制作中"),
    Waited(4, "待取餐"),
    Completed(5, "已完成"),
    Cancel(6, "已取消"),
    Closed(7, "已关闭"),
    Releasing(8, "退款中"),
    ReleaseSuccess(9, "已退款"),
    RefuseFail(10, "退款失败");

    companion object {
        fun stateOf(status: Int?): OrderMealOrderStatus = values().firstOrNull { it.status == status } ?: Closed
    }
}
