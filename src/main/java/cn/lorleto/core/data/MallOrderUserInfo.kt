/*
 * Holds the data needed to submit a mall order (cart groups, receive addresses, usable and
 * unusable coupons, member integration and a calculated amount) and lets it travel inside an
 * Android Parcel. writeToParcel writes the fields in a fixed order and CREATOR reads them back in
 * that same order, so the two must change together. Each list is written as a count followed by
 * its elements, and each nullable coupon list gets a 0 or 1 marker first.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

/**
 *用途：   获取提交订单信息所需对象
 */
data class MallOrderUserInfo(
    val cartPromotionItemGroups: List<MallGroupCarGoods>,
    val memberReceiveAddressList: List<MallOrderAddress>,
    val couponHistoryDetailList: List<MallCoupon>?,
    val invalidCouponHistoryDetailList: List<MallCoupon>?,
    val memberIntegration: Int,
    val calcAmount: MallOrderCaleAmount
) : Parcelable {
    /**
     * Returning 0 reports no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Element writing is handed to each item's own writeToParcel. For example, two cart groups
     * produce the int 2 followed by both groups' data.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(cartPromotionItemGroups.size)
        for (item in cartPromotionItemGroups) {
            item.writeToParcel(out, flags)
        }
        out.writeInt(memberReceiveAddressList.size)
        for (item in memberReceiveAddressList) {
            item.writeToParcel(out, flags)
        }
        // A marker of 0 means null. Otherwise 1 is written and then the count, so an empty list
        // writes 1 then 0 and stays distinct from null on the reading side.
        if (couponHistoryDetailList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(couponHistoryDetailList!!.size)
            for (item in couponHistoryDetailList) {
                item.writeToParcel(out, flags)
            }
        }
        if (invalidCouponHistoryDetailList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(invalidCouponHistoryDetailList!!.size)
            for (item in invalidCouponHistoryDetailList) {
                item.writeToParcel(out, flags)
            }
        }
        out.writeInt(memberIntegration)
        // calcAmount is written last, and createFromParcel reads it last.
        calcAmount.writeToParcel(out, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MallOrderUserInfo> =
            object : Parcelable.Creator<MallOrderUserInfo> {
                // Reads must match the write order exactly. Moving or skipping any read misaligns
                // every value after it.
                override fun createFromParcel(parcel: Parcel): MallOrderUserInfo {
                    val cartPromotionItemGroups = ArrayList<MallGroupCarGoods>()
                    var count = parcel.readInt()
                    // When count is 0 the range 0..-1 is empty, so no elements are read.
                    for (i in 0..count - 1) {
                        cartPromotionItemGroups.add(MallGroupCarGoods.CREATOR.createFromParcel(parcel))
                    }
                    val memberReceiveAddressList = ArrayList<MallOrderAddress>()
                    count = parcel.readInt()
                    for (i in 0..count - 1) {
                        memberReceiveAddressList.add(MallOrderAddress.CREATOR.createFromParcel(parcel))
                    }
                    // A marker of 0 restores null. Any other value leads to a count and that many
                    // coupons.
                    val couponHistoryDetailList = if (parcel.readInt() == 0) null
                    else {
                        val couponHistoryDetailList = ArrayList<MallCoupon>()
                        val count = parcel.readInt()
                        for (i in 0..count - 1) {
                            couponHistoryDetailList.add(MallCoupon.CREATOR.createFromParcel(parcel))
                        }
                        couponHistoryDetailList
                    }
                    val invalidCouponHistoryDetailList = if (parcel.readInt() == 0) null
                    else {
                        val invalidCouponHistoryDetailList = ArrayList<MallCoupon>()
                        val count = parcel.readInt()
                        for (i in 0..count - 1) {
                            invalidCouponHistoryDetailList.add(MallCoupon.CREATOR.createFromParcel(parcel))
                        }
                        invalidCouponHistoryDetailList
                    }
                    val memberIntegration = parcel.readInt()
                    val calcAmount = MallOrderCaleAmount.CREATOR.createFromParcel(parcel)
                    return MallOrderUserInfo(
                        cartPromotionItemGroups
                        , memberReceiveAddressList
                        , couponHistoryDetailList
                        , invalidCouponHistoryDetailList
                        , memberIntegration
                        , calcAmount
                    )
                }

                // Allocates a null-filled array, as the Parcelable.Creator contract requires.
                override fun newArray(size: Int): Array<MallOrderUserInfo?> {
                    return arrayOfNulls(size)
                }
            }

    }
}
