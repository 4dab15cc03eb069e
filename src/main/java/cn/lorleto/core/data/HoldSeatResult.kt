/*
 * Holds one seat-hold order (times, access codes, seats, store details, status codes and fees) and
 * lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor share a fixed field order: each nullable number is a 1/0 presence flag followed by
 * the value when present, each list is a flag, a count and then its elements, and strings are
 * written directly. CREATOR rebuilds instances through that constructor. The computed members
 * below turn the raw fields into display strings, amounts and status types.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.DateUtil
import com.app.uicomponent.util.ResourceHelper2

/**
 * The defaults of 1 for systemType and paymentStatus apply only to direct construction, because
 * the Parcel constructor passes every argument and keeps a null that was read.
 */
data class HoldSeatResult(
        //折扣费用
        val allFee: Double?,
        //租用时间
        val beginTime: Long?,
        //归还时间
        val endTime: Long?,
        //座位密码
        val commonCode: String?,
        //解锁密码
        val unlockCode: String?,
        //座位号
        val clientNos: java.util.ArrayList<String>?,
        //店铺名称
        var storeName: String?,
        //地址
        val storeAddress: String?,
        //手机号
        val mobile: String?,
        //订单号
        val orderNo: String?,
        //订单状态
        var status: Int?,
        //客户类型
        val clientType: Int?,
        //计费方案
        val systemType: Int? = 1,
        //支付状态
        val paymentStatus: Int? = 1,
        val chargingMode: Int?,
        //订单包返
        val orderGift: Int?,
        //订单费用详细
        val feeDetailBody: java.util.ArrayList<SeatOrderFeeDetail>?,
        //总费用 --- cent
        val totalFee: Int?,
        val storeLat: String?,
        val storeLng: String?
) : Parcelable {
    /**
     * Reads must follow exactly the order used by writeToParcel. A field added or moved on only
     * one side shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            // presence flag, then the element count
            parcel.readInt().let { flag ->
                if (flag != 0) {
                    // Only a nonzero flag means a count and elements follow; a zero flag restores
                    // null rather than an empty list.
                    var list = arrayListOf<String>()
                    var length = parcel.readInt()
                    // The count is decremented down to zero, so a count of 2 reads exactly two
                    // strings and a count of 0 yields an empty list.
                    while (length != 0) {
                        list.add(parcel.readString())
                        length--
                    }
                    list
                } else {
                    null
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt().let { flag ->
                if (flag != 0) {
                    var list = arrayListOf<SeatOrderFeeDetail>()
                    var length = parcel.readInt()
                    while (length != 0) {
                        // Each entry consumes its own bytes through SeatOrderFeeDetail's creator,
                        // so the next entry is read from where it stops.
                        list.add(SeatOrderFeeDetail.CREATOR.createFromParcel(parcel))
                        length--
                    }
                    list
                } else {
                    null
                }
            },
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString())

    /**
     * Every branch writes its flag before its value so that the constructor can tell null from
     * present.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (allFee != null) {
            parcel.writeInt(1)
            parcel.writeDouble(allFee)
        } else {
            parcel.writeInt(0)
        }

        if (beginTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        } else {
            parcel.writeInt(0)
        }

        if (endTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(endTime)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(commonCode)
        parcel.writeString(unlockCode)

        // For the seats ["A1", "A2"] this writes 1, 2, "A1", "A2"; for null it writes only 0.
        if (clientNos != null) {
            parcel.writeInt(1)
            val size = clientNos.size
            parcel.writeInt(size)
            clientNos.forEach {
                parcel.writeString(it)
            }
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(storeName)
        parcel.writeString(storeAddress)
        parcel.writeString(mobile)
        parcel.writeString(orderNo)

        if (status != null) {
            parcel.writeInt(1)
            // status is a var, so the compiler cannot smart-cast it after the null check, and the
            // just-checked value is asserted non-null.
            parcel.writeInt(status!!)
        } else {
            parcel.writeInt(0)
        }

        if (clientType != null) {
            parcel.writeInt(1)
            parcel.writeInt(clientType)
        } else {
            parcel.writeInt(0)
        }

        if (systemType != null) {
            parcel.writeInt(1)
            parcel.writeInt(systemType)
        } else {
            parcel.writeInt(0)
        }

        if (paymentStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(paymentStatus)
        } else {
            parcel.writeInt(0)
        }

        if (chargingMode != null) {
            parcel.writeInt(1)
            parcel.writeInt(chargingMode)
        } else {
            parcel.writeInt(0)
        }

        if (orderGift != null) {
            parcel.writeInt(1)
            parcel.writeInt(orderGift)
        } else {
            parcel.writeInt(0)
        }

        if (feeDetailBody != null) {
            parcel.writeInt(1)
            val size = feeDetailBody.size
            parcel.writeInt(size)
            feeDetailBody.forEach {
                // Each entry writes its own layout here, which the loop at read time consumes in
                // the same order.
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (totalFee != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalFee)
        } else {
            parcel.writeInt(0)
        }
        // The coordinates go last and are matched by the final two readString calls.
        parcel.writeString(storeLat)
        parcel.writeString(storeLng)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HoldSeatResult> {

        override fun createFromParcel(parcel: Parcel): HoldSeatResult {
            return HoldSeatResult(parcel)
        }

        override fun newArray(size: Int): Array<HoldSeatResult?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Formats only the clock part of beginTime through DateUtil.
     */
    val beginDate: String
        get() = DateUtil.formatClock(beginTime)

    /**
     * Wraps the begin-to-end range in the online_order_time resource string.
     */
    val orderLeaveDate: String
        get() = ResourceHelper2.getFormattedString(R.string.online_order_time, DateUtil.formatTimeRange(beginTime, endTime))


    val endDateOnly: String
        get() = DateUtil.formatClock(endTime)

    /**
     * Unlike endDateOnly, this wraps the end clock in the same resource string.
     */
    val endDate: String
        get() = ResourceHelper2.getFormattedString(R.string.online_order_time, DateUtil.formatClock(endTime))

    /**
     * totalFee is stored in cents, so 1250 becomes 12.5, and null becomes 0.0. Dividing by 100.0
     * keeps the fraction, which integer division would drop.
     */
    fun getTotalFee(): Double {
        return (totalFee ?: 0) / 100.0
    }

    /**
     * Passes the converted amount, such as 12.5, to ArithmeticUtils.formatTwoDecimals.
     */
    val totalSeatFee: String
        get() = ArithmeticUtils.formatTwoDecimals(getTotalFee())

    /**
     * Counts fee-detail entries rather than clientNos, and gives 0 when the list is null.
     */
    val totalSeatSize: Int
        get() = feeDetailBody?.size ?: 0

    val payStatus: OrderPayStatus
        get() {
            return OrderPayStatus.typeOf(paymentStatus)
        }

    /**
     * Passes the raw, possibly null, status code to HoldSeatOrderStatus.stateOf.
     */
    fun getStatus(): HoldSeatOrderStatus {
        return HoldSeatOrderStatus.stateOf(status)
    }

    fun getOrderGift(): OrderGift {
        return OrderGift.typeOf(orderGift)
    }

    /**
     * True only when ChargeSystemType.typeOf maps systemType to Second.
     */
    val isNewSystemType: Boolean
        get() {
            return ChargeSystemType.typeOf(systemType) == ChargeSystemType.Second
        }

    /**
     * A null allFee reads as 0.0.
     */
    fun getAllFee(): Double {
        return allFee ?: 0.0
    }
}
