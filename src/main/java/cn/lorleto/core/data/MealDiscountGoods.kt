package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A cart line sent when asking which coupons apply: its category codes, price and count.
 */
@Parcelize
data class MealDiscountGoods(
    val majorType: String?,
    val secondType: String?,
    val thirdType: String?,
    val goodsPrice: Double?,
    val sellNum: Int?,
    val skuCode: String?
) : Parcelable
