/*
 * Holds one online session's cost breakdown (times, fee lines, discount lines, coupons, card and
 * store info) and turns it into display values and table rows. Money kept in the Long fields is in
 * hundredths and is divided by 100 for Double results, while fee and discount lines supply their
 * own Double amounts. Lookups scan netFeeList or discountList by type, returning zero or an empty
 * list when the list is null or empty. The coupon amount, payable amount and card can be replaced
 * after creation through the update methods, and coupon selection flags are changed in place on
 * the coupon objects. writeToParcel and the CREATOR companion must keep the same field order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2

/**
 * Constructor parameter order is also the read order in createFromParcel, so reordering properties
 * breaks parceling. Because this is a data class, the var fields changed by the update methods
 * also change equals and hashCode results.
 */
data class UserOnlineCostInfoBody(
    val onlineTime: String?,
    val settleTime: String?,
    val useTime: Long,
    var payableAmount: Long = 0L,
    var couponDiscountAmount: Long = 0L,
    val netFeeList: List<UserOnlineFeeBody>?,
    val discountList: List<UserOnlineDiscountBody>?,
    var couponList: List<UserOnlineCouponBody>?,
    var yuleCard: OfflineYuLeCardInfo?,
    val addressInfo: UserOnlineAddress?
) : Parcelable {
    fun getOnlineBeginTime(): String {
        // Null times become empty strings, so callers can display the result directly.
        return onlineTime ?: ""
    }

    fun getOnlineEndTime(): String {
        return settleTime ?: ""
    }

    fun getOnlineTotalTime(): String {
        // Splits useTime into whole hours and the remainder before formatting, so 135 gives 2 and
        // 15.
        val hours = useTime / 60
        val minutes = useTime % 60
        return ResourceHelper2.getFormattedString(
            R.string.offline_online_duration,
            hours,
            minutes
        )
    }

    /**
     * Sums getFeeAmount over fee lines whose type is Normal, AllNight or Goods, plus Service only
     * when needService is true; other types are ignored. For example, Normal 10.0 and Service 2.0
     * give 12.0, or 10.0 with needService false.
     */
    fun getTotalOnlineAmount(needService: Boolean = true): Double {
        var totalAmount = 0.0
        if (!netFeeList.isNullOrEmpty()) {
            for (info in netFeeList) {
                // 参数过滤
                if (needService) {
                    if (info.getNetFeeType() == OfflineFeeType.Normal
                        || info.getNetFeeType() == OfflineFeeType.AllNight
                        || info.getNetFeeType() == OfflineFeeType.Goods
                        || info.getNetFeeType() == OfflineFeeType.Service) {
                        totalAmount += info.getFeeAmount()
                    }
                } else {
                    if (info.getNetFeeType() == OfflineFeeType.Normal
                        || info.getNetFeeType() == OfflineFeeType.AllNight
                        || info.getNetFeeType() == OfflineFeeType.Goods) {
                        totalAmount += info.getFeeAmount()
                    }
                }
            }
        }
        return totalAmount
    }

    /**
     * 获取线上预估总计费用
     */
    fun getTotalPayAmount(): Double {
        // Converts the stored hundredths to a Double, so a payableAmount of 1250 returns 12.5.
        return payableAmount.toDouble() / 100.0
    }

    fun getYuLeCardRightDiscountAmount(): Double {
        // Returns 0.0 when no card is set; the !! is needed because yuleCard is a var and cannot
        // be smart-cast after the null check.
        return if (yuleCard != null) {
            yuleCard!!.getDiscountAmount()
        } else {
            0.0
        }
    }

    /**
     * Returns the raw Long amount of the first discount line with this type, ignoring later lines
     * of the same type; 0 means no match or no list. getDiscountListItemAmount below applies the
     * same first-match rule to the Double amount.
     */
    fun getDiscountListItemAmountValue(discountType: OfflineDiscountType): Long {
        if (!discountList.isNullOrEmpty()) {
            for (info in discountList) {
                if (info.getDiscountType() == discountType) {
                    return info.getDiscountAmountValue()
                }
            }
        }
        return 0
    }

    fun getDiscountListItemAmount(discountType: OfflineDiscountType): Double {
        if (!discountList.isNullOrEmpty()) {
            for (info in discountList) {
                if (info.getDiscountType() == discountType) {
                    return info.getDiscountAmount()
                }
            }
        }
        return 0.0
    }

    /**
     * 获取所有的用于表格数据展示的列表
     * 目前减免金额，只有鱼乐卡、生日和时长卡的用途列表
     */
    fun getAllDiscountCostInfo(): MutableList<OfflineCostInfo> {
        // Rows keep discountList order and are built only for YuLeCardFree, Birthday and Time,
        // each with a fixed label and the line's getAmount. Types are resolved with stateOf on
        // getType rather than with getDiscountType. A fresh list is returned on every call, so
        // callers may modify it.
        if (!discountList.isNullOrEmpty()) {
            // 只展示当前可用的优惠信息
            val costInfo = mutableListOf<OfflineCostInfo>()
            for (info in discountList) {
                val state = OfflineDiscountType.stateOf(info.getType())
                when (state) {
                    OfflineDiscountType.YuLeCardFree -> {
                        costInfo.add(
                            OfflineCostInfo(
                                "鱼乐卡免单",
                                info.getType(),
                                0, "", "", info.getAmount(), 0, 0
                            )
                        )
                    }
                    OfflineDiscountType.Birthday -> {
                        costInfo.add(
                            OfflineCostInfo(
                                "生日免单",
                                info.getType(),
                                0, "", "", info.getAmount(), 0, 0
                            )
                        )
                    }
                    OfflineDiscountType.Time -> {
                        costInfo.add(
                            OfflineCostInfo(
                                "时长卡减免",
                                info.getType(),
                                0, "", "", info.getAmount(), 0, 0
                            )
                        )
                    }
                    else -> {//不在展示条目中的值，不添加
                    }
                }
            }
            return costInfo
        }
        return mutableListOf()
    }

    /**
     * 获取所有的用于表格数据展示的列表
     */
    fun getAllTimeCostInfo(onlineCouponAmount: Long, onlineCouponCount: Int, nightHalfCouponAmount: Long): MutableList<OfflineCostInfo> {
        if (!netFeeList.isNullOrEmpty()) {
            val costInfo = mutableListOf<OfflineCostInfo>()
            for (info in netFeeList) {
                val state = OfflineFeeType.stateOf(info.getFeeType())
                when (state) {
                    // Normal rows are inserted at index 0 so the regular-period row always leads
                    // the table; if several Normal lines exist, the last one ends up first. Only
                    // this row carries the coupon amount and count passed in.
                    OfflineFeeType.Normal -> {
                        costInfo.add(
                            0,
                            OfflineCostInfo(
                                "常规时段",
                                info.getFeeType(),
                                0, "", "",
                                info.getAmount(), 0,
                                onlineCouponAmount, onlineCouponCount
                            )
                        )
                    }
                    // The AllNight row carries nightHalfCouponAmount and is appended after any
                    // earlier rows.
                    OfflineFeeType.AllNight -> {
                        costInfo.add(
                            OfflineCostInfo(
                                "通宵时段",
                                info.getFeeType(),
                                0, "", "", info.getAmount(), 0, nightHalfCouponAmount, 0
                            )
                        )
                    }
                    /**
                     * 展示字段及小时数应该都是0
                     */
                    OfflineFeeType.Goods -> {
                        // The Goods row gets zero for both coupon fields.
                        costInfo.add(
                            OfflineCostInfo(
                                "饮品包时段",
                                info.getFeeType(),
                                0, "", "", info.getAmount(), 0, 0, 0
                            )
                        )
                    }
                    else -> {//不在展示条目中的值，不添加
                    }
                }
            }
            return costInfo
        }
        return mutableListOf()
    }

    /**
     * 获取NightHalf类型的减免金额（未折算）
     */
    fun getAllNightOnlineCouponAmountValue(): Long {
        // Uses only the first NightHalf discount line, in its Long form.
        return getDiscountListItemAmountValue(OfflineDiscountType.NightHalf)
    }

    /**
     * 获取实时的优惠券的金额（元）
     */
    fun getAllOnlineCouponAmountAmount(): Double {
        // Adds the coupon total, converted from hundredths, to the Double NightHalf discount, so
        // 300 plus a 5.0 NightHalf line gives 8.0.
        return couponDiscountAmount.toDouble() / 100.0 + getDiscountListItemAmount(OfflineDiscountType.NightHalf)
    }

    /**
     * 获取指定类型的费用金额，多条同类型时取最后一条
     */
    fun getFeeListItemAmount(feeType: OfflineFeeType): Double {
        var feeAmount = 0.0
        if (!netFeeList.isNullOrEmpty()){
            // Keeps overwriting feeAmount, so two Normal lines of 3.0 and 4.0 give 4.0; the result
            // is 0.0 when nothing matches.
            for (feeInfo in netFeeList){
                if (feeInfo.getNetFeeType() == feeType){
                    feeAmount = feeInfo.getFeeAmount()
                }
            }
        }
        return feeAmount
    }

    /**
     * 减免折算的总金额（鱼乐卡免单、生日免单、时长卡减免）
     */
    fun getTotalDiscountAmount(): Double {
        var restDiscountAmount: Double = 0.0
        if (!discountList.isNullOrEmpty()) {
            // Unlike the single-item lookups, this adds every matching line, so two Time lines of
            // 1.5 each give 3.0.
            for (info in discountList) {
                if (info.getDiscountType() == OfflineDiscountType.YuLeCardFree
                    || info.getDiscountType() == OfflineDiscountType.Birthday
                    || info.getDiscountType() == OfflineDiscountType.Time
                ) {
                    restDiscountAmount += info.getDiscountAmount()
                }
            }
        }
        return restDiscountAmount
    }

    fun resetCouponListSelectStatus(){
        // 重置所有优惠券的选中状态
        if (!couponList.isNullOrEmpty()){
            for (couponInfo in couponList!!){
                couponInfo.setHadSelectedStatus(false)
            }
        }
    }

    /**
     * 获取默认选择的优惠券条数
     */
    fun getDefaultSelectCouponSize(): Int {
        var defaultCount = 0
        // Counts coupons flagged as recommended, regardless of their current selected flag.
        if (!couponList.isNullOrEmpty()) {
            for (couponInfo in couponList!!) {
                if (couponInfo.isRecommendUsed()) {
                    defaultCount++
                }
            }
        }
        return defaultCount
    }

    /**
     * 获取优惠券总选择金额
     */
    fun getHadSelectedCouponAmount(): Double {
        var selectedDiscountAmount = 0.0
        // Adds getCouponAmount of every coupon whose selected flag is set; it does not read
        // couponDiscountAmount, so the two totals can differ.
        if (!couponList.isNullOrEmpty()) {
            for (couponInfo in couponList!!) {
                if (couponInfo.getHadSelectedStatus()) {
                    selectedDiscountAmount += couponInfo.getCouponAmount()
                }
            }
        }
        return selectedDiscountAmount
    }

    /**
     * 获取普通优惠券的总优惠金额（折算）
     */
    fun getCommonOnlineCouponAmount(): Double {
        return couponDiscountAmount.toDouble() / 100.0
    }

    /**
     * 获取普通优惠券的总优惠金额（未折算）
     */
    fun getCommonOnlineCouponAmountValue(): Long {
        return couponDiscountAmount
    }

    /**
     * 更新优惠券的优惠金额
     */
    fun updateCouponAmount(couponAmount: Long) {
        // Replaces the stored total rather than adding to it; the value is in hundredths, since
        // getCommonOnlineCouponAmount divides it by 100.
        couponDiscountAmount = couponAmount
    }

    /**
     * 更新总计的线上金额
     */
    fun updateTotalPayAmount(payAmount: Long) {
        // Overwrites the amount that getTotalPayAmount converts, so the argument must also be in
        // hundredths.
        payableAmount = payAmount
    }

    /**
     * 更新鱼乐卡相关数据
     */
    fun updateYuLeCardInfo(yuleCardInfo: OfflineYuLeCardInfo?) {
        // Passing null clears the card, after which getYuLeCardRightDiscountAmount returns 0.0.
        yuleCard = yuleCardInfo
    }

    fun getStoreName(): String{
       // Empty string when addressInfo is absent.
       return addressInfo?.getOnlineStoreName() ?: ""
    }
    fun getStoreAddress(): String {
        return if (addressInfo == null){
            if (addressInfo == null) "" else addressInfo.getOnlineStoreName()
        }else{
            addressInfo.getOnlineStoreAddress()
        }
    }

    /**
     * Empty string when addressInfo is absent or yields no code.
     */
    fun getStoreCode(): String = addressInfo?.getStoreCode() ?: ""

    override fun describeContents(): Int {
        // Returns 0 because no field written here is a file descriptor.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the scalars first in constructor order; createFromParcel reads them back in the
        // same sequence.
        parcel.writeString(onlineTime)
        parcel.writeString(settleTime)
        parcel.writeLong(useTime)
        parcel.writeLong(payableAmount)
        parcel.writeLong(couponDiscountAmount)

        // Each nullable list is written as a 0 marker for null, or as a 1 marker followed by its
        // size and its items. An empty list therefore round-trips as an empty list rather than
        // null.
        if (netFeeList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(netFeeList.size)
            for (b in netFeeList) {
                b.writeToParcel(parcel, flags)
            }
        }

        if (discountList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(discountList.size)
            for (b in discountList) {
                b.writeToParcel(parcel, flags)
            }
        }

        if (couponList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(couponList!!.size)
            for (b in couponList!!) {
                b.writeToParcel(parcel, flags)
            }
        }

        // Single nullable objects use the same 0/1 marker but have no size.
        if (yuleCard == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            yuleCard!!.writeToParcel(parcel, flags)
        }

        if (addressInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            addressInfo.writeToParcel(parcel, flags)
        }

    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's Parcel
     * reading looks up.
     */
    companion object CREATOR : Parcelable.Creator<UserOnlineCostInfoBody> {

        override fun createFromParcel(parcel: Parcel): UserOnlineCostInfoBody {
            // Kotlin evaluates arguments left to right, which makes these reads follow the write
            // order. Each list's marker read decides whether its size and items are read next, so
            // a mismatch here shifts every later field.
            return UserOnlineCostInfoBody(
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else mutableListOf<UserOnlineFeeBody>().apply {
                    repeat(parcel.readInt()) {
                        add(
                            UserOnlineFeeBody.CREATOR.createFromParcel(
                                parcel
                            )
                        )
                    }
                },
                if (parcel.readInt() == 0) null else mutableListOf<UserOnlineDiscountBody>().apply {
                    repeat(parcel.readInt()) {
                        add(
                            UserOnlineDiscountBody.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                if (parcel.readInt() == 0) null else mutableListOf<UserOnlineCouponBody>().apply {
                    repeat(parcel.readInt()) {
                        add(
                            UserOnlineCouponBody.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                if (parcel.readInt() == 0) null else OfflineYuLeCardInfo.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else UserOnlineAddress.CREATOR.createFromParcel(
                    parcel
                )
            )
        }

        /**
         * Returns an array of nulls of the requested size for Parcelable array creation.
         */
        override fun newArray(size: Int): Array<UserOnlineCostInfoBody?> {
            return arrayOfNulls(size)
        }

    }
}
