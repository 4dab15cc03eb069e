/*
 * Placement of a questionnaire, made Parcelable by hand: writeToParcel writes id then name, and
 * CREATOR reads them back in that same order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a questionnaire is placed.
 */
data class PutInInfo(
    val id: Int?,
    val name: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a null id, which writeInt could not.
        dest.writeValue(id)
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PutInInfo> {
        override fun createFromParcel(parcel: Parcel): PutInInfo = PutInInfo(
            parcel.readValue(PutInInfo::class.java.classLoader) as Int?,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<PutInInfo?> = arrayOfNulls(size)
    }
}
