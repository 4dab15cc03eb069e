/*
 * Lists meal goods as rows of name, price and rounded image, each with an AddMealGoodsWidget
 * counter. Each counter is bound to its row's goods and to the one MealGoodsListener given at
 * construction. The adapter keeps no count state of its own; it only binds.
 */
package cn.lorleto.core.store.ordermeals.adapter

import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.MealGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.store.ordermeals.widget.AddMealGoodsWidget
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceUtils
import listener.MealGoodsListener

class MealGoodsAdapter(data: MutableList<MealGoods>?,private val addClickListener: MealGoodsListener) : BaseRecyclerAdapter2<MealGoods, BaseViewHolder>(R.layout.item_menu_goods,data) {

    override fun convert(helper: BaseViewHolder, item: MealGoods) {
        helper.setText(R.id.txv_goods_name,item.goodsName)
        // The price is formatted to two decimals and placed into the format_pay_money string.
        helper.setText(
            R.id.txv_goods_price, ResourceUtils.getFormattedString(
                R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(item.goodPrice)
            )
        )
        val ivGoodsImg = helper.getView<ImageView>(R.id.iv_goods_img)
        val btnGoodsCount = helper.getView<AddMealGoodsWidget>(R.id.btn_goods_count)
        // The image corner radius is 4dp, converted to pixels for the device density.
        ImageLoader.loadRoundedImage(ivGoodsImg, item.goodsDefaultSkuImageUrl, DensityUtil.dp2px(4f))
        // The widget is rebound on every bind, so a reused row acts on its current item. A goods not in
        // the cart shows 0, the least.
        btnGoodsCount.setMinNum(0)
        btnGoodsCount.bind(addClickListener,item)

    }
}
