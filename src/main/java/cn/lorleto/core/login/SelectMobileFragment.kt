/*
 * Shows the card's former mobile and the signed-in one, both read from the bind-card response held
 * by the activity's LoginViewModel. The confirm button asks a BindMobileViewModel scoped to this
 * fragment to keep the signed-in mobile. When selectMobileLiveData emits true, the fragment opens
 * the bind-success screen.
 */
package cn.lorleto.core.login

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.setting.bindmobile.BindMobileViewModel
import kotlinx.android.synthetic.main.fragment_select_mobile.*

/**
 * 合卡后选号: the merged card had another mobile; the signed-in mobile is kept for it.
 */
class SelectMobileFragment : BaseFragment() {

    private lateinit var bindMobileViewModel: BindMobileViewModel

    override fun getLayoutId(): Int = R.layout.fragment_select_mobile

    override fun initData() {
        initToolbar(getString(R.string.title_select_mobile), false)

        // The card's mobile and the signed-in one, from the merge the login flow just did.
        val response = ViewModelProviders.of(activity!!).get(LoginViewModel::class.java).getBindCardResponse()
        txv_old_mobile.text = getString(R.string.format_old_mobile, AppLinkRouter.maskMobile(response?.wyMobile))
        txv_mobile.text = getString(R.string.format_current_mobile, AppLinkRouter.maskMobile(response?.mobile))

        // Scoped to this fragment, unlike the LoginViewModel above, so its state is dropped when
        // this screen is left.
        bindMobileViewModel = ViewModelProviders.of(this).get(BindMobileViewModel::class.java)
        bindMobileViewModel.selectMobileLiveData.observe(this, Observer {
            // Only an explicit true navigates. False or null keeps the member on this screen.
            if (it == true) {
                val args = Bundle()
                // The mobile passed on is the one in UserManager2, not the one from the bind-card
                // response.
                args.putString(BindSuccessFragment.KEY_MOBILE, UserManager2.lazyInstance.mobile)
                Navigation.findNavController(btn_confirm).navigate(R.id.action_selectMobileFragment_to_bindSuccessFragment, args)
            }
        })

        btn_confirm.setOnClickListener { bindMobileViewModel.bindCardSelectMobile() }
    }
}
