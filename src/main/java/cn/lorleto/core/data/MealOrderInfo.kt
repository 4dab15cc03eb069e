package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A meal order in a list. status is a [MealOrderStatus] code, orderPayableAmount is in cents
 * and the times read "yyyy-MM-dd HH:mm:ss".
 */
@Parcelize
data class MealOrderInfo(
    val orderNo: String?,
    val status: Int?,
    val orderStatusDes: String?,
    val shopName: String?,
    val takeCode: String?,
    val createTime: String?,
    val payTime: String?,
    val orderPayableAmount: Int?,
    val goodsVoList: List<MealOrderGoods>?
) : Parcelable {
    val orderStatus: MealOrderStatus
        get() = MealOrderStatus.stateOf(status)

    val orderNoInfo: String
        get() = orderNo ?: ""

    val orderTotalPayableAmount: Double
        get() = (orderPayableAmount ?: 0) / 100.0

    /** Creation time in milliseconds; now when it is missing or unreadable. */
    val orderCreateTimeEN: Long
        get() = toMillis(createTime)

    /** Pay time in milliseconds; now when it is missing or unreadable. */
    val orderPayTimeEn: Long
        get() = toMillis(payTime)

    private fun toMillis(time: String?): Long {
        if (time.isNullOrEmpty()) return System.currentTimeMillis()
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time)?.time ?: System.currentTimeMillis()
        } catch (e: ParseException) {
            System.currentTimeMillis()
        }
    }
}
