/*
 * Holds a benefit name and its content, and parcels them by hand.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One benefit line of a purchased YuLe card.
 */
data class YuLeCardDetail(
    val name: String?,
    val content: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes name and then content; createFromParcel must read them in this same order, and a null
     * string survives both ways.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<YuLeCardDetail> {
        override fun createFromParcel(parcel: Parcel): YuLeCardDetail = YuLeCardDetail(
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<YuLeCardDetail?> = arrayOfNulls(size)
    }
}
