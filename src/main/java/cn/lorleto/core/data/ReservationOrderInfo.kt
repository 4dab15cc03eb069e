/*
 * Holds one reservation order and gives the UI ready-to-show values built from its fields. Client
 * numbers come from two places: the seat list or the comma-joined clientNos string. Status and
 * payment codes go to enums through their typeOf and stateOf lookups. The fee is shown with two
 * decimals. Parceling is written by hand, so writeToParcel and CREATOR.createFromParcel must
 * handle the same fields in the same order, including the nested store and seat records, or every
 * later value is misread.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import com.app.uicomponent.util.ResourceHelper2
import java.math.BigDecimal

/**
 * The non-null String fields orderNo, paymentStatus, paymentStatusDesc, commonCode, beginTime,
 * endTime and costDesc are read back with !!, so a parcel holding null for any of them throws when
 * rebuilt.
 */
data class ReservationOrderInfo(
    val orderNo: String,
    val orderGift: Int,
    // 解锁码
    val unlockCode: String?,
    // 所有clientNo
    val clientNos: String?,
    // 预订座位数量
    val holdseatNum: Int,
    // 订单状态
    val orderStatus: String?,
    val orderStatusDesc: String?,
    // 支付状态
    val paymentStatus: String,
    val paymentStatusDesc: String,
    // 支付方式
    val paymentWay: Int,
    val paymentWayDesc: String?,

    val commonCode: String,
    // 收费起始时间
    val beginTime: String,
    // 收费截止时间
    val endTime: String,
    // 总计费用
    val totalFee: BigDecimal,
    // 计费描述
    val costDesc: String,
    val systemType: Int,
    val storeInfo: ReservationOrderStoreInfo,
    val orderSeatInfos: List<ReservationOrderSeatInfo>?,
    // 失败的座位
    val failOrderSeatInfos: List<ReservationOrderSeatInfo>?
) : Parcelable {

    fun getBeginDate(): String = beginTime

    /**
     * Builds a new list of each seat's clientNo, in seat order. A null or empty orderSeatInfos
     * gives an empty list. It never reads clientNos, so its result can differ from
     * getClientNoList.
     */
    fun getClientList(): ArrayList<String> {
        val list = ArrayList<String>()
        if (orderSeatInfos != null && orderSeatInfos!!.isNotEmpty()) {
            for (info in orderSeatInfos!!) {
                list.add(info.clientNo)
            }
        }
        return list
    }

    /**
     * Splits clientNos on commas without trimming: "A1,B2" gives [A1, B2], "A1" gives [A1], and
     * null or "" gives an empty list. "A1," gives [A1, ""] because split keeps the trailing empty
     * piece.
     */
    fun getClientNoList(): ArrayList<String> {
        val list = ArrayList<String>()
        clientNos?.apply {
            if (this.isNotEmpty()) {
                if (this.contains(",")) {
                    val collection = this.split(",")
                    if (collection.isNotEmpty()) {
                        list.addAll(collection)
                    }
                } else {
                    list.add(this)
                }
            }
        }
        return list
    }

    fun getCostDes(): String = costDesc

    fun getEndDateOnly(): String = endTime

    fun getOrderLeaveDate(): String {
        // Joins the two times with a slash before putting them into the string resource, so
        // beginTime "10:00" and endTime "12:00" pass "10:00/12:00".
        return ResourceHelper2.getFormattedString(R.string.online_order_time, "$beginTime/$endTime")
    }

    fun getOrderStoreAddress(): String = storeInfo.orderStoreAddress

    fun getOrderStoreMobile(): String = storeInfo.orderStoreMobile

    fun getOrderStoreName(): String = storeInfo.orderStoreName

    fun getPayStatus(): ReservationOrderPayStatus = ReservationOrderPayStatus.typeOf(paymentStatus)

    fun getPayStatusDes(): String = paymentStatusDesc

    /**
     * Returns a fixed label only when paymentWayDesc is null; an empty string is returned as it
     * is.
     */
    fun getPayWayDes(): String = paymentWayDesc ?: "示例钱包支付"

    fun getStatus(): ReservationOrderStatus = ReservationOrderStatus.stateOf(orderStatus)

    fun getStatusDes(): String = orderStatusDesc ?: ""

    /**
     * Goes through the Double from getTotalFee, so the BigDecimal becomes a double before it is
     * formatted to two decimals.
     */
    fun getTotalSeatFee(): String = ArithmeticUtils.formatTwoDecimals(getTotalFee())

    fun getTotalSeatSize(): Int = if (orderSeatInfos == null) {
        0
    } else orderSeatInfos!!.size

    /**
     * True only when systemType maps to ChargeSystemType.Second; every other mapped value counts
     * as not new.
     */
    fun isNewSystemType(): Boolean {
        val systemTypeEnum = ChargeSystemType.typeOf(systemType)
        return systemTypeEnum == ChargeSystemType.Second
    }

    fun getOrderGift(): OrderGift = OrderGift.typeOf(orderGift)

    fun getTotalFee(): Double = totalFee.toDouble()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the format that createFromParcel reads back. Nullable strings rely
     * on writeString's null handling, while each seat list is written as a presence flag, then its
     * size, then each item.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(orderNo)
        out.writeInt(orderGift)
        out.writeString(unlockCode)
        out.writeString(clientNos)
        out.writeInt(holdseatNum)
        out.writeString(orderStatus)
        out.writeString(orderStatusDesc)
        out.writeString(paymentStatus)
        out.writeString(paymentStatusDesc)
        out.writeInt(paymentWay)
        out.writeString(paymentWayDesc)
        out.writeString(commonCode)
        out.writeString(beginTime)
        out.writeString(endTime)
        // totalFee goes through Java serialization, and createFromParcel casts the read value back
        // to BigDecimal.
        out.writeSerializable(totalFee)
        out.writeString(costDesc)
        out.writeInt(systemType)
        // Store info is written inline with no type header, so the reader must call
        // ReservationOrderStoreInfo.CREATOR directly at this same position.
        storeInfo.writeToParcel(out, flags)
        // A flag of 0 marks a null list, while 1 followed by size 0 marks an empty one, so null
        // and empty stay distinct after a round trip.
        if (orderSeatInfos == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(orderSeatInfos!!.size)
            for (info in orderSeatInfos!!) {
                info.writeToParcel(out, flags)
            }
        }
        // Failed seats use the same flag, size and items layout as orderSeatInfos and come after
        // it.
        if (failOrderSeatInfos == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(failOrderSeatInfos!!.size)
            for (info in failOrderSeatInfos!!) {
                info.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReservationOrderInfo> =
            object : Parcelable.Creator<ReservationOrderInfo> {
                override fun createFromParcel(parcel: Parcel): ReservationOrderInfo {
                    // Each read takes the next value in the order writeToParcel wrote it; !!
                    // throws if a non-null field arrived as null.
                    val orderNo = parcel.readString()!!
                    val orderGift = parcel.readInt()
                    val unlockCode = parcel.readString()
                    val clientNos = parcel.readString()
                    val holdseatNum = parcel.readInt()
                    val orderStatus = parcel.readString()
                    val orderStatusDesc = parcel.readString()
                    val paymentStatus = parcel.readString()!!
                    val paymentStatusDesc = parcel.readString()!!
                    val paymentWay = parcel.readInt()
                    val paymentWayDesc = parcel.readString()
                    val commonCode = parcel.readString()!!
                    val beginTime = parcel.readString()!!
                    val endTime = parcel.readString()!!
                    val totalFee = parcel.readSerializable() as BigDecimal
                    val costDesc = parcel.readString()!!
                    val systemType = parcel.readInt()
                    val storeInfo =
                        ReservationOrderStoreInfo.CREATOR.createFromParcel(parcel)
                    var orderSeatInfos: MutableList<ReservationOrderSeatInfo>? = null
                    // Any nonzero flag means a size and that many seat records follow; otherwise
                    // the list stays null and nothing more is read for it.
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        orderSeatInfos = ArrayList(size)
                        for (i in 0 until size) {
                            orderSeatInfos.add(
                                ReservationOrderSeatInfo.CREATOR.createFromParcel(parcel)
                            )
                        }

                    }
                    var failOrderSeatInfos: MutableList<ReservationOrderSeatInfo>? = null
                    // Must run after the orderSeatInfos block, because the failed-seat flag sits
                    // right behind the last ordered seat record.
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        failOrderSeatInfos = ArrayList(size)
                        for (i in 0 until size) {
                            failOrderSeatInfos.add(
                                ReservationOrderSeatInfo.CREATOR.createFromParcel(parcel)
                            )
                        }

                    }
                    return ReservationOrderInfo(
                        orderNo,
                        orderGift,
                        unlockCode,
                        clientNos,
                        holdseatNum,
                        orderStatus,
                        orderStatusDesc,
                        paymentStatus,
                        paymentStatusDesc,
                        paymentWay,
                        paymentWayDesc,
                        commonCode,
                        beginTime,
                        endTime,
                        totalFee,
                        costDesc,
                        systemType,
                        storeInfo,
                        orderSeatInfos,
                        failOrderSeatInfos
                    )
                }

                // Parcelable.Creator needs this for typed arrays; it returns an array of the given
                // size with every entry null.
                override fun newArray(size: Int): Array<ReservationOrderInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
