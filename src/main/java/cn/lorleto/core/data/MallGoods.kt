/*
 * A parcelable mall product record that turns its nullable fields into display text and safe
 * defaults. Purchase-limit questions go to the three optional limit-info objects, and each answer
 * falls back to false, 0 or an empty string when that object is null. The only mutable state is
 * the selected quantity num, which setSelectCount changes. The properties at the end return the
 * same values as the get methods.
 */
package cn.lorleto.core.data

import android.os.Parcelable

import cn.lorleto.core.R

import cn.lorleto.core.common.util.ArithmeticUtils
import com.app.uicomponent.util.ResourceHelper2

import java.math.BigDecimal

import kotlinx.parcelize.Parcelize

@Parcelize
data class MallGoods(
    val id: Int,
    val skuId: Int?,
    val name: String?,
    val sn: String?,
    val pic: String?,
    val price: Double?,
    val promotionPrice: Double?,
    val productScore: Int? = 0,//所需积分
    val productType: Int,//商品类型
    val sale: Int?,//销量
    val stock: Int?,//库存
    var num: Int? = 0,

    val sellLimitInfo: MallGoodsLimitInfo? = null,
    val sellLimitForCrowdInfo: MallGoodsLimitCrowdInfo? = null,
    val sellLimitForShopInfo: MallGoodsLimitShopInfo? = null
) : Parcelable {

    //支持用户限购
    fun isLimitType(): Boolean {
        return sellLimitInfo?.isLimitType() ?: false
    }

    fun hadLimit(): Boolean {
        return sellLimitInfo?.hadLimit() ?: false
    }

    //距最大购买数的差值
    fun getLimitNum(): Int {
        return sellLimitInfo?.getLimitNum() ?: 0
    }

    //可购买剩余数量
    fun getCanBuyLimitNum(): Int {
        return sellLimitInfo?.getCanBuyLimitNum() ?: 0
    }

    //限购商品标题
    fun getGoodName(): String {
        return name ?: ""
    }

    //限购商品原价
    fun getGoodOriginPrice(): String {
        // The price goes through its string form into a BigDecimal and back to a double before
        // formatting. A null price returns the fixed unlisted text instead.
        val bg_price = price?.let { BigDecimal(it.toString()) }
        if (bg_price != null) {
            return ResourceHelper2.getFormattedString(R.string.format_pay_money,ArithmeticUtils.formatTwoDecimals(bg_price.toDouble()))
        } else {
            return "已下架"
        }
    }

    //限购商品价格
    fun getGoodPrice(): String {
        // promotionPrice wins whenever it is non-null, even when it is 0.0. price is used only
        // when promotionPrice is null, and the fixed text is returned only when both are null.
        val bg_price =
            promotionPrice?.let { BigDecimal(promotionPrice.toString()) } ?: price?.let {
                BigDecimal(price.toString())
            }
        if (bg_price != null) {
            return ArithmeticUtils.formatTwoDecimals(bg_price.toDouble())
        } else {
            return "已下架"
        }
    }

    //所需积分
    fun getProductScore(): Int {
        return productScore ?: 0
    }

    //商品对应类型
    fun getGoodsType(): GoodsType {
        return GoodsType.typeOf(productType)
    }

    //商品的销量
    fun getHadSaleCount(): String {
        var saleNumString = "0"

        // A negative sale count leaves the default "0".
        this.sale?.let {
            if (it < 0) {
                return@let
            }

            // Counts from 0 to 100 are shown as they are. Counts from 101 to 10000 are rounded
            // down to hundreds, so 2345 gives 2300. Larger counts are divided by 10000 to one
            // decimal place.
            saleNumString = when (it) {
                in 0..100 -> {
                    it.toString()
                }
                in 101..10000 -> {
                    ResourceHelper2.getFormattedString(R.string.txt_goods_sale_hundred,(it / 100 * 100))
                }
                else -> {
                    val result = ArithmeticUtils.divideRounded(it.toDouble(), 10000.0, 1, 1)
                    ResourceHelper2.getFormattedString(R.string.txt_goods_sale_ten_thousand,result.toString())
                }
            }
        }
        // Only Physical goods use the plain sales template. Every other type uses the virtual
        // template.
        return if (getGoodsType() == GoodsType.Physical) {
            ResourceHelper2.getFormattedString(R.string.txt_goods_sale_string,saleNumString)
        } else {
            ResourceHelper2.getFormattedString(R.string.text_goods_sale_virtual_string,saleNumString)
        }
    }


    /**
     * 是否限制人群类型
     */
    fun hadLimitMember(): Boolean {
        return sellLimitForCrowdInfo?.hadLimitBuy() ?: false
    }

    /**
     * 当前商品限购人群的详情
     */
    fun getLimitMemberInfo(): String {
        return sellLimitForCrowdInfo?.getLimitCrowdInfoSingle() ?: ""
    }

    /**
     * 是否限制娱乐类型
     */
    fun hadLimitYuLeInfo(): Boolean {
        return sellLimitForCrowdInfo?.hadLimitYuLe() ?: false
    }

    /**
     * 是否限制店铺类型
     */
    fun isExcludeLimitStore(commonCode: String): Boolean {
        sellLimitForShopInfo?.let {
            if (it.getLimitShopString().isNotEmpty()) {
                // The check is a substring match, so the code "A0" against the list "A01,A02"
                // counts as included and returns false. An empty shop list never excludes.
                return it.getLimitShopString().contains(commonCode).not()
            }
            return false
        }
        return false

    }

    /**
     * 当前点购商品限制用户购买用户所在的店铺
     */
    fun getLimitShopSize(): Int {
        return sellLimitForShopInfo?.getLimitShopSize() ?: 0
    }

    /**
     * 当前商品是否是所需金钱商品
     */
    fun isNeedAmount(): Boolean {
        // Only a positive promotionPrice counts. The regular price is ignored.
        return promotionPrice != null && promotionPrice > 0
    }

    /**
     * 当前商品的销售数量
     */
    fun getSaleCount(): Int {
        return sale ?: 0
    }

    fun getSelectCount(): Int {
        return num ?: 0
    }

    fun setSelectCount(count: Int) {
        // num is a constructor field of the data class, so changing it also changes equals and
        // hashCode.
        num = count
    }

    // The same values under the names the mall's list adapters read them by.
    val goodName: String
        /**
         * The JvmName is needed because the default getter name would clash with getGoodName() on
         * the JVM.
         */
        @JvmName("goodNameValue") get() = getGoodName()
    val goodPrice: String
        @JvmName("goodPriceValue") get() = getGoodPrice()
    val goodsType: GoodsType
        @JvmName("goodsTypeValue") get() = getGoodsType()
    val hadSaleCount: String
        @JvmName("hadSaleCountValue") get() = getHadSaleCount()
    val limitMemberInfo: String
        @JvmName("limitMemberInfoValue") get() = getLimitMemberInfo()
    val isNeedAmount: Boolean
        @JvmName("isNeedAmountValue") get() = isNeedAmount()

}
