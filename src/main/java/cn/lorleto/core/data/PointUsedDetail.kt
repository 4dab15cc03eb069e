package cn.lorleto.core.data

/**
 * One point record.
 */
data class PointUsedDetail(
    val type: CostType?,
    val title: String?,
    val serviceTime: String?,
    val amount: Double?
)
