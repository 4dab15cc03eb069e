/*
 * A delivery address that passes through Parcels, with two display strings built from its parts.
 * writeToParcel and createFromParcel must keep the same nine-field order. id and defaultStatus go
 * through writeValue and readValue so that a null survives the trip.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A delivery address of the member; defaultStatus 1 marks the default one.
 */
data class MallOrderAddress(
    val id: Int?,
    val name: String?,
    val phoneNumber: String?,
    val province: String?,
    val city: String?,
    val region: String?,
    val detailAddress: String?,
    val tag: String?,
    val defaultStatus: Int? = 0
) : Parcelable {

    /**
     * Joins the parts with no separator and skips null or empty ones: province "A", city null,
     * region "B" and detail "C" give "ABC".
     */
    val address: String
        get() = listOf(province, city, region, detailAddress).filter { !it.isNullOrEmpty() }.joinToString("")

    /**
     * Name and phone joined by one space. If one is missing only the other shows; if both are
     * missing the result is empty.
     */
    val userInfo: String
        get() = listOf(name, phoneNumber).filter { !it.isNullOrEmpty() }.joinToString(" ")

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeString(phoneNumber)
        dest.writeString(province)
        dest.writeString(city)
        dest.writeString(region)
        dest.writeString(detailAddress)
        dest.writeString(tag)
        dest.writeValue(defaultStatus)
    }

    companion object CREATOR : Parcelable.Creator<MallOrderAddress> {
        override fun createFromParcel(parcel: Parcel): MallOrderAddress = MallOrderAddress(
            parcel.readValue(MallOrderAddress::class.java.classLoader) as Int?,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(MallOrderAddress::class.java.classLoader) as Int?
        )

        override fun newArray(size: Int): Array<MallOrderAddress?> = arrayOfNulls(size)
    }
}
