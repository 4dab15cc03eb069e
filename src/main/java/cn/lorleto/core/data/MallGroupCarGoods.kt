/*
 * Parcels one goods group of the order page together with its cart lines. writeToParcel writes
 * groupType, groupMixedType, groupRemarks and the typed list in that order, and createFromParcel
 * reads them back the same way. groupRemarks is the only mutable field.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The cart lines of one goods group on the order page, with the buyer's remark for the group.
 * groupType is an [OrderGroupType] code.
 */
data class MallGroupCarGoods(
    val groupType: Int?,
    val groupMixedType: Int?,
    var groupRemarks: String?,
    val cartPromotionItemList: List<MallCarGoods>?
) : Parcelable {

    /**
     * The type allows null, so callers must handle a missing group type.
     */
    val orderGroupType: OrderGroupType?
        get() = OrderGroupType.typeOf(groupType)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(groupType)
        dest.writeValue(groupMixedType)
        dest.writeString(groupRemarks)
        // writeTypedList writes no class names, so createFromParcel must rebuild the list with
        // MallCarGoods.CREATOR; a null list is written, and read back, as null.
        dest.writeTypedList(cartPromotionItemList)
    }

    companion object CREATOR : Parcelable.Creator<MallGroupCarGoods> {
        override fun createFromParcel(parcel: Parcel): MallGroupCarGoods {
            val loader = MallGroupCarGoods::class.java.classLoader
            return MallGroupCarGoods(
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.createTypedArrayList(MallCarGoods.CREATOR)
            )
        }

        override fun newArray(size: Int): Array<MallGroupCarGoods?> = arrayOfNulls(size)
    }
}
