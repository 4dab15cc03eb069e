/*
 * Holds one coupon's raw, mostly nullable fields and derives display strings from them by filling
 * string resources through ResourceHelper2 and formatting timestamps and durations through
 * DateUtil. couponClassifyType and couponStatus parse the raw classifyName and ticketStatus
 * strings each time they are read, so they never go stale. The parcel constructor and
 * writeToParcel share a strict field order, and each nullable number or Boolean is preceded by a
 * presence int (1 present, 0 null). Only classifyName and descriptionExpand can change after
 * construction.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.DateUtil
import com.app.uicomponent.util.ResourceHelper2
import java.math.BigDecimal

data class Coupon(
    val code: String?,
    val fromDate: Long?,
    val toDate: Long?,
    val owner: String?,
    val shopName: String?,
    val type: Int?,
    val ruleNo: Int?,
    var classifyName: String?,
    val ticketStatus: String?,
    val usedDate: Long?,
    val name: String?,
    val ticketName: String?,
    val comment: String?,
    val condition: String?,
    val minConsume: BigDecimal?,
    val giveValue: BigDecimal?,
    val value: BigDecimal?,
    //时间券总时长
    val totalDuration: Int?,
    val selected: Boolean?,
    val detail: ArrayList<CouponDescription>?,
    var descriptionExpand: Boolean = false,
    val currentDateFlag: Boolean? = false,
    val remainDays: Int?,
    val fromYvip: Boolean?
) : Parcelable {

    // 筛选类型
    val couponClassifyType: CouponClassifyType
        get() = CouponClassifyType.stateOf(classifyName)

    /**
     * Because couponClassifyType recomputes from classifyName on every read, the next read after
     * this call reflects the new name.
     */
    fun setCouponClassifyType(
        name: String
    ) {
        classifyName = name
    }

    /**
     * A null owner comes back as an empty string, so callers never see null here.
     */
    val couponOwner: String
        get() = owner ?: ""

    val couponShopName: String
        get() {
            // Fills tip_time_coupon_store with the shop name. A null or empty shopName is replaced
            // by the all-store text, so the template always gets a non-empty argument.
            return ResourceHelper2.getFormattedString(
                R.string.tip_time_coupon_store,
                when {
                    shopName.isNullOrEmpty() -> {
                        ResourceHelper2.getString(R.string.tip_time_coupon_all_store)
                    }
                    else -> {
                        shopName
                    }
                }
            )
        }

    val couponStatus: CouponStatus
        get() = CouponStatus.stateOf(
            ticketStatus
        )

    val durationRemainTime: String
        get() {
            // The BigDecimal value is truncated, so 90.7 becomes 90, and null becomes 0. The
            // result is passed to formatDuration as a Long.
            val value = value?.toInt() ?: 0
            return DateUtil.formatDuration(value.toLong())
        }

    val endDate: String
        get() {
            return DateUtil.formatDateYmd(this.toDate)
        }

    fun getMinConsume(): String {
        // Truncation means 49.9 gives "49", while 0.5 truncates to 0 and, like null or a negative
        // amount, gives an empty string.
        val value = minConsume?.toInt() ?: 0
        return if (value > 0) value.toString() else ""
    }

    fun getTotalDuration(): String {
        // A null totalDuration is formatted as a duration of 0.
        val value = totalDuration ?: 0
        return DateUtil.formatDuration(value.toLong())
    }

    val validDate: String
        get() {
            // The text depends on the parsed status. Used shows the used date, or nothing when
            // usedDate is null. Expired shows only toDate. Every other status shows the fromDate
            // to toDate range.
            return when (CouponStatus.stateOf(ticketStatus)) {
                CouponStatus.Used -> {
                    if (usedDate != null) {
                        ResourceHelper2.getFormattedString(
                            R.string.coupon_used_date,
                            DateUtil.formatDate(usedDate)
                        )
                    } else {
                        ""
                    }
                }
                CouponStatus.Expired -> {
                    ResourceHelper2.getFormattedString(
                        R.string.coupon_expired_date,
                        DateUtil.formatDate(this.toDate)
                    )
                }
                else -> {
                    ResourceHelper2.getFormattedString(
                        R.string.coupon_valid_date,
                        DateUtil.formatDate(this.fromDate),
                        DateUtil.formatDate(this.toDate)
                    )
                }
            }
        }

    val validDateYMD: String
        get() {
            // Uses the same template as the default case of validDate but with year-month-day
            // formatting, and ignores the coupon's status.
            return ResourceHelper2.getFormattedString(
                R.string.coupon_valid_date,
                DateUtil.formatDateYmd(this.fromDate),
                DateUtil.formatDateYmd(this.toDate)
            )
        }

    // Reads the fields in the order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as BigDecimal?,
        parcel.readSerializable() as BigDecimal?,
        parcel.readSerializable() as BigDecimal?,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<CouponDescription>(size).apply {
                // The list was pre-sized from the count read just before, and each element is read
                // from the same parcel in sequence. This stays aligned only if CouponDescription's
                // creator consumes exactly what its writeToParcel produces.
                repeat(size) {
                    add(CouponDescription.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0){
    }

    /**
     * True only when owner is non-empty and differs from the literal "EMPTY_OWNER_AVOID_LOCK"
     * value.
     */
    fun isSingleStoreCoupon() =
        !owner.isNullOrEmpty() && "EMPTY_OWNER_AVOID_LOCK" != owner

    /**
     * Strings are written directly and BigDecimals as Serializable. Nullable Booleans use a
     * presence int followed by 1 or 0, so selected = true writes 1, 1 and a null selected writes a
     * single 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) =
        with(out) {
            writeString(code)
            if (fromDate != null) {
                writeInt(1)
                writeLong(fromDate)
            } else {
                writeInt(0)
            }
            if (toDate != null) {
                writeInt(1)
                writeLong(toDate)
            } else {
                writeInt(0)
            }
            writeString(owner)
            writeString(shopName)
            if (type != null) {
                writeInt(1)
                writeInt(type)
            } else {
                writeInt(0)
            }
            if (ruleNo != null) {
                writeInt(1)
                writeInt(ruleNo)
            } else {
                writeInt(0)
            }
            writeString(classifyName)
            writeString(ticketStatus)
            if (usedDate != null) {
                writeInt(1)
                writeLong(usedDate)
            } else {
                writeInt(0)
            }
            writeString(name)
            writeString(ticketName)
            writeString(comment)
            writeString(condition)
            writeSerializable(minConsume)
            writeSerializable(giveValue)
            writeSerializable(value)
            if (totalDuration != null) {
                writeInt(1)
                writeInt(totalDuration)
            } else {
                writeInt(0)
            }
            if (selected != null) {
                writeInt(1)
                writeInt(if (selected) 1 else 0)
            } else {
                writeInt(0)
            }
            if (detail != null) {
                writeInt(1)
                // Writes the presence flag, then the element count, then each element's own
                // fields. The constructor reads these back in that order.
                writeInt(detail.size)
                detail.forEach { it.writeToParcel(out, flags) }
            } else {
                writeInt(0)
            }
            // descriptionExpand is non-nullable, so it gets no presence flag and the constructor
            // reads one int for it.
            writeInt(if (descriptionExpand) 1 else 0)
            if (currentDateFlag != null) {
                writeInt(1)
                writeInt(if (currentDateFlag) 1 else 0)
            } else {
                writeInt(0)
            }
            if (remainDays != null) {
                writeInt(1)
                writeInt(remainDays)
            } else {
                writeInt(0)
            }
            if (fromYvip != null) {
                writeInt(1)
                writeInt(if (fromYvip) 1 else 0)
            } else {
                writeInt(0)
            }
        }

    /**
     * Returns 0 to signal that no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that the Android Parcelable
     * mechanism looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel) = Coupon(parcel)

        /**
         * Returns an array of nulls that the caller fills when it unparcels a list of coupons.
         */
        override fun newArray(size: Int): Array<Coupon?> = arrayOfNulls(size)
    }
}
