package cn.lorleto.core.data

/**
 * A coupon for buying a YuLe card; rewardValue is its amount in yuan.
 */
data class YuLeCoupon(
    val ticketId: String?,
    val ticketName: String?,
    val validDate: String?,
    val condition: String?,
    val rewardValue: Double = 0.0,
    var selected: Boolean = false
) {
    fun updateSelected(selected: Boolean) {
        this.selected = selected
    }
}
