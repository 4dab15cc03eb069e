/*
 * Carries a store's code, name and address, with getters that turn null into an empty string, and
 * parcels the three strings by hand in a fixed order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The store a surf session is in.
 */
data class UserOnlineAddress(
    val commonCode: String?,
    val storeName: String?,
    val address: String?
) : Parcelable {

    fun getStoreCode(): String = commonCode ?: ""

    fun getOnlineStoreName(): String = storeName ?: ""

    fun getOnlineStoreAddress(): String = address ?: ""

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel: code, name, then address.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(commonCode)
        dest.writeString(storeName)
        dest.writeString(address)
    }

    companion object CREATOR : Parcelable.Creator<UserOnlineAddress> {
        override fun createFromParcel(parcel: Parcel): UserOnlineAddress =
            UserOnlineAddress(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<UserOnlineAddress?> = arrayOfNulls(size)
    }
}
