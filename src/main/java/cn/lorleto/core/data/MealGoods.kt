/*
 * Represents a meal item with its default SKU and selected SKU data, gives non-null views of its
 * nullable fields, and flattens itself into an Android Parcel so it can pass between components.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order.
 * Each nullable Double, Int or list is preceded by an int flag, 0 for null and 1 for present, and
 * each list also writes its size before its elements. Nested MealSkuShow and MealSkuGroup items
 * are written and read through their own parcel methods within the same stream.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.common.util.ArithmeticUtils

data class MealGoods(
    var spuId: Int,
    var categoryId: Int,
    var description: String?,
    var marketEnabled: Int,
    var spuName: String,

    var defaultPrice: Double?,
    var defaultSkuCode: String,
    var defaultSkuName: String?,
    var defaultSkuImage: String?,

    var skuCode: String,
    var specValues: String,
    var price: Double?,
    var num: Int? = 1,
    var skuShowMap: List<MealSkuShow>?,
    var skuGroupMap: List<MealSkuGroup>?

) : Parcelable {

    val goodsId: Int
        get() = spuId

    val goodsName: String
        get() = spuName

    /**
     * Formats defaultPrice with ArithmeticUtils.formatTwoDecimals, and gives an empty string
     * instead of a number when defaultPrice is null.
     */
    val goodsShowPrice: String
        get() = defaultPrice?.let {
            ArithmeticUtils.formatTwoDecimals(it)
        } ?: ""

    fun isSameGoods(spuId: Int) = this.spuId == spuId

    /**
     * Gives false when skuShowMap is null or empty and true when it has two or more entries; with
     * exactly one entry, that entry's canSelectSku decides.
     */
    fun canSelectSku(): Boolean {
        return skuShowMap?.let {
            if (it.isEmpty()) return@let false
            if (it.size > 1) return@let true
            return@let it[0].canSelectSku()
        } ?: false
    }

    val goodsDefaultSkuName: String
        get() = this.defaultSkuName ?: ""

    val goodsDefaultSkuImageUrl: String
        get() = this.defaultSkuImage ?: ""

    val goodPrice: Double
        get() = this.price ?: 0.0

    /**
     * Reads and writes num, which defaults to 1 in the constructor; a null num reads as 0.
     */
    var selectCount: Int
        get() = this.num ?: 0
        set(value) {
            this.num = value
        }

    companion object CREATOR : Parcelable.Creator<MealGoods> {
        override fun createFromParcel(parcel: Parcel): MealGoods {
            val spuId = parcel.readInt()
            val categoryId = parcel.readInt()
            val description = parcel.readString()
            val marketEnabled = parcel.readInt()
            // The non-null assertion throws if this slot holds null, which writeToParcel never
            // writes because spuName is non-null.
            val spuName = parcel.readString()!!
            // A flag of 0 means null, and then no double follows, so the next read is
            // defaultSkuCode.
            val defaultPrice = if (parcel.readInt() == 0) null else parcel.readDouble()
            val defaultSkuCode = parcel.readString()!!
            val defaultSkuName = parcel.readString()
            val defaultSkuImage = parcel.readString()

            val skuCode = parcel.readString()!!
            val specValues = parcel.readString()!!
            val price = if (parcel.readInt() == 0) null else parcel.readDouble()
            val num = if (parcel.readInt() == 0) null else parcel.readInt()
            val skuShowMap = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                // Reads exactly size nested items in order, and each one reads its own fields from
                // the current parcel position.
                MutableList(size) { MealSkuShow.CREATOR.createFromParcel(parcel) }
            }
            val skuGroupMap = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                MutableList(size) { MealSkuGroup.CREATOR.createFromParcel(parcel) }
            }

            return MealGoods(
                spuId, categoryId, description, marketEnabled, spuName,
                defaultPrice, defaultSkuCode, defaultSkuName, defaultSkuImage,
                skuCode, specValues, price, num, skuShowMap, skuGroupMap
            )
        }

        override fun newArray(size: Int): Array<MealGoods?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(spuId)
        out.writeInt(categoryId)
        out.writeString(description)
        out.writeInt(marketEnabled)

        out.writeString(spuName)
        // This flag must match the read in createFromParcel; if it were dropped, every later field
        // would be read from the wrong position.
        if (defaultPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            defaultPrice?.let { out.writeDouble(it) }
        }
        out.writeString(defaultSkuCode)
        out.writeString(defaultSkuName)
        out.writeString(defaultSkuImage)

        out.writeString(skuCode)
        out.writeString(specValues)
        if (price == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            price?.let { out.writeDouble(it) }
        }
        if (num == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            num?.let { out.writeInt(it) }
        }
        // A list is written as flag 1, then its size, then each item. For example, two items
        // produce 1, 2, the fields of the first item, then the fields of the second item.
        if (skuShowMap == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            skuShowMap?.let {
                out.writeInt(it.size)
                for (item in it) {
                    item.writeToParcel(out, flags)
                }
            }
        }
        if (skuGroupMap == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            skuGroupMap?.let {
                out.writeInt(it.size)
                for (item in it) {
                    item.writeToParcel(out, flags)
                }
            }
        }

    }
}
