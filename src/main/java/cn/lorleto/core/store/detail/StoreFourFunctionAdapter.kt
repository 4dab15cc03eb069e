/*
 * Binds each StoreFunction to a row of item_store_four_function: the name goes into one TextView
 * with an icon for its function type drawn above it, and a second TextView shows the function tag
 * or is removed from the layout when there is none. All of this happens in convert, and nothing is
 * kept between items.
 */
package cn.lorleto.core.store.detail

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.data.StoreFunction
import cn.lorleto.core.data.StoreFunctionType
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class StoreFourFunctionAdapter(list: List<StoreFunction>?) : BaseRecyclerAdapter2<StoreFunction, BaseViewHolder>(R.layout.item_store_four_function, list) {
    override fun convert(helper: BaseViewHolder, item: StoreFunction) {
        val tvStoreFunctionName = helper.getView<TextView>(R.id.tv_store_four_function_name)
        val tvStoreFunctionTag = helper.getView<TextView>(R.id.tv_store_four_function_tag)
        tvStoreFunctionName.text = item.functionName
        // Declared without a value so that each when branch assigns it. Kotlin accepts the later
        // read only because the branches cover every StoreFunctionType, so a new type needs its
        // own branch here.
        val drawable: Drawable?
        when (item.functionType) {
            StoreFunctionType.BookSeat -> drawable = ResourceHelper2.getDrawable(R.drawable.icon_store_info_bookseat_big)
            StoreFunctionType.Recharge -> drawable = ResourceHelper2.getDrawable(R.drawable.icon_store_info_recharge_big)
            StoreFunctionType.ScanCode -> drawable = ResourceHelper2.getDrawable(R.drawable.icon_store_info_scancode_big)
            StoreFunctionType.OrderMeal -> drawable = ResourceHelper2.getDrawable(R.drawable.icon_store_info_ordermeal_big)
        }
        tvStoreFunctionName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)

        val functionTag = item.functionTag
        // Both branches set visibility, so a reused row view cannot keep the previous item's tag.
        if (functionTag == null || functionTag.isEmpty()) {
            tvStoreFunctionTag.visibility = View.GONE
        } else {
            tvStoreFunctionTag.visibility = View.VISIBLE
            tvStoreFunctionTag.text = item.functionTag
        }
    }
}
