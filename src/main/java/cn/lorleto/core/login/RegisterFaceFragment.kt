/*
 * Shows the user's name, ID card and mobile number masked, then lets them either confirm face
 * registration or skip to home. Confirming disables the button and asks the activity-scoped
 * LoginViewModel to register. The result arrives through registerFaceLiveData, whose observer
 * re-enables the button, sends an install report and routes by login state. A HOME state either
 * resumes a stored QR scan, when the fragment was opened for scanning, or calls navigateToHome,
 * which follows a stored pending scheme and finishes the host activity on every branch.
 */
package cn.lorleto.core.login

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import app.analytics.AnalyticsReporter

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DeviceUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.QROnlineStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.trade.code.OnlineInfoActivity
import cn.lorleto.core.trade.code.QrCodeInvalidActivity

class RegisterFaceFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so it outlives this fragment's view and can already hold a
     * result. It is assigned inside initData, so the click handlers and onBackPressed depend on
     * initData having run.
     */
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Set from the KEY_FOR_SCAN argument. When true, a successful login resumes the stored QR scan
     * instead of going home.
     */
    private var fromQrScan = false

    /**
     * Raw values from the arguments. In initData, null or empty values are replaced by the masked
     * values held by UserManager2.
     */
    private var realName: String? = ""
    private var idCard: String? = ""

    override fun refresh() {
    }

    override fun getLayoutId() = R.layout.fragment_register_face

    /**
     * Views and listeners are wired before the view model is fetched. This is safe because the
     * listeners can only fire after initData returns. The observer is attached last.
     */
    override fun initData() {
        initToolbar(getString(R.string.title_register_auth_card), false)
        arguments?.let {
            fromQrScan = it.getBoolean(LoginActivity.KEY_FOR_SCAN, false)
            realName = it.getString(ClLivenessFragment.NAME, "")
            idCard = it.getString(ClLivenessFragment.CARD_NO, "")
        }

        // With no NAME argument, the fallback is rpNameMasked. Either value is passed through
        // maskName for display, and registerByFace receives this same fixName, not the display
        // text.
        val fixName = if (realName.isNullOrEmpty()) {
            UserManager2.lazyInstance.rpNameMasked
        } else {
            realName
        }

        val fixCard = if (idCard.isNullOrEmpty()) {
            UserManager2.lazyInstance.idCardMasked
        } else {
            idCard
        }

        requireView().findViewById<TextView>(R.id.tv_register_name).text =
            AppLinkRouter.maskName(fixName)
        requireView().findViewById<TextView>(R.id.tv_register_card).text =
            AppLinkRouter.maskIdCard(fixCard)
        requireView().findViewById<TextView>(R.id.tv_register_card_mobile).text =
            AppLinkRouter.maskMobile(UserManager2.lazyInstance.mobile)

        // Only the last seven characters of the tip are bolded; see setBoldTail.
        setBoldTail(getString(R.string.tip_register_auth_face_card), requireView().findViewById<TextView>(R.id.tv_register_label))

        requireView().findViewById<Button>(R.id.btn_to_register_auth).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "LOGIN_WANYOO_YES")
            // Stays disabled until the next real registerFaceLiveData emission, so repeated taps
            // cannot send duplicate registrations.
            requireView().findViewById<Button>(R.id.btn_to_register_auth).isEnabled = false
            loginViewModel.registerByFace(LoginViewModel.bizId, fixName, fixCard)
        }

        requireView().findViewById<Button>(R.id.btn_to_unregister_auth).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "LOGIN_WANYOO_NO")
            navigateToHome()
        }

        requireView().findViewById<TextView>(R.id.txv_agreement).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "LOGIN_WANYOO_DIRECTION")
            AppLinkRouter.openWebUrl(
                context,
                "http://files.example/agreement/member.html", null, false
            )
        }

        // activity!! throws if the fragment is detached. Because of the activity scope, a result
        // from an earlier visit to this screen may already be stored.
        loginViewModel = ViewModelProviders.of(activity!!).get(LoginViewModel::class.java)
        // Captured before observe because LiveData immediately redelivers its current value to a
        // new observer.
        val staleRegisterFace = loginViewModel.registerFaceLiveData.value
        var registerFaceFirst = true
        loginViewModel.registerFaceLiveData.observe(viewLifecycleOwner, Observer {
            // The skip applies only to the very first delivery, and only when it is the same
            // instance seen before observing. For example, returning here after a
            // CONFIRM_UPDATE_BIND result would otherwise jump straight back to the bind screen. A
            // fresh result is a new instance and passes, even if it holds equal values.
            val replayed = registerFaceFirst && it != null && it === staleRegisterFace
            registerFaceFirst = false
            if (replayed) return@Observer
            // Re-enabled on every real emission, including null, so a failed registration leaves
            // the button usable again.
            requireView().findViewById<Button>(R.id.btn_to_register_auth).isEnabled = true
            if (it != null) {
                // The report's result is ignored, and it does not gate the routing below.
                addSubscription(
                    UserApi.reportInstallData(
                        "",
                        DeviceUtils.getMac(context),
                        UserManager2.lazyInstance.mobile,
                        UserManager2.lazyInstance.cachedMemberCardNo,
                        3
                    )
                        .subscribeWith(object : ApiSubscriber2<Boolean>(false) {
                            override fun onSuccess(data: Boolean?) {
                            }
                        })
                )
                // Only HOME, CONFIRM_UPDATE_BIND and NOT_ADULT act. Any other state just leaves
                // the button re-enabled on this screen.
                when (it.loginState) {
                    LoginState.HOME -> {
                        if (fromQrScan) {
                            // The stored scan parameter is cleared before it is used, so it is
                            // consumed once whatever the outcome. An empty parameter simply
                            // finishes the activity.
                            val param = SpHelper.instance.getQrScanParameter()
                            SpHelper.instance.saveQrScanParameter("")
                            if (param.isNotEmpty()) {
                                addSubscription(
                                    UserApi.getQrScanCodeResult(param, true)
                                        .compose(DialogTransformers.createDialogTransformer(context))
                                        .subscribeWith(object :
                                            ApiSubscriber2<OnlineCodeInfo>(false) {
                                            // A business error abandons the scan and closes the
                                            // login activity.
                                            override fun onBusinessError(t: Throwable) {
                                                activity!!.finish()
                                            }

                                            override fun onSuccess(data: OnlineCodeInfo?) {
                                                data?.let {
                                                    // INVALID opens the invalid-code screen. ONLINE_33
                                                    // and ONLINE_35 open the online info screen, but
                                                    // only when onlineInfo is present. Any other status
                                                    // hands the scan parameters to scanQrCodeOnline.
                                                    if (QROnlineStatus.stateOf(it.statusCode) == QROnlineStatus.INVALID) {
                                                        QrCodeInvalidActivity.start(context)
                                                    } else if (
                                                        QROnlineStatus.stateOf(it.statusCode) == QROnlineStatus.ONLINE_33 ||
                                                        QROnlineStatus.stateOf(it.statusCode) == QROnlineStatus.ONLINE_35
                                                    ) {
                                                        if (data.onlineInfo != null) {
                                                            OnlineInfoActivity.start(context, data.onlineInfo)
                                                        }
                                                    } else {
                                                        // Missing baseInfo fields fall back to empty strings
                                                        // instead of stopping the hand-off.
                                                        val branchNo = data.baseInfo?.commonCode ?: ""
                                                        val cardNo = data.baseInfo?.clientNo ?: ""
                                                        val cardServerIp = data.baseInfo?.clientIp ?: ""
                                                        AppLinkRouter.scanQrCodeOnline(
                                                            context, param, branchNo, cardNo, cardServerIp
                                                        )
                                                    }
                                                }
                                                // Runs even when data is null, so every successful
                                                // response ends the login activity.
                                                activity!!.finish()
                                            }
                                        })
                                )
                            } else {
                                activity!!.finish()
                            }
                        } else {
                            navigateToHome()
                        }
                    }
                    LoginState.CONFIRM_UPDATE_BIND -> {
                        // Moves to the mobile-binding fragment within the same navigation graph.
                        // Unlike the home paths, the activity is not finished here.
                        Navigation.findNavController(requireView().findViewById<View>(R.id.btn_to_register_auth))
                            .navigate(R.id.action_registerFaceFragment_to_relationMobileFragment)
                    }
                    // Shows a dialog that can only be dismissed and stays on this screen, where
                    // the button has already been re-enabled.
                    LoginState.NOT_ADULT -> {
                        CommonDialogBuilder()
                            .title("")
                            .content("你还未满18周岁，还不能上网哟")
                            .negativeButton(getString(R.string.dialog_known_btn), null)
                            .showFragment(fragmentManager!!)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    // Opens the stored pending deep-link target if there is one, otherwise the main screen.
    private fun navigateToHome() {
        // A known scheme whose pending URL is empty falls back to the main screen, the same as an
        // unknown or empty scheme.
        when (SpHelper.instance.getPendingScheme()) {
            "wangyoo://point/activity" -> {
                val url = SpHelper.instance.getPendingUrl()
                if (url.isNotEmpty()) {
                    AppLinkRouter.openWebUrl(context, url)
                    activity!!.finish()
                } else {
                    // btn_skip only serves as a view inside this fragment from which the
                    // NavController is looked up.
                    Navigation.findNavController(requireView().findViewById<View>(R.id.btn_skip)).navigate(R.id.mainActivity)
                    activity!!.finish()
                }
            }
            "wangyoo://app/home" -> {
                Navigation.findNavController(requireView().findViewById<View>(R.id.btn_skip)).navigate(R.id.mainActivity)
                activity!!.finish()
            }
            "wangyoo://Marketing/H5Activity" -> {
                val url = SpHelper.instance.getPendingUrl()
                if (url.isNotEmpty()) {
                    AppLinkRouter.openWebUrl(context, url, null, true, true)
                    activity!!.finish()
                } else {
                    Navigation.findNavController(requireView().findViewById<View>(R.id.btn_skip)).navigate(R.id.mainActivity)
                    activity!!.finish()
                }
            }
            else -> {
                Navigation.findNavController(requireView().findViewById<View>(R.id.btn_skip)).navigate(R.id.mainActivity)
                activity!!.finish()
            }
        }
    }

    /**
     * src must be at least seven characters long, or setSpan throws on a negative start. For
     * example, a 20-character tip gets StyleSpan(BOLD) over 13..20, so indices 13 to 19 are bold
     * because the end is exclusive.
     */
    private fun setBoldTail(src: String, label: TextView) {
        val clickTip = SpannableString(src)
        val textLength = src.length
        clickTip.setSpan(StyleSpan(Typeface.BOLD), textLength - 7, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        label.text = clickTip
    }

    /**
     * Once login is complete, back behaves like skipping to home. Otherwise it pops to the
     * previous destination in the navigation graph. It relies on initData having set
     * loginViewModel.
     */
    override fun onBackPressed() {
        if (loginViewModel.isLoginCompleted()) {
            navigateToHome()
        } else {
            Navigation.findNavController(requireView().findViewById<View>(R.id.btn_skip)).navigateUp()
        }
    }
}
