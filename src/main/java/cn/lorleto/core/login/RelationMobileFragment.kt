/*
 * Shows the old and the signed-in mobile, both masked, and lets the member confirm moving the ID
 * card's binding. The confirm button calls confirmUpdateBind on the LoginViewModel that the host
 * activity shares. When updateBindLiveData then emits a result, the fragment opens the
 * bind-success screen with the mobile of the returned user.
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
import kotlinx.android.synthetic.main.fragment_relation_mobile.*

/**
 * 关联手机号: the ID card is bound to another mobile; confirming moves the binding to the signed-in
 * mobile. Both mobiles come with the saved login response.
 */
class RelationMobileFragment : BaseFragment() {

    private lateinit var loginViewModel: LoginViewModel

    override fun getLayoutId(): Int = R.layout.fragment_relation_mobile

    override fun initData() {
        initToolbar(getString(R.string.title_relation_mobile), true)

        txv_existing_mobile.text = getString(R.string.format_existing_mobile,
            AppLinkRouter.maskMobile(UserManager2.lazyInstance.getExistingMobile()))
        txv_current_mobile.text = getString(R.string.format_relation_mobile,
            AppLinkRouter.maskMobile(UserManager2.lazyInstance.getCurrentMobile()))

        // Scoped to the activity, so this is the same LoginViewModel the other fragments of the
        // login activity use, and confirmUpdateBind works on their state.
        loginViewModel = ViewModelProviders.of(activity!!).get(LoginViewModel::class.java)
        loginViewModel.updateBindLiveData.observe(this, Observer {
            // A null value leaves the screen as it is. If the result has no user, KEY_MOBILE is
            // put as null.
            if (it != null) {
                val args = Bundle()
                args.putString(BindSuccessFragment.KEY_MOBILE, it.user?.mobile)
                Navigation.findNavController(btn_confirm_relation)
                    .navigate(R.id.action_relationMobileFragment_to_bindSuccessFragment, args)
            }
        })

        btn_confirm_relation.setOnClickListener { loginViewModel.confirmUpdateBind() }
    }

    override fun onBackPressed() {
        // Back moves up the navigation graph instead of doing the default back handling.
        Navigation.findNavController(btn_confirm_relation).navigateUp()
    }
}
