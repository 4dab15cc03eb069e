package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One spec of a goods item (for example its colour) with the values a buyer can pick.
 */
data class MallSkuShow(
    val id: Int,
    val title: String?,
    val values: List<String>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeStringList(values)
    }

    companion object CREATOR : Parcelable.Creator<MallSkuShow> {
        override fun createFromParcel(parcel: Parcel): MallSkuShow = MallSkuShow(
            parcel.readInt(),
            parcel.readString(),
            parcel.createStringArrayList()
        )

        override fun newArray(size: Int): Array<MallSkuShow?> = arrayOfNulls(size)
    }
}
