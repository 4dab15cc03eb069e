/*
 * Passes one coupon rule paragraph between components through a Parcel. writeToParcel writes title
 * and then content, and createFromParcel reads them back in that same order; changing the order on
 * one side only would swap the two fields.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One paragraph of a coupon's rules.
 */
data class CouponDescription(
    val title: String?,
    val content: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<CouponDescription> {
        override fun createFromParcel(parcel: Parcel): CouponDescription = CouponDescription(
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<CouponDescription?> = arrayOfNulls(size)
    }
}
