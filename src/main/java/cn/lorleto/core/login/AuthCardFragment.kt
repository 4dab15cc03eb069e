/*
 * Collects a name, ID card number and phone number for real-name checks, validates them locally
 * and passes them to LoginViewModel.authenticate. The result comes back as LiveData from
 * getLoginResult. The observer first starts a re-login with the saved account, then branches on
 * the login state: it opens the face-liveness screen, opens the mobile rebinding screen, or leaves
 * the flow. Leaving reads a saved launch route and URL from SpHelper to choose between a web page
 * and MainActivity, then finishes the host activity. The view model field is assigned after the
 * click listener is attached, which works because a click can only come after initData returns.
 */
package cn.lorleto.core.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.IdCardUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.UserManager2

/**
 * 功能：身份证实名认证 Fragment
 */
class AuthCardFragment : BaseFragment() {

    /**
     * Assigned in initData; reading it before that assignment throws.
     */
    private lateinit var loginViewModel: LoginViewModel

    override fun refresh() {}

    override fun getLayoutId(): Int = R.layout.fragment_auth_card

    /**
     * Pops the navigation stack, using the next button only as a view from which to find the
     * NavController.
     */
    override fun onBackPressed() {
        Navigation.findNavController(requireView().findViewById(R.id.btn_to_auth_card)).navigateUp()
    }

    override fun initData() {
        // Each of the three inputs below shows its clear icon only while focused; the icon starts
        // hidden, and clicking it empties its field.
        initToolbar(getString(R.string.title_auth_face), canBack = true)

        // 姓名输入框焦点变化时控制删除按钮显隐
        requireView().findViewById<ImageView>(R.id.iv_name_delete).visibility = View.INVISIBLE
        requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card_name)
            .setOnFocusChangeListener { _, hasFocus ->
                requireView().findViewById<ImageView>(R.id.iv_name_delete).setVisibility(if (hasFocus) View.VISIBLE else View.INVISIBLE)
            }
        requireView().findViewById<ImageView>(R.id.iv_name_delete).setOnClickListener { view: View? ->
            requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card_name).setText("")
        }

        requireView().findViewById<ImageView>(R.id.iv_card_delete).visibility = View.INVISIBLE
        requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card)
            .setOnFocusChangeListener { _, hasFocus ->
                requireView().findViewById<ImageView>(R.id.iv_card_delete).setVisibility(if (hasFocus) View.VISIBLE else View.INVISIBLE)
            }
        requireView().findViewById<ImageView>(R.id.iv_card_delete).setOnClickListener { view: View? ->
            requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card).setText("")
        }

        // 预填手机号
        val phone = UserManager2.lazyInstance.savedAccount
        // Prefilled from the saved account but still editable, so the value sent is whatever the
        // field holds at click time.
        requireView().findViewById<android.widget.EditText>(R.id.edt_auth_phone).setText(phone)
        requireView().findViewById<ImageView>(R.id.iv_phone_delete).visibility = View.INVISIBLE
        requireView().findViewById<android.widget.EditText>(R.id.edt_auth_phone)
            .setOnFocusChangeListener { _, hasFocus ->
                requireView().findViewById<ImageView>(R.id.iv_phone_delete).setVisibility(if (hasFocus) View.VISIBLE else View.INVISIBLE)
            }
        requireView().findViewById<ImageView>(R.id.iv_phone_delete).setOnClickListener { view: View? ->
            requireView().findViewById<android.widget.EditText>(R.id.edt_auth_phone).setText("")
        }

        // 下一步按钮
        requireView().findViewById<Button>(R.id.btn_to_auth_card).setOnClickListener(View.OnClickListener { view: View? ->
            val name = requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card_name).text.toString()
            val card = requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card).text.toString()
            val phone = requireView().findViewById<android.widget.EditText>(R.id.edt_auth_phone).text.toString()

            // Checks run in this order and stop at the first failure with a toast: empty name,
            // empty card, phone shorter than 11 characters, then card format. For example, a
            // 10-digit phone with a filled name and card shows the length message and never
            // reaches authenticate or the format check.
            if (name.isEmpty()) {
                ToastUtils.showCustom("请填写姓名")
                return@OnClickListener
            }
            if (card.isEmpty()) {
                ToastUtils.showCustom("请填写身份证号")
                return@OnClickListener
            }
            // Only a minimum length is enforced; longer input or non-digit characters pass this
            // check.
            if (phone.length < 11) {
                ToastUtils.showCustom("手机号不足11位")
                return@OnClickListener
            }
            if (!IdCardUtils.isValid(card)) {
                ToastUtils.showCustom("身份证格式错误，请重新输入")
                return@OnClickListener
            }
            loginViewModel.authenticate(name, card, phone)
        })

        // Created with this fragment as owner, so the view model and its LiveData are tied to this
        // fragment.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        loginViewModel.getLoginResult().observe(this, Observer { loginResponse: LoginResponse? ->
            if (loginResponse != null) {
                // Runs before the state branch, so every non-null result starts a re-login with
                // the saved account first.
                restoreSavedLoginName()
                // Any state other than the three named ones falls to navigateAfterAuth, as does a
                // null response.
                when (loginResponse.getLoginState()) {
                    LoginState.HOME -> navigateAfterAuth()
                    LoginState.OPEN_CARD -> {
                        val args = Bundle()
                        // Name and card are read from the fields when the response arrives, not
                        // captured at click time, and are passed under the liveness fragment's
                        // argument keys.
                        args.putString(ClLivenessFragment.argKeys.nameKey, requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card_name).text.toString())
                        args.putString(ClLivenessFragment.argKeys.cardKey, requireView().findViewById<android.widget.EditText>(R.id.edt_auth_card).text.toString())
                        Navigation.findNavController(requireView().findViewById(R.id.btn_to_auth_card)).navigate(
                            R.id.action_authCardFragment_to_registerFaceFragment, args
                        )
                    }
                    LoginState.CONFIRM_UPDATE_BIND -> Navigation.findNavController(requireView().findViewById(R.id.btn_to_auth_card)).navigate(
                        R.id.action_authCardFragment_to_relationMobileFragment
                    )
                    else -> navigateAfterAuth()
                }
            } else {
                navigateAfterAuth()
            }
        })
    }

    /**
     * Two known launch routes open the saved launch URL as a web page, the second passing extra
     * arguments; an empty URL or any other route starts MainActivity instead. Every branch then
     * finishes the host activity, so back navigation cannot return to these auth screens.
     */
    private fun navigateAfterAuth() {
        val route = SpHelper.instance.getLaunchRoute()
        if ("wangyoo://point/activity" == route) {
            val url = SpHelper.instance.getLaunchUrl()
            if (url.isNotEmpty()) {
                AppLinkRouter.openWebUrl(context, url)
            } else {
                MainActivity.start(context)
            }
        } else if ("wangyoo://Marketing/H5Activity" == route) {
            val url = SpHelper.instance.getLaunchUrl()
            if (url.isNotEmpty()) {
                AppLinkRouter.openWebUrl(context, url, null, true, true)
            } else {
                MainActivity.start(context)
            }
        } else {
            MainActivity.start(context)
        }
        requireActivity().finish()
    }

    /**
     * Calls loginByAccount with the saved account and true only when a non-empty account is
     * stored; otherwise it does nothing.
     */
    private fun restoreSavedLoginName() {
        val saved = SpHelper.instance.savedAccount
        if (!TextUtils.isEmpty(saved)) {
            loginViewModel.loginByAccount(saved, true)
        }
    }
}
