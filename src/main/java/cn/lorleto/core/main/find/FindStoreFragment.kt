package cn.lorleto.core.main.find

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment

/**
 * The find-store tab (tab 1 of MainFragment).
 */
class FindStoreFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_find_store

    companion object {
        fun create(): BaseFragment = FindStoreFragment()
    }
}
