/*
 * Matches classifyName to a constant's name exactly and case-sensitively, so renaming a constant
 * changes what matches; any other name or null gives ShopConsume.
 */
package cn.lorleto.core.data

/**
 * Coupon class, sent by name in classifyName.
 */
enum class CouponClassifyType {
    ChargeConsume,
    ShopConsume,
    EmployeeConsume,
    PartnerConsume,
    ExternalConsume,
    LotteryAward,
    YVipChargeConsume;

    companion object {
        fun stateOf(name: String?): CouponClassifyType = values().firstOrNull { it.name == name } ?: ShopConsume
    }
}
