package cn.lorleto.core.data

data class UserMealDiscountBody(
    val useAbleList: List<UserMealCouponBody>?
)
