package cn.lorleto.core.data

/**
 * One balance record. The amount of the record is consumeCash plus rechargeCash.
 */
data class AccountUsedDetail(
    val type: AccountCostType?,
    val consumptionTypeName: String?,
    val shopName: String?,
    val serviceTime: String?,
    val consumeCash: Double = 0.0,
    val rechargeCash: Double = 0.0
) {
    val formatShopName: String
        get() = if (shopName.isNullOrEmpty()) "" else shopName
}
