/*
 * Shows the bound mobile number in masked form and navigates to the new-mobile screen when the
 * change button is tapped. initData sets the toolbar and reads the number from UserManager2, while
 * refresh does nothing.
 */
package cn.lorleto.core.setting.bindmobile

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.manager.UserManager2

/**
 * 已绑定手机号码Fragment
 */
class BoundFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_bound

    override fun refresh() {

    }

    override fun initData() {
        initToolbar(getString(R.string.title_bound_mobile), true)

        // The view!! calls throw if initData runs before the fragment's view exists.
        view!!.findViewById<TextView>(R.id.txv_mobile).text =
            AppLinkRouter.maskMobile(UserManager2.instance.mobile)
        view!!.findViewById<Button>(R.id.btn_change_mobile)
                .setOnClickListener(this::onChangeMobileClick)
    }

    private fun onChangeMobileClick(v: View) {
        // Finds the nav controller from the button inside this fragment's view and follows the
        // action to the new-mobile fragment.
        Navigation.findNavController(requireView().findViewById(R.id.btn_change_mobile))
                .navigate(R.id.action_boundFragment_to_bindNewMobileFragment)
    }
}
