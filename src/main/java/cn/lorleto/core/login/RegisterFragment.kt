/*
 * Runs the registration step of login: the user sees masked identity details from the cached
 * Alipay info and either registers through Alipay or skips. Click listeners set in initData call
 * companion helpers that report an analytics event and drive the activity-scoped LoginViewModel.
 * The view model's register and pre-login LiveData feed back into onRegisterResult and
 * onPreLoginResult. A register result is routed by its login state to home or a resumed QR scan,
 * to mobile binding, to a dialog or toast, or to a pre-login that authorizes with Alipay and then
 * registers again. loginViewModel is lateinit and assigned only in initData, so onBackPressed and
 * every helper rely on initData having run.
 */
package cn.lorleto.core.login

import app.analytics.AnalyticsReporter
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DeviceUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.PreLoginResponse
import cn.lorleto.core.data.QROnlineStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.ali.AliPayHelper
import cn.lorleto.core.manager.ali.AuthResult
import cn.lorleto.core.trade.code.OnlineInfoActivity
import cn.lorleto.core.trade.code.QrCodeInvalidActivity

class RegisterFragment : BaseFragment() {

    /**
     * The helpers take the fragment as a parameter and reach its private members, such as
     * loginViewModel, fromQrScan and navigateToHome, through that reference.
     */
    companion object {
        private fun onRegisterAuthClick(fragment: RegisterFragment, view: View?) {
            AnalyticsReporter.reportEventWithUser(fragment.context, "LOGIN_WANYOO_YES")
            // The button is disabled to block repeated taps while registration runs.
            // onRegisterResult turns it back on for every value that arrives, null included.
            fragment.view!!.findViewById<Button>(R.id.btn_to_register_auth).isEnabled = false
            fragment.loginViewModel.registerByAli()
        }

        private fun onUnregisterAuthClick(fragment: RegisterFragment, view: View?) {
            AnalyticsReporter.reportEventWithUser(fragment.context, "LOGIN_WANYOO_NO")
            // Declining registration goes straight to the stored launch route.
            fragment.navigateToHome()
        }

        private fun onAgreementClick(fragment: RegisterFragment, view: View?) {
            AnalyticsReporter.reportEventWithUser(fragment.context, "LOGIN_WANYOO_DIRECTION")
            AppLinkRouter.openWebUrl(
                fragment.context,
                "http://docs.example/agreement/member.html", null, false
            )
        }

        /**
         * Handles each value from registerLiveData. A null response only re-enables the button. A
         * non-null one first sends an install report, then branches on its login state.
         */
        private fun onRegisterResult(fragment: RegisterFragment, response: LoginResponse?) {
            fragment.view!!.findViewById<Button>(R.id.btn_to_register_auth).isEnabled = true
            if (response != null) {
                // The install report sends an empty first argument, the device MAC, the cached
                // mobile and member card number, and the fixed value 3. The result is ignored, and
                // the subscription is handed to addSubscription.
                val reportInstallData = UserApi.reportInstallData(
                    "", DeviceUtils.getMac(
                        fragment.context
                    ),
                    UserManager2.instance.mobile,
                    UserManager2.instance.cachedMemberCardNo,
                    3
                ).subscribeWith(object : ApiSubscriber2<Boolean>(false) {
                    override fun onSuccess(t: Boolean?) {

                    }
                })
                fragment.addSubscription(reportInstallData)
                when (response.getLoginState()) {
                    LoginState.HOME -> {
                        // Only a fragment opened from a QR scan resumes the saved scan parameter.
                        // The parameter is cleared before the request is made, so it is used once
                        // even if the request fails.
                        if (fragment.fromQrScan) {
                            val parameter =
                                SpHelper.instance.getQrScanParameter()
                            SpHelper.instance.saveQrScanParameter("")
                            // An empty stored parameter means there is no scan to resume, so the
                            // activity just finishes.
                            if (parameter.isNotEmpty()) {
                                val qrScanCodeResult = UserApi
                                    .getQrScanCodeResult(parameter, true)
                                    .compose(
                                        DialogTransformers
                                            .createDialogTransformer(fragment.context)
                                    )
                                    .subscribeWith(object :
                                        ApiSubscriber2<OnlineCodeInfo>(
                                            false
                                        ) {

                                        override fun onSuccess(t: OnlineCodeInfo?) {
                                            if (t != null) {
                                                // The numeric status maps to a QROnlineStatus.
                                                // INVALID opens the invalid-code screen. ONLINE_33
                                                // or ONLINE_35 open the online info screen, but only
                                                // when onlineInfo is present. Any other status
                                                // starts the face-scan online flow with the
                                                // parameter and three base-info fields, each of
                                                // which becomes an empty string when baseInfo or the
                                                // field is null.
                                                val statusCode =
                                                    QROnlineStatus.stateOf(t.statusCode)
                                                if (statusCode == QROnlineStatus.INVALID) {
                                                    QrCodeInvalidActivity.start(fragment.context)
                                                } else if (statusCode == QROnlineStatus.ONLINE_33
                                                    || statusCode == QROnlineStatus.ONLINE_35
                                                ) {
                                                    if (t.onlineInfo != null) {
                                                        OnlineInfoActivity.start(
                                                            fragment.context,
                                                            t.onlineInfo
                                                        )
                                                    }
                                                } else {
                                                    val commonCode =
                                                        t.baseInfo?.commonCode ?: ""
                                                    val clientNo =
                                                        t.baseInfo?.clientNo ?: ""
                                                    val clientIp =
                                                        t.baseInfo?.clientIp ?: ""
                                                    AppLinkRouter
                                                        .startFromFaceScanQrCodeOnlineActivity(
                                                            fragment.context,
                                                            parameter, commonCode, clientNo, clientIp
                                                        )
                                                }
                                            }
                                            // The activity finishes after any success, including a
                                            // null body, and also on a business error, so the
                                            // login flow closes however the scan request ends.
                                            fragment.activity!!.finish()
                                        }

                                        override fun onBusinessError(throwable: Throwable) {
                                            fragment.activity!!.finish()
                                        }
                                    })
                                fragment.addSubscription(qrScanCodeResult)
                            } else {
                                fragment.activity!!.finish()
                            }
                        } else {
                            fragment.navigateToHome()
                        }
                    }
                    LoginState.CONFIRM_UPDATE_BIND -> {
                        // The register button serves only as an anchor for finding the navigation
                        // controller.
                        Navigation.findNavController(fragment.view?.findViewById<View>(R.id.btn_to_register_auth)!!)
                            .navigate(R.id.action_registerFragment_to_relationMobileFragment)
                    }
                    LoginState.NOT_ADULT -> {
                        // An under-age user gets an informational dialog and stays on this screen.
                        CommonDialogBuilder()
                            .title("")
                            .content("你还未满18周岁，还不能上网哟")
                            .negativeButton(fragment.getString(R.string.dialog_known_btn), null)
                            .showFragment(fragment.fragmentManager!!)
                    }
                    LoginState.ALI_NOT_CERTIFIED -> {
                        ToastUtils.showShort("此支付宝账户未实名认证，请先进行实名认证")
                    }
                    LoginState.ALI_AUTH_BIND -> {
                        // An Alipay binding is needed first. preLogin with the ALI type publishes
                        // to preLoginLiveData, which leads to onPreLoginResult.
                        fragment.loginViewModel.preLogin(LoginType.ALI.type)
                    }
                    else -> {

                    }
                }
            }
        }

        /**
         * Runs the Alipay login authorization with the server's preLogin payload. A success status
         * calls registerByAli again, which loops back into onRegisterResult; any other status
         * shows a failure toast. A null response does nothing.
         */
        private fun onPreLoginResult(fragment: RegisterFragment, response: PreLoginResponse?) {
            if (response != null) {
                val alPay = AliPayHelper.loginAuth(fragment.activity, response.preLogin)
                    .subscribeWith(object : ApiSubscriber2<Map<String, String>>() {
                        override fun onSuccess(t: Map<String, String>?) {
                            val authResult = AuthResult(t, false)
                            authResult.result
                            // "9000" means the authorization succeeded
                            if (TextUtils.equals(authResult.resultStatus, "9000")) {
                                fragment.loginViewModel.registerByAli()
                            } else {
                                ToastUtils.showShort("认证失败")
                            }
                        }

                        override fun onBusinessError(throwable: Throwable) {

                        }
                    })
                fragment.addSubscription(alPay)
            }
        }

    }

    /**
     * Scoped to the activity, so it outlives this fragment's recreation and is the same instance
     * for any fragment of that activity that requests it.
     */
    private lateinit var loginViewModel: LoginViewModel

    private lateinit var authCode: String

    /**
     * Set from the KEY_FOR_SCAN argument. When true, a HOME result resumes the stored QR scan
     * instead of opening the launch route.
     */
    private var fromQrScan: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    // Opens the stored launch route, falling back to the main activity
    private fun navigateToHome() {
        // The stored route picks the destination. An unmatched route, or either web route with an
        // empty stored URL, falls back to the main activity. Every branch finishes the activity
        // afterwards.
        val point = SpHelper.instance.getLaunchRoute()
        when (point) {
            "wangyoo://app/home" -> {
                // btn_skip is only an anchor for finding the navigation controller. The !! throws
                // if the fragment's view is already gone.
                Navigation.findNavController(view?.findViewById<View>(R.id.btn_skip)!!)
                    .navigate(R.id.mainActivity)
                activity!!.finish()
            }
            "wangyoo://Marketing/H5Activity" -> {
                val h5BigLink = SpHelper.instance.getLaunchUrl();
                if (h5BigLink.isNotEmpty()) {
                    // The marketing route passes two extra true flags to openWebUrl, while the
                    // point route uses the shorter overload.
                    AppLinkRouter
                        .openWebUrl(context, h5BigLink, null, true, true)
                    activity!!.finish()
                } else {
                    Navigation.findNavController(
                        view?.findViewById<View>(R.id.btn_skip)!!
                    )
                        .navigate(R.id.mainActivity)
                    activity!!.finish()
                }
            }
            "wangyoo://point/activity" -> {
                val activityLink = SpHelper.instance.getLaunchUrl();
                if (activityLink.isNotEmpty()) {
                    AppLinkRouter.openWebUrl(
                        context,
                        activityLink
                    )
                    activity!!.finish()
                } else {
                    Navigation.findNavController(view?.findViewById<View>(R.id.btn_skip)!!)
                        .navigate(R.id.mainActivity)
                    activity!!.finish()
                }
            }
            else -> {
                Navigation.findNavController(view?.findViewById<View>(R.id.btn_skip)!!)
                    .navigate(R.id.mainActivity)
                activity!!.finish()
            }
        }
    }

    // Shows the text with its last seven characters in bold
    private fun setBoldSuffix(str: String, textView: TextView) {
        // The text must have at least seven characters; for a shorter string the start index is
        // negative and setSpan throws. For example, a 20-character string bolds indices 13 up to
        // 20.
        val spannable = SpannableString(str)
        spannable.setSpan(
            StyleSpan(Typeface.BOLD), str.length - 7,
            str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }

    override fun initData() {
        initToolbar(getString(R.string.title_register_auth_card), false)
        // Without arguments, fromQrScan keeps its false default.
        if (arguments != null) {
            authCode =
                arguments!!.getString("auth_code", "")
            fromQrScan =
                arguments!!.getBoolean(LoginActivity.KEY_FOR_SCAN, false)
        }
        // Each masked value comes from the cached Alipay info and is passed to its mask helper as
        // is, which is null when aliInfo is null.
        view!!.findViewById<TextView>(R.id.tv_register_name)
            .text = AppLinkRouter.maskName(UserManager2.instance.aliInfo?.realName)
        view!!.findViewById<TextView>(R.id.tv_register_card)
            .text = AppLinkRouter.maskIdCard(UserManager2.instance.aliInfo?.certNo)
        view!!.findViewById<TextView>(R.id.tv_register_card_mobile)
            .text = AppLinkRouter.maskMobile(UserManager2.instance.aliInfo?.mobile)
        setBoldSuffix(
            getString(R.string.tip_register_auth_card),
            view?.findViewById(R.id.tv_register_label)!!
        )
        view!!.findViewById<Button>(R.id.btn_to_register_auth).setOnClickListener {
            onRegisterAuthClick(
                this,
                it
            )
        }
        view!!.findViewById<Button>(R.id.btn_to_unregister_auth)
            .setOnClickListener {
                onUnregisterAuthClick(
                    this,
                    it
                )
            }
        view!!.findViewById<TextView>(R.id.txv_agreement)
            .setOnClickListener {
                onAgreementClick(
                    this,
                    it
                )
            }

        loginViewModel = ViewModelProviders.of(activity!!).get(LoginViewModel::class.java)
        // The ViewModel outlives this fragment, and LiveData hands its latest value to a new
        // observer. A recreated fragment therefore receives the last register or pre-login
        // response again as soon as it starts observing; that replayed value is skipped.
        val staleRegister = loginViewModel.registerLiveData.value
        // The snapshot is taken before observe, and only the first delivery is compared against it
        // by identity. If a previous fragment left response R, the first callback delivers R and
        // it is skipped, while a later R2 is handled. A null first delivery still reaches
        // onRegisterResult, which just re-enables the button. An equal but newly posted object is
        // also handled, because the check uses === rather than equals.
        var registerFirst = true
        loginViewModel.registerLiveData.observe(viewLifecycleOwner, Observer {
            val replayed = registerFirst && it != null && it === staleRegister
            registerFirst = false
            if (!replayed) onRegisterResult(this, it)
        })
        // The same scheme for pre-login keeps a recreated fragment from relaunching Alipay
        // authorization with an old response.
        val stalePreLogin = loginViewModel.preLoginLiveData.value
        var preLoginFirst = true
        loginViewModel.preLoginLiveData.observe(viewLifecycleOwner, Observer {
            val replayed = preLoginFirst && it != null && it === stalePreLogin
            preLoginFirst = false
            if (!replayed) onPreLoginResult(this, it)
        })
    }

    override fun onBackPressed() {
        // The view model decides whether back leaves for the launch route or simply pops this
        // destination.
        if (loginViewModel.shouldNavigateHomeOnBack()) {
            this.navigateToHome()
        } else {
            Navigation.findNavController(view?.findViewById<View>(R.id.btn_skip)!!).navigateUp()
        }
    }

    /**
     * The screen's state comes only from initData and the two observers, so refresh has nothing to
     * reload.
     */
    override fun refresh() {

    }
}
