package cn.lorleto.core.data

data class CategoryGoodsInfo(
    val productList: List<MallGoods>?
)
