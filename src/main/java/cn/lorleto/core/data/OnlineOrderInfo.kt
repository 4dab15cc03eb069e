/*
 * Holds one online order and turns its raw fields into display strings, a client list, a combined
 * fee and status flags. Instances pass between Android components as a Parcelable: the parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR calls that
 * constructor. Formatted texts come from string resources through ResourceHelper2. Both amounts
 * are nullable BigDecimal values and are summed as Double for display.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import com.app.uicomponent.util.ResourceHelper2
import java.math.BigDecimal

/**
 * 线上订单
 */
data class OnlineOrderInfo(
    val orderNo: String,
    val clientNo: String?,
    val holdseatNum: Int,
    val orderTime: String,
    val orderEndTime: String,
    val orderRealPayAmount: BigDecimal?,//订单的实付金额
    val orderRealPayGivingAmount: BigDecimal?,
    val orderStatus: String,
    val orderStatusDesc: String?,
    val systemType: Int,
    val commonCode: String,
    val storeName: String,
    val unlockCode: String?//解锁码
) : Parcelable {

    /**
     * Reads fields back in writeToParcel order, so adding or reordering a field means changing
     * both places. Each !! read throws if that field came through as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as BigDecimal?,
        parcel.readSerializable() as BigDecimal?,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        parcel.writeString(clientNo)
        parcel.writeInt(holdseatNum)
        parcel.writeString(orderTime)
        parcel.writeString(orderEndTime)
        // writeSerializable accepts null and keeps the BigDecimal scale, which matches the
        // nullable readSerializable casts.
        parcel.writeSerializable(orderRealPayAmount)
        parcel.writeSerializable(orderRealPayGivingAmount)
        parcel.writeString(orderStatus)
        parcel.writeString(orderStatusDesc)
        parcel.writeInt(systemType)
        parcel.writeString(commonCode)
        parcel.writeString(storeName)
        parcel.writeString(unlockCode)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    val beginDate: String
        get() = orderTime

    /**
     * Splits clientNo on commas, building a new list on each access: "A,B" gives [A, B], "A" gives
     * [A], and null or empty gives an empty list.
     */
    val clientList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            if (!clientNo.isNullOrEmpty()) {
                if (clientNo.contains(",")) {
                    val collection = clientNo.split(",")
                    if (collection.isNotEmpty()) {
                        list.addAll(collection)
                    }
                }
                else {
                    list.add(clientNo)
                }
            }
            return list
        }

    val endDate: String
        get() = ResourceHelper2.getFormattedString(R.string.online_order_time, orderEndTime)

    val endDateOnly: String
        get() = orderEndTime

    /**
     * Formats totalFee to two decimals before inserting it into the pay-money template.
     */
    val formatTotalFee: String
        get() {
            return ResourceHelper2.getFormattedString(
                R.string.format_pay_money,
                ArithmeticUtils.formatTwoDecimals(totalFee)
            )
        }

    /**
     * Applies the same comma rule as clientList but joins for display: "A,B" becomes "A | B", and
     * null or empty gives "".
     */
    val orderClientNo: String
        get() {
            if (!clientNo.isNullOrEmpty()) {
                return if (clientNo.contains(",")) {
                    clientNo.replace(",", " | ")
                }
                else clientNo
            }
            return ""
        }

    val orderLeaveBegin: String
        get() = ResourceHelper2.getFormattedString(R.string.online_order_time_begin, orderTime)

    /**
     * Nests two formats: first the start and end day range, then that range is wrapped in the same
     * online_order_time template that endDate uses.
     */
    val orderLeaveDate: String
        get() {
            val timeRange = ResourceHelper2.getFormattedString(R.string.hold_seat_format_day, orderTime, orderEndTime)
            return ResourceHelper2.getFormattedString(R.string.online_order_time, timeRange)
        }

    val orderLeaveEnd: String
        get() = ResourceHelper2.getFormattedString(R.string.online_order_time_end, orderEndTime)

    val orderStoreName: String
        get() = storeName

    val orderUnlockCode: String
        get() {
            return unlockCode ?: ""
        }

    val status: ReservationOrderStatus
        get() = ReservationOrderStatus.stateOf(orderStatus)

    val statusDes: String
        get() {
            return orderStatusDesc ?: ""
        }

    /**
     * Adds the paid and giving amounts, skipping a null one: 10.00 and 2.50 give 12.5, 10.00 alone
     * gives 10.0, and both null give 0.0. Both values become Double before ArithmeticUtils.add.
     */
    val totalFee: Double
        get() {
            return when {
                orderRealPayAmount != null && orderRealPayGivingAmount != null -> ArithmeticUtils.add(
                    orderRealPayAmount.toDouble(),
                    orderRealPayGivingAmount.toDouble()
                )
                orderRealPayAmount != null -> orderRealPayAmount.toDouble()
                orderRealPayGivingAmount != null -> orderRealPayGivingAmount.toDouble()
                else -> 0.0
            }
        }

    /**
     * True when any non-null amount is strictly positive. The > operator compares through
     * compareTo, so 0.00 counts as zero, and both null give false.
     */
    val isChargingMode: Boolean
        get() {
            return when {
                orderRealPayAmount != null && orderRealPayGivingAmount != null -> orderRealPayAmount > BigDecimal.ZERO || orderRealPayGivingAmount > BigDecimal.ZERO
                orderRealPayAmount != null -> orderRealPayAmount > BigDecimal.ZERO
                orderRealPayGivingAmount != null -> orderRealPayGivingAmount > BigDecimal.ZERO
                else -> false
            }
        }

    /**
     * True only when typeOf maps systemType to ChargeSystemType.Second.
     */
    val isNewSystemType: Boolean
        get() = ChargeSystemType.typeOf(systemType) == ChargeSystemType.Second

    /**
     * The companion is named CREATOR so that it serves as the Parcelable.Creator. newArray returns
     * an array of nulls, which the caller then fills.
     */
    companion object CREATOR : Parcelable.Creator<OnlineOrderInfo> {
        override fun createFromParcel(parcel: Parcel): OnlineOrderInfo {
            return OnlineOrderInfo(parcel)
        }

        override fun newArray(size: Int): Array<OnlineOrderInfo?> {
            return arrayOfNulls(size)
        }
    }
}
