package cn.lorleto.core.main.home

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment

/**
 * The home tab (tab 0 of MainFragment).
 */
class AppHomeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_app_home

    companion object {
        fun create(): BaseFragment = AppHomeFragment()
    }
}
