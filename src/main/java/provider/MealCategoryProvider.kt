/*
 * Binds a menu row from item_meal_category that shows a category's name.
 */
package provider

import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.store.ordermeals.MealMultiItem
import com.app.uicomponent.recycleview.BaseViewHolder

/** A category's name over its goods on the menu. */
class MealCategoryProvider : ItemBinder<MealMultiItem> {
    override fun getLayoutId(): Int = R.layout.item_meal_category

    override fun bindItem(holder: BaseViewHolder, item: MealMultiItem, position: Int) {
        // A null name shows as empty text.
        holder.setText(R.id.txv_category_name, item.category.categoryName ?: "")
    }
}
