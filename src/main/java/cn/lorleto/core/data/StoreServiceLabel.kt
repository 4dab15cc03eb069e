package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Service labels of a store: game and video privileges, common services, and the functions it
 * offers online ("充值", "点餐", "订座", "扫码上机").
 */
data class StoreServiceLabel(
    val gameLabels: List<String>?,
    val videoLabels: List<String>?,
    val commonLabels: List<String>?,
    val onlineLabels: List<String>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(gameLabels)
        dest.writeStringList(videoLabels)
        dest.writeStringList(commonLabels)
        dest.writeStringList(onlineLabels)
    }

    companion object CREATOR : Parcelable.Creator<StoreServiceLabel> {
        override fun createFromParcel(parcel: Parcel): StoreServiceLabel = StoreServiceLabel(
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList()
        )

        override fun newArray(size: Int): Array<StoreServiceLabel?> = arrayOfNulls(size)
    }
}
