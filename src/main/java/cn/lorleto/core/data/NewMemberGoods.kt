/*
 * Holds one new-member product with its prices, points cost, sales, stock and chosen quantity, and
 * turns these values into display strings. Null numbers fall back to 0, and a missing price shows
 * the off-shelf text. The object is passed between Android components as a Parcelable. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils

import com.app.uicomponent.util.ResourceHelper2

import java.math.BigDecimal

data class NewMemberGoods(
    val id: Int,//商品id
    val skuId: Int?,//skuid
    val name: String?,//商品名称
    val sn: String?,//商品编码
    val pic: String?,//商品主图
    val price: Double?,//商品原价
    val promotionPrice: Double?,//商品促销价
    val productScore: Int? = 0,//商品需要的积分
    val sale: Int?,//真实销量
    val stock: Int?,//总库存
    var num: Int? = 0//选中时候的数量
) : Parcelable {
    /**
     * Each nullable number is preceded by an int flag, where 0 means null. A null productScore or
     * num read here stays null, not the default 0, so callers should use the getters.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            if (parcel.readInt()!=0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt()!=0) parcel.readDouble() else null,
            if (parcel.readInt()!=0) parcel.readDouble() else null,
            if (parcel.readInt()!=0) parcel.readInt() else null,
            if (parcel.readInt()!=0) parcel.readInt() else null,
            if (parcel.readInt()!=0) parcel.readInt() else null,
            if (parcel.readInt()!=0) parcel.readInt() else null) {
    }

    // 商品标题
    fun getGoodName(): String {
        return name ?: ""
    }

    // 建议零售价
    fun getGoodOriginPrice(): String {
        // A null price returns the off-shelf text instead of a formatted amount.
        val price = price?.toBigDecimal()
        return if (price != null) {
            ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(price.toDouble()))
        } else "已下架"
    }

    // 实际销售价格
    // 先取 promotionPrice 如果 promotionPrice 是空的话，则取 price
    fun getGoodPrice(): String {
        // promotionPrice takes priority over price. If promotionPrice is null and price is 19.9,
        // price is used. If both are null, the off-shelf text is returned.
        val price = promotionPrice?.toBigDecimal() ?: price?.toBigDecimal()
        return if (price != null) {
            ArithmeticUtils.formatTwoDecimals(price.toDouble())
        } else "已下架"
    }

    // 真实销量
    fun getHadSaleCount(): String {
        return ResourceHelper2.getFormattedString(R.string.txt_goods_sale_string, getSaleCount()
                .run {
                    // Negative counts show "0" and 0..100 shows as is. In 101..10000, integer
                    // division floors to hundreds, e.g. 1234 gives 1200. Above 10000 the count is
                    // divided by 10000 to one decimal with ROUND_DOWN.
                    when {
                        this < 0 -> "0"
                        this in 0..100 -> this.toString()
                        this in 101..10000 -> ResourceHelper2.getFormattedString(R.string.txt_goods_sale_hundred, (this / 100) * 100)
                        else -> ResourceHelper2.getFormattedString(R.string.txt_goods_sale_ten_thousand, ArithmeticUtils.divideRounded(this.toDouble(),
                                10000.0,
                                1, BigDecimal.ROUND_DOWN).toString())
                    }
                })
    }

    /*销量*/
    fun getSaleCount(): Int = sale ?: 0

    /*选中的数量*/
    fun getSelectCount(): Int = num ?: 0

    //设置选中的数量
    fun setSelectCount(count: Int) {
        // num is a constructor property of a data class, so changing it also changes equals and
        // hashCode.
        num = count
    }

    /***
     * 是否需要余额支付
     */
    fun isNeedAmount(): Boolean {
        // A null, zero or negative promotion price means no balance payment is needed.
        return promotionPrice != null && promotionPrice > 0
    }

    /***
     * 获取当前物品的积分价格
     */
    fun getProductScore(): Int {
        return productScore ?: 0
    }

    /**
     * The write order here is the read order the parcel constructor depends on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        if (skuId != null){
            parcel.writeInt(1)
            parcel.writeInt(skuId)
        } else
            parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(sn)
        parcel.writeString(pic)
        if (price != null){
            parcel.writeInt(1)
            parcel.writeDouble(price)
        } else
            parcel.writeInt(0)
        if (promotionPrice != null){
            parcel.writeInt(1)
            parcel.writeDouble(promotionPrice)
        } else
            parcel.writeInt(0)
        if (productScore != null){
            parcel.writeInt(1)
            parcel.writeInt(productScore)
        } else
            parcel.writeInt(0)
        if (sale != null){
            parcel.writeInt(1)
            parcel.writeInt(sale)
        } else
            parcel.writeInt(0)
        if (stock != null){
            parcel.writeInt(1)
            parcel.writeInt(stock)
        } else
            parcel.writeInt(0)
        if (num != null){
            parcel.writeInt(1)
            // The !! is needed because num is a mutable property, so Kotlin will not smart-cast it
            // after the null check.
            parcel.writeInt(num!!)
        } else
            parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static field named CREATOR, so the companion keeps
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<NewMemberGoods> {
        override fun createFromParcel(parcel: Parcel): NewMemberGoods {
            return NewMemberGoods(parcel)
        }

        override fun newArray(size: Int): Array<NewMemberGoods?> {
            return arrayOfNulls(size)
        }
    }

}
