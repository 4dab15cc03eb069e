/*
 * Describes one goods line of a mall order and moves it through a Parcel by hand. The constructor
 * fields come first, and a private status tag, set after construction through setOrderStatusTag,
 * comes after them; CREATOR reads them back in that order. The tag is not a constructor parameter,
 * so equals, hashCode, copy and toString of the data class leave it out.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A goods line of a mall order. orderStatusTag is the [OrderMallOrderStatus] code of the order,
 * copied onto the line on the device.
 */
data class MallOrderGoods(
    val productId: Int,
    val productSkuId: Int?,
    val productName: String?,
    val productPic: String?,
    val productSkuVal: String?,
    val productType: Int,
    val productScore: Int = 0,
    val goodPrice: Double?,
    val selectCount: Int = 0,
    val tickets: List<MallOrderVirtualCode>?,
    val productPrice: Double? = null,
    val promotionAmount: Double? = null
) : Parcelable {

    /**
     * Kept out of the constructor, so copy() yields a line whose tag is null until it is set
     * again.
     */
    private var statusTag: Int? = null

    val orderStatusTag: Int?
        get() = statusTag

    val goodsType: GoodsType
        get() = GoodsType.typeOf(productType)

    /**
     * True only for a positive price, with null read as 0.0; for example, null or 0.0 gives false
     * and 12.5 gives true.
     */
    val isNeedAmount: Boolean
        get() = (goodPrice ?: 0.0) > 0.0

    val productScoreValue: Int
        get() = productScore

    fun setOrderStatusTag(status: Int?) {
        statusTag = status
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productId)
        dest.writeValue(productSkuId)
        dest.writeString(productName)
        dest.writeString(productPic)
        dest.writeString(productSkuVal)
        dest.writeInt(productType)
        dest.writeInt(productScore)
        dest.writeValue(goodPrice)
        dest.writeInt(selectCount)
        dest.writeList(tickets)
        dest.writeValue(productPrice)
        dest.writeValue(promotionAmount)
        // Written last because createFromParcel builds the object first and only then reads the
        // tag in apply.
        dest.writeValue(statusTag)
    }

    companion object CREATOR : Parcelable.Creator<MallOrderGoods> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): MallOrderGoods {
            val loader = MallOrderGoods::class.java.classLoader
            return MallOrderGoods(
                parcel.readInt(),
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readValue(loader) as Double?,
                parcel.readInt(),
                parcel.readArrayList(loader) as List<MallOrderVirtualCode>?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?
            ).apply { setOrderStatusTag(parcel.readValue(loader) as Int?) }
        }

        override fun newArray(size: Int): Array<MallOrderGoods?> = arrayOfNulls(size)
    }
}
