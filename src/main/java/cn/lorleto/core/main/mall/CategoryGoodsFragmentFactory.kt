/*
 * Builds the page for one category's goods by passing its name and id to RecommendGoodsFragment;
 * one shared instance sits in the companion.
 */
package cn.lorleto.core.main.mall

import androidx.fragment.app.Fragment

/** The page of one category's goods. */
class CategoryGoodsFragmentFactory {

    fun create(name: String, categoryId: Int): Fragment = RecommendGoodsFragment.newInstance(name, categoryId)

    companion object {
        val factory = CategoryGoodsFragmentFactory()
    }
}
