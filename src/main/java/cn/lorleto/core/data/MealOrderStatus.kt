package cn.lorleto.core.data

/**
 * Status of a meal order; 1, 8 and 9 are the unfinished ones.
 */
enum class MealOrderStatus(val status: Int, val statusDesc: String) {
    UnPay(0, "待支付"),
    UnCompleted(1, "制作中"),
    Completed(2, "已完成"),
    Cancel(3, "已取消"),
    CompletedFail(4, "制作失败"),
    RefundClosed(5, "已关闭"),
    ReleaseSuccess(6, "已退款"),
    Waited(8, "待取餐"),
    Releasing(9, "退款中");

    companion object {
        fun stateOf(status: Int?): MealOrderStatus = values().firstOrNull { it.status == status } ?: Cancel
    }
}
