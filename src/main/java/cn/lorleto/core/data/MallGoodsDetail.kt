/*
 * Wraps a parcelable product-detail record and turns its nullable server fields into display
 * values such as formatted prices, sales text and purchase-limit flags. Its getters replace
 * missing values with defaults (0, empty text, false), so callers don't handle nulls. Limit
 * questions are passed on to the sell-limit, crowd-limit and shop-limit objects. The only mutable
 * state is num, the quantity the user has selected.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import com.app.uicomponent.util.ResourceHelper2
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

@Parcelize
data class MallGoodsDetail(
    val albumPics: List<String>?,
    val price: Double?,
    val promotionPrice: Double?,
    val transportationFee: Int,
    val transportationType: Int,
    val productScore: Int?,
    val productDetailImgUrlList: List<MallGoodsDetailPic>?,
    val productPriceDesc: String?,
    val productBuyNotice: String,
    val name: String?,
    val productType: Int,
    val productStatus: Int?,
    val productId: Int,
    val serviceExplain: List<MallGoodsService>?,
    val skuShowMap: List<MallSkuShow>?,
    val skuGroupMap: List<MallSkuGroup>?,
    val productBuyNoticeList: List<MallGoodsDescription>?,
    val defaultSkuGroup: String?,
    val defaultSkuId: Int?,
    val sale: Int?,
    val stock: Int?,
    var num: Int? = 0,
    val sellLimitInfo: MallGoodsLimitInfo?,
    val sellLimitForCrowdInfo: MallGoodsLimitCrowdInfo?,
    val sellLimitForShopInfo: MallGoodsLimitShopInfo?
) : Parcelable {
    fun getCanBuyLimitNum(): Int {
        return sellLimitInfo?.canBuyLimitNum ?: 0
    }

    fun getSelectCount(): Int {
        return num ?: 0
    }

    fun setSelectCount(selectCount: Int) {
        this.num = selectCount
    }

    fun isNeedAmount(): Boolean {
        // The elvis operator binds tighter than >, so this is true only for a non-null promotion
        // price above zero.
        return promotionPrice != null &&  promotionPrice ?: 0.0 > 0.0
    }

    fun getGoodName() = name ?: ""

    fun getGoodScore() = productScore ?: 0

    fun getGoodOriginPrice(): String {
        val tempBigDecimal = if (this.price != null) {
            // Builds the BigDecimal from the Double's decimal string rather than its binary value,
            // and a missing price is shown as a formatted zero.
            BigDecimal(price.toString())
        } else {
            null
        }
        val lastPrice = tempBigDecimal ?: BigDecimal(0.0)

        return ResourceHelper2.getFormattedString(
            R.string.format_pay_money,
            ArithmeticUtils.formatTwoDecimals(lastPrice.toDouble())
        )
    }

    fun getGoodPrice(): String {
        // A promotion price wins whenever it is non-null, even zero, whereas isNeedAmount also
        // requires it to be positive.
        val tempBigDecimal = if (this.promotionPrice != null) {
            BigDecimal(promotionPrice.toString())
        } else {
            if (this.price != null) {
                BigDecimal(price.toString())
            } else {
                null
            }
        }
        val lastPrice = tempBigDecimal
        // When both prices are null, this returns a fixed literal instead of a formatted amount.
        return if (lastPrice != null) ResourceHelper2.getFormattedString(
            R.string.format_pay_money,
            ArithmeticUtils.formatTwoDecimals(lastPrice.toDouble())
        ) else "已下架"
    }

    fun getGoodsType() = GoodsType.typeOf(productType)

    /**
     * A missing status counts as 1.
     */
    fun getGoodStatus() = productStatus ?: 1

    fun getGoodStock() = stock ?: 0

    // Up to 100 shown as is, up to 10,000 rounded down to hundreds, above that in units of ten thousand
    fun getHadSaleCount(): String {
        var tempString = "0"
        // A null or negative sale count stays "0".
        if (sale != null && sale >= 0) {
            tempString = if (sale in 0..100) {
                sale.toString()
            } else if (sale in 101..10_000) {
                // Integer division truncates, so 2,345 becomes 2,300.
                ResourceHelper2.getFormattedString(R.string.txt_goods_sale_hundred, sale / 100 * 100)
            } else {
                // Above 10,000 the count is divided by 10,000 through
                // ArithmeticUtils.divideRounded before it is formatted.
                ResourceHelper2.getFormattedString(
                    R.string.txt_goods_sale_ten_thousand,
                    ArithmeticUtils.divideRounded(
                        sale.toDouble(),
                        10_000.0,
                        1,
                        1
                    ).toString()
                )
            }
        }
        // Only Physical goods use the physical sales wording, and every other type gets the
        // virtual one.
        return if (getGoodsType() == GoodsType.Physical) ResourceHelper2.getFormattedString(R.string.txt_goods_sale_string, tempString)
        else ResourceHelper2.getFormattedString(R.string.text_goods_sale_virtual_string, tempString)
    }

    fun getSaleCount() = sale ?: 0

    fun hadLimit() = sellLimitInfo?.hadLimit() ?: false

    fun isLimitType() = sellLimitInfo?.isLimitType() ?: false

    fun getLimitNum() = sellLimitInfo?.getLimitNum() ?: 0

    /**
     * Each crowd or shop limit query falls back to false, empty text or 0 when that limit object
     * is absent.
     */
    fun hadLimitMember() = sellLimitForCrowdInfo?.hadLimitBuy() ?: false
    fun hadLimitYuLeInfo() = sellLimitForCrowdInfo?.hadLimitYuLe() ?: false
    fun getLimitMemberInfo() = sellLimitForCrowdInfo?.getLimitCrowdInfo() ?: ""

    fun getLimitShopSize() = sellLimitForShopInfo?.getLimitShopSize() ?: 0
    fun getLimitShopString() = sellLimitForShopInfo?.getLimitShopString() ?: ""
}
