/*
 * The mall page: its category sections and a product list, both nullable.
 */
package cn.lorleto.core.data

data class MallInfo(
    val categoryData: List<MallCategoryData>?,
    val productResults: List<MallGoods>?
)
