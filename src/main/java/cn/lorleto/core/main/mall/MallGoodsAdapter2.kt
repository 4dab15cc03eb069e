/*
 * Binds each group of an order being confirmed to a row that holds a nested list of its cart goods
 * and a remark box. The remark box writes every edit back into the group's groupRemarks. The
 * list's items therefore always carry the remarks typed so far, even after their rows scroll away.
 */
package cn.lorleto.core.main.mall

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.data.MallGroupCarGoods
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/** The goods groups of an order being confirmed: each group's goods, and the buyer's remark for it. */
class MallGoodsAdapter2(list: List<MallGroupCarGoods>?) :
    BaseRecyclerAdapter2<MallGroupCarGoods, BaseViewHolder>(R.layout.item_mall_order_group, list) {

    override fun convert(helper: BaseViewHolder, item: MallGroupCarGoods) {
        val goods = helper.getView<RecyclerView>(R.id.rv_group_goods)
        goods.layoutManager = LinearLayoutManager(helper.context)
        goods.adapter = MallCarGoodsAdapter(item.cartPromotionItemList)
        // Rows are recycled, so the watcher kept in the view's tag by the previous bind is removed
        // first. Without this, typing would also write into the group that the row showed before.
        val remark = helper.getView<EditText>(R.id.et_group_remark)
        (remark.tag as? TextWatcher)?.let { remark.removeTextChangedListener(it) }
        // setText runs with no watcher attached, so filling the box does not write back into the
        // item.
        remark.setText(item.groupRemarks)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                item.groupRemarks = s.toString()
            }
        }
        remark.addTextChangedListener(watcher)
        // The watcher is stored in the tag so that the next bind of this view can remove it.
        remark.tag = watcher
    }
}
