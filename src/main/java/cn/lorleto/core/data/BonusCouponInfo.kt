package cn.lorleto.core.data

/**
 * The coupons given to the member as a bonus, with the pictures of their dialog.
 */
data class BonusCouponInfo(
    val uiConfig: BonusUiConfig?,
    val couponList: List<BonusCoupon>?
)
