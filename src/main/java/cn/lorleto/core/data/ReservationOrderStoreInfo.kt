/*
 * The store of a booking, made Parcelable by hand; the order* getters turn null fields into empty
 * strings.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class ReservationOrderStoreInfo(
    val storeName: String?,
    val storeAddress: String?,
    val storeMobile: String?
) : Parcelable {

    val orderStoreName: String
        get() = storeName ?: ""

    val orderStoreAddress: String
        get() = storeAddress ?: ""

    val orderStoreMobile: String
        get() = storeMobile ?: ""

    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads name, address and mobile in the order they are written here, so a
     * change to one side must follow on the other.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(storeName)
        dest.writeString(storeAddress)
        dest.writeString(storeMobile)
    }

    companion object CREATOR : Parcelable.Creator<ReservationOrderStoreInfo> {
        override fun createFromParcel(parcel: Parcel): ReservationOrderStoreInfo =
            ReservationOrderStoreInfo(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ReservationOrderStoreInfo?> = arrayOfNulls(size)
    }
}
