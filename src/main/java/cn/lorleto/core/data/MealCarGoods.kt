/*
 * Models one goods line in a meal cart, with prices kept as integers in hundredths and shown as
 * doubles divided by 100. sellNum holds the quantity and is changed by addGoods, deleteGoods or
 * selectCount. totalPrice changes only when updateGoodsTotalPrice runs, so it must be called after
 * each quantity change. Parcelable support writes the fields in a fixed order that CREATOR reads
 * back in the same order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class MealCarGoods(
    val categoryCode: String,
    val categoryCodeArr: List<String>?,
    val linkCode: String,
    val price: Int,
    var sellNum: Int,
    val sellPrice: Int,
    val spuName: String?,
    val skuCode: String,
    val skuId: String,
    val skuName: String,
    val specValues: String,
    val spuId: String,
    val subjectCode: String,
    var totalPrice: Int?
) : Parcelable {

    /**
     * Keeps the quantity from going negative; at zero the call does nothing.
     */
    fun deleteGoods(){
        if(sellNum > 0)
            sellNum --
    }

    fun addGoods(){
        sellNum ++
    }

    fun updateGoodsTotalPrice(){
        // Uses the current sellNum, so sellNum 3 with price 250 gives 750, and goodsTotalPrice
        // then returns 7.5.
        totalPrice = sellNum * price
    }

    val goodsPrice: Double
        get() = if(price == 0)
            0.0
        else
            price/100.0

    val goodsName: String
        get() = spuName ?: ""

    /**
     * Writes sellNum directly without the zero check in deleteGoods and leaves totalPrice
     * unchanged.
     */
    var selectCount: Int
        get() = sellNum
        set(count) {
            sellNum = count
        }

    val goodsTotalPrice: Double
        get() = if(totalPrice == null || totalPrice == 0)
            0.0
        else
            totalPrice!!.div(100.0)

    fun isSameSkuGoods(code: String):Boolean{
        return skuCode == code
    }

    /**
     * Category levels come from list positions 0, 1 and 2; a null or too-short list gives an empty
     * string, so a two-entry list yields "" for thirdType.
     */
    val majorType: String
        get() = if(categoryCodeArr == null || categoryCodeArr.isEmpty()){
            ""
        }else{
            categoryCodeArr[0]
        }

    val goodsSpec: String
        get() = specValues
    val secondType: String
        get() = if(categoryCodeArr == null || categoryCodeArr.isEmpty() || categoryCodeArr.size < 2){
            ""
        }else{
            categoryCodeArr[1]
        }

    val thirdType: String
        get() = if(categoryCodeArr == null || categoryCodeArr.isEmpty() || categoryCodeArr.size < 3){
            ""
        }else{
            categoryCodeArr[2]
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the argument order in createFromParcel exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(categoryCode)
        dest.writeStringList(categoryCodeArr)
        dest.writeString(linkCode)
        dest.writeInt(price)
        dest.writeInt(sellNum)
        dest.writeInt(sellPrice)
        dest.writeString(spuName)
        dest.writeString(skuCode)
        dest.writeString(skuId)
        dest.writeString(skuName)
        dest.writeString(specValues)
        dest.writeString(spuId)
        dest.writeString(subjectCode)
        // presence flag (0 = null, 1 = value follows)
        val totalPrice = totalPrice
        if (totalPrice == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalPrice)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MealCarGoods> = object : Parcelable.Creator<MealCarGoods> {
            override fun createFromParcel(parcel: Parcel): MealCarGoods {
                // Only categoryCodeArr, spuName and totalPrice may come back null; every other
                // string is asserted non-null with !!.
                return MealCarGoods(
                    parcel.readString()!!,
                    parcel.createStringArrayList(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<MealCarGoods?> {
                return arrayOfNulls(size)
            }
        }
    }
}
