/*
 * Shows one category's goods in a two-column grid and opens a goods' detail page on tap. initData
 * wires the list, the adapter and the view model, and observes goodsListLiveData. lazyLoad then
 * asks the view model for the category id that newInstance stored in the arguments, and each list
 * it publishes replaces the adapter's data.
 */
package cn.lorleto.core.main.mall

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.MallGoods

/**
 * The goods of one category in two columns; a goods opens its detail. Loaded when first shown.
 */
class RecommendGoodsFragment : BaseFragment() {
    /**
     * Set in initData and read by lazyLoad, so lazyLoad running before initData would throw for an
     * uninitialized lateinit.
     */
    private lateinit var goodsViewModel: MallGoodsViewModel2
    private val goodsAdapter = MallGoodsLimitAdapter(null)

    override fun getLayoutId() = R.layout.fragment_recommend_goods

    override fun initData() {
        val list = view!!.findViewById<RecyclerView>(R.id.rv_goods)
        list.layoutManager = GridLayoutManager(context, 2)
        list.adapter = goodsAdapter
        goodsAdapter.setOnItemClickListener { adapter, _, position ->
            MallGoodsDetailActivity.start(context, adapter.data[position] as MallGoods)
        }
        goodsViewModel = ViewModelProviders.of(this).get(MallGoodsViewModel2::class.java)
        goodsViewModel.goodsListLiveData.observe(viewLifecycleOwner, Observer { goodsAdapter.setNewData(it) })
    }

    override fun lazyLoad() {
        // Bundle.getInt gives 0 when the key is absent, and a fragment with no arguments at all
        // fails on the !!.
        goodsViewModel.loadCategoryGoods(arguments!!.getInt(KEY_CATEGORY_ID))
    }

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_CATEGORY_ID = "category_id"

        fun newInstance(name: String, categoryId: Int): RecommendGoodsFragment = RecommendGoodsFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_NAME, name)
                putInt(KEY_CATEGORY_ID, categoryId)
            }
        }
    }
}
