package cn.lorleto.core.data

/** A mall category (id, name) or the goods of one (productList). */
data class CategoryGoodsInfo(
    val id: Int?,
    val name: String?,
    val productList: List<MallGoods>?
)
