package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A coupon usable on a meal order. couponRuleType "1" is money off, where value is in cents;
 * "2" is a drink discount, where value is the percentage paid (85 for 8.5 折). The prices are
 * set on the device once the coupon has been checked against the cart.
 */
@Parcelize
data class UserMealCouponBody(
    val code: String?,
    val name: String?,
    val couponName: String?,
    val couponDes: String?,
    val couponRuleType: String?,
    val couponSource: Int?,
    val type: Int?,
    val subType: Int?,
    val value: Int?,
    val minConsume: Double = 0.0,
    val validDate: String?,
    var isSelected: Boolean = false,
    var totalGoodsSalesPrice: Double? = null,
    var totalOffPrice: Double? = null
) : Parcelable {
    val couponValue: Double
        get() = (value ?: 0) / 100.0
}
