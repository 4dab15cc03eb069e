/*
 * Holds one shopping-cart item and carries it between Android components through a Parcel.
 * writeToParcel writes the fields in a fixed order. Each nullable field gets an int marker first,
 * 0 for null and 1 for present. Each list is written as a marker, a size and then its elements.
 * CREATOR.createFromParcel reads the fields back in exactly that order, so the two must always
 * change together. The SKU, price, picture, quantity, selectFlag and state fields are changed in
 * place through the setters, while the getters replace nulls with defaults or formatted price
 * text.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import com.app.uicomponent.util.ResourceHelper2
import java.math.BigDecimal

/**
 * quantity and productScore fall back to 1 and 0 only when the argument is left out; an explicit
 * null is kept, and getSelectCount and getProductScore then supply those defaults.
 */
data class MallCarGoods(
    val id: Int,
    val memberId: Int,
    val productName: String?,
    val productId: Int,
    val expiredDate: String?,
    var productSkuVal: String?,//当前sku Value,
    var productSkuId: Int?,//当前Sku Id
    val productSubTitle: String?,
    var productPic: String?,//当前sku 图片
    var price: Double?,//当前sku 价格
    val productCategoryId: Int?,
    val productType: Int,
    val productSn: String?,
    val transportationType: Int?,
    val transportationFee: Double?,
    var productScore: Int? = 0,
    var remark: String?, //备注
    var quantity: Int? = 1,//数量
    val skuShowMap: List<MallSkuShow>?,//sku 展示
    val skuGroupMap: List<MallSkuGroup>?,//所有sku 集合
    val stoke: Int = 0,//当前库存
    var selectFlag: Int = 0,//是否被选
    val cartStatus: Int,//购物车状态
    var state: Int = 0,//自行设置状态 state的标志位 0x0:没被选中 0x1:被选中
    val sellLimitInfo: MallGoodsLimitInfo?,
    val sellLimitForCrowdInfo: MallGoodsLimitCrowdInfo?,
    val sellLimitForShopInfo: MallGoodsLimitShopInfo?
) : Parcelable {

    /**
     * Returning 0 reports that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Every write here has a matching read at the same position in createFromParcel. For example,
     * a null productSkuId writes a single 0, while an id of 7 writes 1 and then 7.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(memberId)
        writeString(productName)
        writeInt(productId)
        writeString(expiredDate)
        writeString(productSkuVal)
        // The !! is needed because productSkuId is a var, and Kotlin cannot smart-cast a mutable
        // property after the null check.
        if (productSkuId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(productSkuId!!)
        }
        writeString(productSubTitle)
        writeString(productPic)
        if (price == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeDouble(price!!)
        }

        // productCategoryId is a val, so the null check smart-casts it and no !! is needed.
        if (productCategoryId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(productCategoryId)
        }
        writeInt(productType)
        writeString(productSn)
        if (transportationType == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(transportationType)
        }
        if (transportationFee == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeDouble(transportationFee)
        }
        if (productScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(productScore!!)
        }
        writeString(remark)
        if (quantity == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(quantity!!)
        }
        // An empty list writes 1 and then 0, so it comes back as an empty list rather than null.
        if (skuShowMap == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(skuShowMap.size)
            skuShowMap.forEach {
                // Each element writes itself inline, and the reader rebuilds it with
                // MallSkuShow.CREATOR at this same point.
                it.writeToParcel(this, flags)
            }
        }
        if (skuGroupMap == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(skuGroupMap.size)
            skuGroupMap.forEach {
                it.writeToParcel(this, flags)
            }
        }
        // These four fields are non-null ints, so they are written with no marker.
        writeInt(stoke)
        writeInt(selectFlag)
        writeInt(cartStatus)
        writeInt(state)
        // A nested limit object is written inline after its marker, and the reader calls that
        // type's CREATOR at the same spot.
        if (sellLimitInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            sellLimitInfo.writeToParcel(this, flags)
        }
        if (sellLimitForCrowdInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            sellLimitForCrowdInfo.writeToParcel(this, flags)
        }
        if (sellLimitForShopInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            sellLimitForShopInfo.writeToParcel(this, flags)
        }
    }

    /**
     * Returns true only for a positive price; a null, zero or negative price returns false.
     */
    fun isNeedAmount(): Boolean {
        return price != null && price!! > 0.0
    }

    fun getSelectedFlag(): Int {
        return selectFlag
    }

    fun setSelectedFlag(flag: Int) {
        this.selectFlag = flag
    }

    /**
     * A null quantity counts as 1, the same as the constructor default.
     */
    fun getSelectCount(): Int {
        return quantity ?: 1
    }

    fun setSelectCount(count: Int) {
        quantity = count
    }

    /**
     * Only a state of exactly 1 counts as selected; any other value stored through setGoodsState
     * reads as not selected here.
     */
    fun hadSelected(): Boolean {
        return state == 1
    }

    /**
     * Overwrites whatever state held before with 1 or 0, so any other state value is lost.
     */
    fun setSelected(selected: Boolean) {
        state = if (selected) {
            1
        } else {
            0
        }
    }

    /**
     * The int-to-enum mapping is done by CarGoodsState.stateOf.
     */
    fun getGoodsState(): CarGoodsState {
        return CarGoodsState.stateOf(state)
    }

    fun setGoodsState(goodsState: Int) {
        this.state = goodsState
    }

    /**
     * 获取商品价格
     */
    fun getGoodPrice(): String {
        // A null price shows the text "已下架" instead of an amount. Otherwise the price goes through
        // BigDecimal and back to Double before formatTwoDecimals formats it.
        return price?.run {
            ArithmeticUtils.formatTwoDecimals(this.toBigDecimal().toDouble())
        } ?: "已下架"
    }

    /**
     * 获取商品价格BigDecimal，不进行格式化
     */
    fun getGoodPriceDouble(): BigDecimal {
        // A null price gives zero, so totals can still be summed without a null check.
        return price?.toBigDecimal() ?: BigDecimal(0.0)
    }

    /**
     * 获取商品原始价格
     */
    fun getGoodOriginPrice(): String {
        // Works like getGoodPrice but wraps the amount in the format_pay_money string resource. A
        // null price returns the same plain "已下架" text, unwrapped.
        return price?.run {
            ResourceHelper2.getFormattedString(
                    R.string.format_pay_money,
                    ArithmeticUtils.formatTwoDecimals(this.toBigDecimal().toDouble())
            )
        } ?: "已下架"
    }

    fun setGoodPrice(goodPrice: Double) {
        this.price = goodPrice
    }

    /**
     * A null score reads as 0.
     */
    fun getProductScore() = productScore ?: 0

    fun getProductScoreDouble(): BigDecimal = productScore?.toBigDecimal() ?: BigDecimal(0.0)

    fun setProductScore(score: Int) {
        this.productScore = score
    }

    fun setGoodPic(pic: String?) {
        this.productPic = pic
    }

    fun setGoodSkuId(id: Int?) {
        this.productSkuId = id
    }

    fun setGoodSkuValue(skuValue: String?) {
        this.productSkuVal = skuValue
    }

    fun getGoodsType(): GoodsType {
        return GoodsType.typeOf(this.productType)
    }

    /**
     * With no sellLimitInfo the item counts as unlimited.
     */
    fun hadLimit(): Boolean {
        return sellLimitInfo?.hadLimit() ?: false
    }

    /**
     * Returns 0 when no sellLimitInfo exists, so a missing limit looks the same as a limit of
     * zero.
     */
    fun getLimitNum(): Int {
        return (sellLimitInfo?.limitNum) ?: 0
    }

    /**
     * Also returns 0 when sellLimitInfo is absent.
     */
    fun getCanBuyLimitNum(): Int {
        return sellLimitInfo?.canBuyLimitNum ?: 0
    }

    fun hadLimitMember(): Boolean {
        return sellLimitForCrowdInfo?.hadLimitBuy() ?: false
    }

    /**
     * An empty string means there is no crowd restriction to show.
     */
    fun getLimitMemberInfo(): String {
        return sellLimitForCrowdInfo?.getLimitCrowdInfo() ?: ""
    }

    /**
     * Returns 0 when sellLimitForShopInfo is absent.
     */
    fun getLimitShopSize(): Int {
        return sellLimitForShopInfo?.getLimitShopSize() ?: 0
    }

    /**
     * 是否为限购型商品
     */
    fun isLimitType(): Boolean {
        return sellLimitInfo?.isLimitType() ?: false
    }


    // The same values under the names the mall's list adapters read them by.
    val goodPrice: String
        /**
         * Each getter gets its own JVM name because the default name, such as getGoodPrice, would
         * clash with the explicitly declared function of the same signature.
         */
        @JvmName("goodPriceValue") get() = getGoodPrice()
    val goodsType: GoodsType
        @JvmName("goodsTypeValue") get() = getGoodsType()
    val goodsState: CarGoodsState
        @JvmName("goodsStateValue") get() = getGoodsState()
    val selectCount: Int
        @JvmName("selectCountValue") get() = getSelectCount()
    val limitNum: Int
        @JvmName("limitNumValue") get() = getLimitNum()
    val canBuyLimitNum: Int
        @JvmName("canBuyLimitNumValue") get() = getCanBuyLimitNum()
    val limitMemberInfo: String
        @JvmName("limitMemberInfoValue") get() = getLimitMemberInfo()
    val isLimitType: Boolean
        /**
         * Without the rename, the default JVM getter for isLimitType would clash with the
         * isLimitType() function.
         */
        @JvmName("isLimitTypeValue") get() = isLimitType()
    val isNeedAmount: Boolean
        @JvmName("isNeedAmountValue") get() = isNeedAmount()

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
        // looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<MallCarGoods> = object : Parcelable.Creator<MallCarGoods> {
            // Arguments are evaluated left to right in constructor order. Each "if (readInt() ==
            // 0) null else ..." reads the marker first and then reads the value only when the
            // marker is 1.
            override fun createFromParcel(source: Parcel): MallCarGoods = MallCarGoods(
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readDouble(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readDouble(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else ArrayList<MallSkuShow>().apply {
                    // The size is read only after a nonzero marker, and exactly that many elements
                    // are then read.
                    val count: Int = source.readInt()
                    for (i in 0 until count) {
                        add(MallSkuShow.CREATOR.createFromParcel(source))
                    }
                }, if (source.readInt() == 0) null else ArrayList<MallSkuGroup>().apply {
                    val count: Int = source.readInt()
                    for (i in 0 until count) {
                        add(MallSkuGroup.CREATOR.createFromParcel(source))
                    }
                }, source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                if (source.readInt() == 0) null else MallGoodsLimitInfo.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else MallGoodsLimitCrowdInfo.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else MallGoodsLimitShopInfo.CREATOR.createFromParcel(source)
            )

            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<MallCarGoods?> = arrayOfNulls(size)
        }
    }
}
