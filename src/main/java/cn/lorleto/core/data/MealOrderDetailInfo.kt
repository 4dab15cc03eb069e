/*
 * Holds the detail of one meal order, turns its stored status code and timestamps into display
 * values through MealOrderStatus and DateUtil, and divides its money fields by 100 for display. It
 * also flattens itself into an Android Parcel so it can be passed between components.
 * createFromParcel rebuilds the object by reading fields in exactly the order writeToParcel writes
 * them, so any added, removed or reordered field must be changed in both places together.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.common.util.DateUtil

/**
 * Only commonCode, createTime, orderNo, goodsNum and orderStatus are non-null; every other field
 * may be absent and is handled with a null check below.
 */
data class MealOrderDetailInfo(
        val clientNo: String?,
        val commonCode: String,
        val completeTime: String?,
        val createTime: String,
        val deliveryWay: Int?,
        val failReason: String?,
        val goodsList: List<MealOrderGoods>?,
        val goodsNum: Int,
        val orderAmount: Int?,
        val orderNo: String,
        val orderDesc: String?,
        val orderPayableAmount: Int?,
        val orderRealPayAmount: Int?,
        val orderRealPayGivingAmount: Int?,
        val orderStatus: Int,
        val orderTime: String?,
        val orderType: Int?,
        val payStatus: Int?,
        val payTime: String?,
        val payWay: Int?,
        val serverDateTime: String?,
        val shopAdd: String?,
        val shopName: String?,
        val shopPhone: String?,
        val shopProvince: String?,
        val takeCode: String?,
        val totalDiscountAmount: Int?,
        val updateTime: String?,
        val userRemark: String?) : Parcelable {
    fun getOrderStatus(): MealOrderStatus{
        return MealOrderStatus.stateOf(orderStatus)
    }
    fun getOrderTotalPayableAmountValue(): Int{
        // A missing payable amount is reported as 0 instead of null, so callers can do arithmetic
        // without checking.
        return orderPayableAmount ?: 0
    }
    // amounts are stored in cents
    fun getOrderTotalPayableAmount(): Double{
        // For example, orderPayableAmount 1250 gives 12.5, and null gives 0.0 rather than
        // throwing.
        return if (orderPayableAmount==null) 0.0 else orderPayableAmount/100.0
    }
    fun getOrderTotalAmount(): Double{
        // The total shown here comes from orderRealPayAmount, not from orderAmount.
        return if (orderRealPayAmount==null) 0.0 else orderRealPayAmount/100.0
    }
    fun getOrderDiscountAmount(): Double{
        return if (totalDiscountAmount==null) 0.0 else totalDiscountAmount/100.0
    }

    val orderNoInfo: String
        get() = this.orderNo

    fun getOrderStatusDesc(): String{
        // Uses the same stateOf lookup as getOrderStatus and keeps only its text.
        return MealOrderStatus.stateOf(orderStatus).statusDesc
    }
    fun getOrderCreateTimeEN(): Long{
        // createTime is non-null, so this always calls DateUtil.parseTime and never needs a
        // fallback.
        return DateUtil.parseTime(createTime)
    }

    fun getOrderPayTimeEn(): Long{
        // When payTime is missing, the current clock time is returned instead, so repeated calls
        // on an unpaid order give different values.
        return if (payTime==null) System.currentTimeMillis() else DateUtil.parseTime(payTime)
    }

    override fun writeToParcel(out: Parcel, flags: Int){
        out.writeString(clientNo)
        out.writeString(commonCode)
        out.writeString(completeTime)
        out.writeString(createTime)
        // Each nullable Int is written as a presence flag: 1 followed by the value, or a lone 0
        // for null.
        if (deliveryWay==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(deliveryWay)}
        out.writeString(failReason)
        // The goods list is written as its flag, then its size, then each item through its own
        // writeToParcel. MealOrderGoods.CREATOR must read back that same layout.
        if (goodsList==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(goodsList.size); for (i in goodsList) { i.writeToParcel(out, flags)} }
        out.writeInt(goodsNum)
        if (orderAmount==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(orderAmount)}
        out.writeString(orderNo)
        out.writeString(orderDesc)
        if (orderPayableAmount==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(orderPayableAmount)}
        if (orderRealPayAmount==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(orderRealPayAmount)}
        if (orderRealPayGivingAmount==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(orderRealPayGivingAmount)}
        // orderStatus and goodsNum are non-null, so they are written with no presence flag.
        out.writeInt(orderStatus)
        out.writeString(orderTime)
        if (orderType==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(orderType)}
        if (payStatus==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(payStatus)}
        out.writeString(payTime)
        if (payWay==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(payWay)}
        out.writeString(serverDateTime)
        out.writeString(shopAdd)
        out.writeString(shopName)
        out.writeString(shopPhone)
        out.writeString(shopProvince)
        out.writeString(takeCode)
        if (totalDiscountAmount==null){ out.writeInt(0)} else{ out.writeInt(1); out.writeInt(totalDiscountAmount)}
        out.writeString(updateTime)
        out.writeString(userRemark)
    }

    override fun describeContents(): Int{
        // Returns 0 because no special content flags are declared.
        return 0
    }


    companion object CREATOR: Parcelable.Creator<MealOrderDetailInfo> {
        override fun newArray(size: Int): Array<MealOrderDetailInfo?> {
            // Android uses this to size arrays when reading Parcelable arrays; the slots start as
            // null.
            return arrayOfNulls(size)
        }

        // nullable Int values are preceded by a presence flag (0 = null)
        override fun createFromParcel(parcel: Parcel): MealOrderDetailInfo{
            // Arguments are evaluated left to right, which matches the field order of
            // writeToParcel. The three non-null String fields use !!, so a null read there throws.
            // A goods list flagged present with size 0 gives an empty list, because 0..-1 is an
            // empty range, which is distinct from a null list.
            return MealOrderDetailInfo(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt()==0) null else mutableListOf<MealOrderGoods>().apply { val listSize = parcel.readInt(); for (i in 0..listSize.minus(1)){ add(MealOrderGoods.CREATOR.createFromParcel(parcel))} },
                    parcel.readInt(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString())
        }

    }


}
