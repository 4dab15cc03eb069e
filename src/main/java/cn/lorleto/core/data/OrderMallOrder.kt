/*
 * Holds one mall order and makes it Parcelable so it can be passed between Android components.
 * Getters turn nullable amounts, counts and receiver fields into defaults, map the status and
 * product type codes through OrderMallOrderStatus and GoodsType, and build display text for the
 * payment type, the address and a masked member name. writeToParcel and CREATOR.createFromParcel
 * must keep exactly the same field order, with each nullable number, boolean or list preceded by a
 * 0/1 presence flag. Any constructor field that is added must be written and read at the same
 * position in both.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * 商场订单
 *
 * */
data class OrderMallOrder(
    val id: Int,
    val orderSn: String,
    val groupOrderSn: String,
    val memberUsername: String?,
    val status: Int?,
    val payType: Int,
    val productType: Int,
    val paymentTime: String?,  // 支付时间
    val payAmount: Double?,
    val goodsPrice: Double?,
    val totalAmount: Double?,
    val promotionAmount: Double?,
    val promotionInfo: String?,
    val productScore: Int?,
    val integration: Int?,
    val goodsNum: Int?,
    val note: String?,
    // 是否已经申请退货
    val existRefundOrder: Boolean? = false,

    // 是否超过申请退货的时间
    val refundApplyOvertimeFlag: Boolean = false,
    // 支付单号
    val payOrderNo: String?,
    val createTime: String?,
    val modifyTime: String?,
    val normalOrderOvertime: Int,
    val orderItemList: List<MallOrderGoods>?,
    val couponMoney: Double?,
    val integrationAmount: Double?,
    val confirmStatus: Int?,
    val couponAmount: Double?,
    val couponId: Int?,
    val receiveTime: String?,
    val receiverPhone: String?,
    val receiverProvince: String?,
    val receiverCity: String?,
    val receiverRegion: String?,
    val receiverDetailAddress: String?,
    val receiverName: String?,
    val receiverTag: String?,
    val deliverySn: String?, // 快递编号
    val freightAmount: Double? // 运费
) : Parcelable {

    /**
     * Passes the raw status, which may be null, to OrderMallOrderStatus.stateOf, which decides how
     * a missing code is mapped.
     */
    fun getStatus(): OrderMallOrderStatus = OrderMallOrderStatus.stateOf(status)

    /**
     * True only when payAmount is present and strictly above zero, so null, 0.0 and negative
     * amounts all give false.
     */
    val isNeedAmount
        get() = payAmount != null && payAmount > 0.toDouble()

    /**
     * A missing freight amount counts as 0.0.
     */
    val transportPrice
        get() = freightAmount ?: 0.toDouble()

    /**
     * Plain Double.toString, so a freight of 12 gives "12.0" with no currency formatting.
     */
    fun getTransportPriceString() = transportPrice.toString()

    // 优惠券
    val couponPrice
        get() = couponAmount ?: 0.toDouble()

    /**
     * A missing promotion amount counts as 0.0.
     */
    fun getPromotionPrice() = promotionAmount ?: 0.toDouble()

    /**
     * Reads the same totalAmount, with the same 0.0 fallback, as goodsTotalPrice below.
     */
    val orderPrice: Double
        get() = totalAmount ?: 0.toDouble()

    val orderUserScore
        get() = productScore ?: 0

    fun getGoodsNum() = goodsNum ?: 0

    /**
     * Only the first item is returned. A null or empty list gives null, so callers must handle the
     * absent case.
     */
    fun getOrderGoods(): MallOrderGoods? {
        return if (orderItemList == null || orderItemList.isEmpty()) {
            null
        } else orderItemList[0]
    }

    /**
     * The productType code is mapped by GoodsType.typeOf.
     */
    val orderGoodsType: GoodsType
        get() = GoodsType.typeOf(productType)

    /**
     * Joins the four receiver parts with no separator. getArea below leaves out the detail address
     * and puts single spaces between the parts.
     */
    val address: String
        get() = receiverProvince + receiverCity + receiverRegion + receiverDetailAddress

    fun getArea(): String = receiverProvince + " " + receiverCity + " " + receiverRegion

    // 总金额
    val goodsTotalPrice
        get() = totalAmount ?: 0.toDouble()

    /**
     * This getter and the two below fall back to an empty string when the receiver field is null.
     */
    val userName
        get() = receiverName ?: ""

    val userPhone
        get() = receiverPhone ?: ""

    val userTag
        get() = receiverTag ?: ""

    // 18 位的用户名中间 8 位用星号遮盖
    val memberUserName: String
        get() {
            // TextUtils.isEmpty is true for null as well as for "", which lets the next branch use
            // !!. Only an 18-character name is masked: replaceRange(6, 14) swaps indices 6 to 13
            // for eight asterisks and keeps the first 6 and last 4 characters, so
            // "123456789012345678" becomes "123456********5678". Names of any other length are
            // returned unchanged.
            return when {
                TextUtils.isEmpty(memberUsername) -> ""
                memberUsername!!.length == 18 -> {
                    memberUsername.replaceRange(6, 14, "********")
                }
                else -> memberUsername
            }
        }

    // 实付款
    val realPayPrice
        get() = payAmount ?: 0.toDouble()


    /**
     * Codes 1 and 3 share the Alipay label, and codes 2 and 4 share the WeChat Pay label. Code 0
     * means unpaid, and any other code gives an empty string.
     */
    val payTypeString
        get() = when (payType) {
        0 -> "未支付"
        1, 3 -> "支付宝支付"
        4, 2 -> "微信支付"
        else -> ""
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the wire format. createFromParcel reads values back purely by
     * position, so reordering, adding or removing a write without the same change there shifts
     * every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(orderSn)
        out.writeString(groupOrderSn)
        out.writeString(memberUsername)
        // Each nullable primitive is written as an int flag, 0 for null, or 1 followed by the
        // value. For example, status 3 writes 1 then 3.
        if (status == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(status)
        }
        out.writeInt(payType)
        out.writeInt(productType)
        out.writeString(paymentTime)

        if (payAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(payAmount)
        }
        if (goodsPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(goodsPrice)
        }
        if (totalAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(totalAmount)
        }
        if (promotionAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(promotionAmount)
        }
        out.writeString(promotionInfo)
        if (productScore == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(productScore)
        }
        if (integration == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(integration)
        }
        if (goodsNum == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(goodsNum)
        }
        out.writeString(note)
        // The nullable Boolean takes two ints: the presence flag, then 1 for true or 0 for false.
        if (existRefundOrder == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (existRefundOrder) 1 else 0)
        }
        // This Boolean is non-null, so it is written as a single int with no presence flag.
        out.writeInt(if (refundApplyOvertimeFlag) 1 else 0)
        out.writeString(payOrderNo)
        out.writeString(createTime)
        out.writeString(modifyTime)
        out.writeInt(normalOrderOvertime)
        // The list is written as the flag, then the item count, then each MallOrderGoods in order
        // through its own writeToParcel.
        if (orderItemList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(orderItemList.size)
            for (orderItemOrderListBean in orderItemList) {
                orderItemOrderListBean.writeToParcel(out, flags)
            }
        }
        if (couponMoney == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(couponMoney)
        }
        if (integrationAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(integrationAmount)
        }
        if (confirmStatus == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(confirmStatus)
        }

        if (couponAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(couponAmount)
        }
        if (couponId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(couponId)
        }
        // Strings need no flag because writeString records null itself.
        out.writeString(receiveTime)
        out.writeString(receiverPhone)
        out.writeString(receiverProvince)
        out.writeString(receiverCity)
        out.writeString(receiverRegion)
        out.writeString(receiverDetailAddress)
        out.writeString(receiverName)
        out.writeString(receiverTag)
        out.writeString(deliverySn)
        if (freightAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(freightAmount)
        }
    }

    /**
     * Kotlin evaluates constructor arguments left to right, which is what lets this sequence of
     * reads line up one-to-one with the writes in writeToParcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderMallOrder> {
        /**
         * orderSn and groupOrderSn are read with !! to match their non-null types. A parcel that
         * holds null in those positions makes creation throw.
         */
        override fun createFromParcel(parcel: Parcel): OrderMallOrder {
            return OrderMallOrder(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else {
                    // The count is read only after a flag of 1. Exactly that many items are then
                    // rebuilt by MallOrderGoods.CREATOR, each consuming its own share of the
                    // parcel.
                    val size = parcel.readInt()
                    val childList = ArrayList<MallOrderGoods>(size).apply {
                        for (index in 0 until size) {
                            add(MallOrderGoods.CREATOR.createFromParcel(parcel))
                        }
                    }
                    childList
                },
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),

                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble()

            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int): Array<OrderMallOrder?> {
            return arrayOfNulls(size)
        }
    }

}
