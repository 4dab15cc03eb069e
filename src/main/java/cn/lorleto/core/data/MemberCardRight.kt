/*
 * Describes one benefit of a member card and moves it through a Parcel by hand, writing the six
 * fields in declaration order and reading them back in that order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A benefit of a member card; totalCnt is how many times it may be used, description tells it in full.
 */
data class MemberCardRight(
    val typeKey: String?,
    val benefitName: String?,
    val showPic: String?,
    val totalCnt: Int?,
    val discountCount: String?,
    val description: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(typeKey)
        dest.writeString(benefitName)
        dest.writeString(showPic)
        // totalCnt is nullable, so it goes through writeValue, which records its type and keeps
        // null apart from zero; the string fields use writeString, which also allows null.
        dest.writeValue(totalCnt)
        dest.writeString(discountCount)
        dest.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<MemberCardRight> {
        override fun createFromParcel(parcel: Parcel): MemberCardRight = MemberCardRight(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(MemberCardRight::class.java.classLoader) as Int?,
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<MemberCardRight?> = arrayOfNulls(size)
    }
}
