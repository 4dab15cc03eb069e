/*
 * Parcels the limited-store list as one string. getLimitShopString turns a null value into an
 * empty string before it is counted.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Stores a goods item is limited to: limitShops holds their common codes, comma separated.
 */
data class MallGoodsLimitShopInfo(
    val limitShops: String?
) : Parcelable {

    fun getLimitShopString(): String = limitShops ?: ""

    /**
     * Counts only non-blank pieces. "a,,b" gives 2, and an empty value gives 0 even though
     * splitting "" yields one empty piece.
     */
    fun getLimitShopSize(): Int = getLimitShopString().split(",").count { it.isNotBlank() }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(limitShops)
    }

    companion object CREATOR : Parcelable.Creator<MallGoodsLimitShopInfo> {
        override fun createFromParcel(parcel: Parcel): MallGoodsLimitShopInfo =
            MallGoodsLimitShopInfo(parcel.readString())

        override fun newArray(size: Int): Array<MallGoodsLimitShopInfo?> = arrayOfNulls(size)
    }
}
