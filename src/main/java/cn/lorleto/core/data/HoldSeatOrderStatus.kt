/*
 * Maps a booking status code to a constant carrying its Chinese display label; an unknown or null
 * code gives Closed, not Processing.
 */
package cn.lorleto.core.data

enum class HoldSeatOrderStatus(val status: Int, val statusDesc: String) {
    Processing(0, "下单中"),
    Waited(1, "待到店"),
    UnCompleted(2, "使用中"),
    Completed(3, "已完成"),
    Cancel(4, "已取消"),
    Closed(5, "已关闭"),
    OrderFailed(6, "下单失败"),
    Releasing(7, "释放中"),
    ReleaseSuccess(8, "已释放"),
    ReleaseFailed(9, "释放失败");

    companion object {
        fun stateOf(status: Int?): HoldSeatOrderStatus = values().firstOrNull { it.status == status } ?: Closed
    }
}
