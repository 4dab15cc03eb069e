/*
 * Callback interface whose single method receives one MallGoods item.
 */
package cn.lorleto.core.main.home

import cn.lorleto.core.data.MallGoods

interface GoodsCallback {
    fun onGoodsSelected(goodsItem: MallGoods)
}
