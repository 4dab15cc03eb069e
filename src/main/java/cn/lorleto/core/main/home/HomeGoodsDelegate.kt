/*
 * Binds one goods entry of the home list to its row view. The HomeItem is cast to HomeGoodsItem,
 * and its MallGoods supplies the picture, name, price, points and sale count. A tap on the row
 * root hands that goods back through GoodsCallback. The name can get a leading tag icon, picked by
 * matching the member-limit text against string resources. The price text mixes money and points
 * in two sizes, depending on the goods' score and isNeedAmount.
 */
package cn.lorleto.core.main.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.manager.imageloder.CornerTransform
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

/**
 * itemClickListener receives the goods of whichever row was tapped.
 */
class HomeGoodsDelegate(private val itemClickListener: GoodsCallback) : ItemBinder<HomeItem> {

    override fun getLayoutId(): Int {
        return R.layout.item_home_goods
    }

    override fun bindItem(holder: BaseViewHolder, item: HomeItem, position: Int) {
        // The cast throws ClassCastException if any other HomeItem subtype reaches this binder.
        val goods = (item as HomeGoodsItem).getGoodsValue()

        // The 12 dp radius is converted to pixels, and only two of the four corner flags are set,
        // so the other two corners stay square.
        val cornerTransform = CornerTransform(holder.context, DensityUtil.dp2px(12f).toFloat())
        cornerTransform.setCorners(false, false, true, true)
        val ivProduct = holder.getView<View>(R.id.iv_home_product)
        ImageLoader.loadImageWithTransform(ivProduct as ImageView, goods.pic, cornerTransform)
        val constraintLayout = holder.getView(R.id.layout_home_good_root) as ConstraintLayout
        val nameGoods = holder.getView(R.id.tv_home_goods_name) as TextView
        val priceGoods = holder.getView(R.id.tv_home_goods_discount_price) as TextView
        val needAmountCheck = R.id.tv_home_goods_discount_label
        // The discount label is made visible again on every bind because rows are recycled and the
        // points-only branch hides it. Without this reset, a reused row would keep it hidden.
        holder.setVisible(needAmountCheck, true)

        //判断产品限制
        val limitMemberInfo = goods.getLimitMemberInfo()
        // Empty limit text means the plain name with no icon.
        if (limitMemberInfo.isNotEmpty()) {
            // This default stays in effect when the limit text matches none of the three strings.
            var resId = R.drawable.icon_yule_card_tag
            when (limitMemberInfo) {
                ResourceHelper2.getString(R.string.home_limit_member_yule_card) -> {
                    resId = R.drawable.icon_yule_card_tag
                }
                ResourceHelper2.getString(R.string.home_limit_member_vip_online) -> {
                    resId = R.drawable.icon_online_user_tag
                }
                ResourceHelper2.getString(R.string.home_limit_member_vip_offline) -> {
                    resId = R.drawable.icon_offline_user_tag
                }
            }
            TextSpanUtils.setTextWithDrawableIcon(goods.getGoodName(), resId, nameGoods)
        } else {
            nameGoods.text = goods.getGoodName()
        }

        val productPayMoney = goods.getGoodPrice()
        val productScore = goods.getProductScore()
        // Example with price "9.9" and score 100: if an amount is needed, the text is "9.9+100"
        // plus the points label; if not, it is "100" plus the label and the discount label is
        // hidden; with score 0 it is just "9.9". The two sizes passed are 18 and 10.
        if (productScore > 0) {
            if (goods.isNeedAmount()) {
                ResourceHelper2.getFormattedString(R.string.format_pay_money, productPayMoney)
                TextSpanUtils.setTwoSizeText("$productPayMoney+$productScore${(ResourceHelper2.getString(R.string.point_text_label))}", 18, 10, priceGoods)
            } else {
                //隐藏折扣标签
                holder.setVisible(needAmountCheck, false)
                TextSpanUtils.setTwoSizeText("${(productScore)}${(ResourceHelper2.getString(R.string.point_text_label))}", 18, 10, priceGoods)
            }
        } else {
            priceGoods.text = productPayMoney
        }
        holder.setText(R.id.tv_home_goods_sale_count, goods.getHadSaleCount())

        // The listener is set again on every bind so that it captures this row's goods, not those
        // of the item the view last showed.
        constraintLayout.setOnClickListener {
            itemClickListener.onGoodsSelected(goods)
        }
    }
}
