package cn.lorleto.core.data

/**
 * What a recharge in a store offers: the amounts, the activities (valid for the member, and not), the
 * member's recharge coupons there.
 */
data class RechargeDiscountBody(
    val moneyList: List<Int>?,
    val validActivityList: ArrayList<RechargeActivityNewBody>?,
    val invalidActivityList: ArrayList<RechargeActivityNewBody>?,
    val ticketList: ArrayList<RechargeCouponBody>?
)
