/*
 * A mall coupon offer that passes through Parcels. writeToParcel and createFromParcel handle the
 * seven fields in the same order. isSelected is written with writeInt as 1 or 0, and any non-zero
 * value reads back as true. The selected property is only another name for isSelected.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A coupon offered on the mall order page; couponReward is the amount taken off.
 */
data class MallCoupon(
    val code: String?,
    val name: String?,
    val couponReward: Int = 0,
    val minValue: String?,
    val validDate: String?,
    val condition: String?,
    var isSelected: Boolean = false
) : Parcelable {

    /**
     * Shares the storage of isSelected. The JvmName keeps this setter from clashing with
     * setSelected, the setter the JVM already generates for isSelected.
     */
    var selected: Boolean
        get() = isSelected
        @JvmName("setSelectedFlag") set(value) {
            isSelected = value
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeInt(couponReward)
        dest.writeString(minValue)
        dest.writeString(validDate)
        dest.writeString(condition)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MallCoupon> {
        override fun createFromParcel(parcel: Parcel): MallCoupon = MallCoupon(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<MallCoupon?> = arrayOfNulls(size)
    }
}
