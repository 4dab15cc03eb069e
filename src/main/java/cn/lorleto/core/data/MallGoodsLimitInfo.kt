package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Purchase limit of a goods item: limitType 1 means limited, limitNum is the most one member
 * may buy and canBuyLimitNum how many are left for this member.
 */
data class MallGoodsLimitInfo(
    val limitType: Int?,
    val limitNum: Int?,
    val canBuyLimitNum: Int?
) : Parcelable {

    fun isLimitType(): Boolean = limitType == 1

    /** True when the goods is limited and the member has no purchase left. */
    fun hadLimit(): Boolean = isLimitType() && getCanBuyLimitNum() <= 0

    fun getLimitNum(): Int = limitNum ?: 0

    fun getCanBuyLimitNum(): Int = canBuyLimitNum ?: 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(limitType)
        dest.writeValue(limitNum)
        dest.writeValue(canBuyLimitNum)
    }

    companion object CREATOR : Parcelable.Creator<MallGoodsLimitInfo> {
        override fun createFromParcel(parcel: Parcel): MallGoodsLimitInfo {
            val loader = MallGoodsLimitInfo::class.java.classLoader
            return MallGoodsLimitInfo(
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?
            )
        }

        override fun newArray(size: Int): Array<MallGoodsLimitInfo?> = arrayOfNulls(size)
    }
}
