/*
 * Holds one spec value, its sort order and an optional SKU list, and moves them across Android
 * Parcels. writeToParcel writes specValue, then specValueOrder, then a 0/1 flag for whether the
 * list is present. A present list is followed by its size and by each SKU in its own parcel form.
 * CREATOR.createFromParcel reads the fields back in exactly that order, so the two methods must
 * change together.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

//规格
data class GoodSpecInfo(
    val specValue: String, val specValueOrder: Int,
    val skuList: MutableList<MealGoodSkuInfo>?
) : Parcelable {

    /**
     * For example, SKU codes ["", "A1", "B2"] give "A1", and a list whose codes are all empty
     * gives "".
     */
    fun getGoodsDefaultSkuCode(): String {
        // 取第一个非空的商品属性编码，没有则返回空串
        return if (skuList?.isNotEmpty() != true) ""
        else skuList.firstOrNull { it.goodsSkuCode.isNotEmpty() }?.goodsSkuCode ?: ""
    }


    companion object CREATOR : Parcelable.Creator<GoodSpecInfo> {
        override fun createFromParcel(parcel: Parcel): GoodSpecInfo {
            val specValue = parcel.readString()!!
            val specValueOrder = parcel.readInt()
            var skuList: MutableList<MealGoodSkuInfo>? =
                when (parcel.readInt()){
                    0 -> null
                    else -> {
                        val len = parcel.readInt()
                        MutableList(len){
                            // Each element relies on MealGoodSkuInfo's creator reading exactly
                            // what its writeToParcel wrote.
                            MealGoodSkuInfo.CREATOR.createFromParcel(parcel)
                        }
                    }
                }

            return GoodSpecInfo(specValue,specValueOrder,skuList)
        }

        override fun newArray(size: Int): Array<GoodSpecInfo?> {
            return kotlin.arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(specValue)
        parcel?.writeInt(specValueOrder)
        if( skuList == null ){
            parcel?.writeInt(0)
        }
        else{
            parcel?.writeInt(1)
            parcel.writeInt(skuList.size)
            skuList.forEach{
                it.writeToParcel(parcel, flags)
            }
        }
    }
}
