/*
 * Describes a surf coupon and parcels it by hand. The amount and minimum spend read as non-null
 * doubles that fall back to 0.0. The selection flag is one private field, reached both through a
 * property and through a Java-style getter and setter.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A surf coupon usable at check-out. amount and minConsume are in yuan; recommendUsed marks the
 * coupons picked by default, hadSelectedStatus the member's current pick.
 */
data class UserOnlineCouponBody(
    val code: String?,
    val name: String?,
    val validDate: String?,
    val condition: String?,
    val minConsume: String?,
    val amount: Double?,
    val recommendUsed: Boolean?,
    private var selectedStatus: Boolean = false
) : Parcelable {

    val couponAmount: Double
        @JvmName("couponAmountValue") get() = amount ?: 0.0

    /**
     * For example "12.5" gives 12.5, while null or "abc" gives 0.0.
     */
    val couponMinConsume: Double
        get() = minConsume?.toDoubleOrNull() ?: 0.0

    var hadSelectedStatus: Boolean
        @JvmName("hadSelectedStatusValue") get() = selectedStatus
        @JvmName("hadSelectedStatusValue") set(value) {
            selectedStatus = value
        }

    fun getCouponAmount(): Double = couponAmount

    fun isRecommendUsed(): Boolean = recommendUsed == true

    fun getHadSelectedStatus(): Boolean = selectedStatus

    fun setHadSelectedStatus(selected: Boolean) {
        selectedStatus = selected
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(validDate)
        dest.writeString(condition)
        dest.writeString(minConsume)
        // writeValue keeps the nulls of amount and recommendUsed, and createFromParcel reads them
        // back with readValue in this same order.
        dest.writeValue(amount)
        dest.writeValue(recommendUsed)
        // Written as 1 or 0 and read back as non-zero.
        dest.writeInt(if (selectedStatus) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UserOnlineCouponBody> {
        override fun createFromParcel(parcel: Parcel): UserOnlineCouponBody {
            val loader = UserOnlineCouponBody::class.java.classLoader
            return UserOnlineCouponBody(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Boolean?,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserOnlineCouponBody?> = arrayOfNulls(size)
    }
}
