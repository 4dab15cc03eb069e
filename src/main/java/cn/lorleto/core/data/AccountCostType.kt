package cn.lorleto.core.data

/**
 * Direction of a balance record: IN is a recharge, OUT a spend, POS a till entry whose
 * sign decides; ALL asks for every record.
 */
enum class AccountCostType {
    ALL,
    IN,
    OUT,
    POS
}
