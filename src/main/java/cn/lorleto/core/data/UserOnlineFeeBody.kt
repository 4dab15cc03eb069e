/*
 * Holds one fee line of a type code and a cent amount, offers the amount as cents or yuan, and
 * parcels both nullable fields in the order they are read.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A fee line of a surf bill: typeCode is an [OfflineFeeType] code, amountValue in cents.
 */
data class UserOnlineFeeBody(
    val typeCode: Int?,
    val amountValue: Long?
) : Parcelable {

    /**
     * Null maps to 0 here, while getNetFeeType hands stateOf the raw code.
     */
    fun getFeeType(): Int = typeCode ?: 0

    fun getNetFeeType(): OfflineFeeType? = OfflineFeeType.stateOf(typeCode)

    fun getAmount(): Long = amountValue ?: 0L

    /**
     * A value of 300 gives 3.0, and null gives 0.0.
     */
    fun getFeeAmount(): Double = getAmount() / 100.0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(typeCode)
        dest.writeValue(amountValue)
    }

    companion object CREATOR : Parcelable.Creator<UserOnlineFeeBody> {
        override fun createFromParcel(parcel: Parcel): UserOnlineFeeBody {
            val loader = UserOnlineFeeBody::class.java.classLoader
            return UserOnlineFeeBody(parcel.readValue(loader) as Int?, parcel.readValue(loader) as Long?)
        }

        override fun newArray(size: Int): Array<UserOnlineFeeBody?> = arrayOfNulls(size)
    }
}
