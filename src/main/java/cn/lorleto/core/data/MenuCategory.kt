package cn.lorleto.core.data

/**
 * A store's menu: its categories, each with its goods.
 */
data class MenuCategory(
    val categoryList: List<MealGoodsCategory>?
)
