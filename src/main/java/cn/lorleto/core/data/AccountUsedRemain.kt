package cn.lorleto.core.data

/**
 * A month of balance records: billList newest first; consumeSum and rechargeSum count the records out
 * and in, consumeCash and rechargeCash are their totals as shown.
 */
data class AccountUsedRemain(
    val billList: List<AccountUsedDetail>?,
    val consumeSum: Int = 0,
    val consumeCash: String?,
    val rechargeSum: Int = 0,
    val rechargeCash: String?
)
