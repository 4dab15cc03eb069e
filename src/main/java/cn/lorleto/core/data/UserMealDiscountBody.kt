/*
 * Carries the server's usable meal coupons; the list may be null.
 */
package cn.lorleto.core.data

data class UserMealDiscountBody(
    val useAbleList: ArrayList<UserMealCouponBody>?
)
