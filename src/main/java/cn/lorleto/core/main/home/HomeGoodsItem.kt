/*
 * Wraps one MallGoods as a home list entry whose type code is 2.
 */
package cn.lorleto.core.main.home

import cn.lorleto.core.data.MallGoods

class HomeGoodsItem(goods: MallGoods) : HomeItem() {
    var goods: MallGoods = goods

    fun getGoodsValue(): MallGoods {
        return goods
    }

    override fun itemType(): Int {
        return 2
    }
}
