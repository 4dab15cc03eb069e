package cn.lorleto.core.main.mine

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment

/**
 * The mine tab (tab 3 of MainFragment); MainFragment sends a logged-out user to login instead.
 */
class MineFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_mine

    companion object {
        fun create(): BaseFragment = MineFragment()
    }
}
