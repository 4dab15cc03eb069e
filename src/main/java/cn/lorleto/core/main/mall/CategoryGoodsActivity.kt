/*
 * Reads a category's name and id from the intent and shows the name as the title. It asks
 * MallGoodsViewModel for that category's goods, and each change of its LiveData replaces the
 * adapter's data with the response's productList. start is the way in, because it puts both extras
 * under the keys that initView reads.
 */
package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.MallGoods

/** The goods of one category, a row each; a goods opens its detail. */
class CategoryGoodsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_category_goods

    override fun initView() {
        initTitleBar(intent.getStringExtra(KEY_NAME) ?: "", true)
        val goodsAdapter = MallGoodsAdapter(null)
        val list = findViewById<RecyclerView>(R.id.rv_goods)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = goodsAdapter
        // The row's data is cast to MallGoods and handed to the detail page.
        goodsAdapter.setOnItemClickListener { adapter, _, position ->
            MallGoodsDetailActivity.start(this, adapter.data[position] as MallGoods)
        }
        val goodsViewModel = ViewModelProviders.of(this).get(MallGoodsViewModel::class.java)
        goodsViewModel.goodsListLiveData.observe(this, Observer { goodsAdapter.setNewData(it?.productList) })
        // A missing category id reads as 0.
        goodsViewModel.loadGoodsList(this, intent.getIntExtra(KEY_CATEGORY_ID, 0))
    }

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_CATEGORY_ID = "category_id"

        fun start(context: Context?, name: String, categoryId: Int) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, CategoryGoodsActivity::class.java)
                .putExtra(KEY_NAME, name).putExtra(KEY_CATEGORY_ID, categoryId))
        }
    }
}
