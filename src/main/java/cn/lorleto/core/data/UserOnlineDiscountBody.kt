/*
 * Holds one discount line of a type code and a cent amount, offers the amount as cents or yuan,
 * and parcels both nullable fields with writeValue and readValue.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A discount line of a surf bill: typeCode is an [OfflineDiscountType] code, amountValue in
 * cents.
 */
data class UserOnlineDiscountBody(
    val typeCode: Int?,
    val amountValue: Long?
) : Parcelable {

    /**
     * Null maps to 0 here, while getDiscountType hands stateOf the raw code.
     */
    fun getType(): Int = typeCode ?: 0

    fun getDiscountType(): OfflineDiscountType? = OfflineDiscountType.stateOf(typeCode)

    fun getAmount(): Long = amountValue ?: 0L

    fun getDiscountAmountValue(): Long = getAmount()

    /**
     * Divides by 100.0, so 1250 cents gives 12.5 yuan; a null amount gives 0.0.
     */
    fun getDiscountAmount(): Double = getAmount() / 100.0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(typeCode)
        dest.writeValue(amountValue)
    }

    companion object CREATOR : Parcelable.Creator<UserOnlineDiscountBody> {
        override fun createFromParcel(parcel: Parcel): UserOnlineDiscountBody {
            val loader = UserOnlineDiscountBody::class.java.classLoader
            return UserOnlineDiscountBody(parcel.readValue(loader) as Int?, parcel.readValue(loader) as Long?)
        }

        override fun newArray(size: Int): Array<UserOnlineDiscountBody?> = arrayOfNulls(size)
    }
}
