/*
 * Passes one splash ad between components through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle id, picture, redirectUrl and clickAction in the same order,
 * because a Parcel is read back by position.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One ad of a splash ad set; clickAction 1 opens redirectUrl.
 */
data class Advertisement(
    val id: Int,
    val picture: String?,
    val redirectUrl: String?,
    val clickAction: Int?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(picture)
        dest.writeString(redirectUrl)
        // writeValue tags the value with its type, so a null clickAction comes back from readValue
        // as null.
        dest.writeValue(clickAction)
    }

    companion object CREATOR : Parcelable.Creator<Advertisement> {
        override fun createFromParcel(parcel: Parcel): Advertisement = Advertisement(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Advertisement::class.java.classLoader) as Int?
        )

        override fun newArray(size: Int): Array<Advertisement?> = arrayOfNulls(size)
    }
}
