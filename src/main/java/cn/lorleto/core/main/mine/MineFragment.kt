package cn.lorleto.core.main.mine

import android.view.View
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.setting.SettingActivity

/**
 * The mine tab (tab 3 of MainFragment); MainFragment sends a logged-out user to login instead.
 * Of the user centre it holds the settings entry.
 */
class MineFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initData() {
        view?.findViewById<View>(R.id.btn_setting)?.setOnClickListener { SettingActivity.start(context) }
    }

    companion object {
        fun create(): BaseFragment = MineFragment()
    }
}
