/*
 * Runs a phone-number login screen: the user enters a mobile number, asks for a verification code,
 * and submits both to a LoginViewModel that is shared with the hosting activity. Asking for a code
 * disables the button and starts a countdown that rewrites its label on each tick. The button is
 * restored when the countdown reaches zero, when loading ends, when a login result arrives, or on
 * back. Each login result picks the next navigation destination, and a home result checks the
 * saved launch preferences before finishing the activity.
 */
package cn.lorleto.core.login

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_check_phone_number.*

class CheckPhoneNumberFragment : BaseFragment() {
    private lateinit var viewModel: LoginViewModel
    private var timeSubscription: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_check_phone_number
    }

    override fun initData() {
        initToolbar("", true)

        // The view model is scoped to the activity, so other fragments in the same activity get
        // this same instance and its login state.
        viewModel = ViewModelProviders.of(activity!!).get(LoginViewModel::class.java)

        btn_delete.setOnClickListener {
            edt_mobile.setText("")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        btn_bind.setOnClickListener {
            viewModel.login(edt_verification.text.toString(), edt_mobile.text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        btn_get_code.setOnClickListener {
            // The button is disabled before the request so repeated taps cannot start several
            // countdowns; resetGetCodeButton enables it again.
            btn_get_code.isEnabled = false
            startCountdown()
            viewModel.sendVerificationCode(
                edt_mobile.text.toString(),
                VerificationCodeType.LOGIN.name
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // When loading turns off, the button is reset, which also disposes any running countdown,
        // so a finished request ends the countdown early.
        viewModel.loadingState().observe(this, Observer {
            if (!it) {
                resetGetCodeButton()
            }
        })

        viewModel.getLoginResult().observe(this, Observer {
            // A null result is ignored and leaves the button as it is.
            if (it == null) return@Observer
            resetGetCodeButton()
            when (it.loginState) {
                LoginState.CONFIRM_CARD -> {
                    Navigation.findNavController(btn_bind).navigate(R.id.action_to_checkIdentityCardFragment)
                }

                LoginState.BIND_CARD -> {
                    Navigation.findNavController(btn_bind).navigate(R.id.action_checkPhoneNumberFragment_to_bindCardFragment)
                }

                LoginState.HOME -> navigateAfterLogin()

                else -> {
                }
            }
        })

        tv_wangyuhuiyuanfuwuxieyi.setOnClickListener {
            AppLinkRouter.openWebUrl(
                context,
                "http://docs.example/agreement/appyonghuxy.html",
                null,
                false
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    // For the two web routes, a non-empty saved URL is opened and the activity finishes without
    // navigating. An empty URL, the home route or any other route all navigate to the main
    // activity and then finish.
    private fun navigateAfterLogin() {
        // Either open the pending target page or go to the main screen, then close this activity
        val targetActionId = when (SpHelper.instance.getLaunchRoute()) {
            "wangyoo://point/activity" -> {
                val url = SpHelper.instance.getLaunchUrl()
                if (url.isNotEmpty()) {
                    AppLinkRouter.openWebUrl(context, url)
                    activity!!.finish()
                    return
                }
                R.id.action_checkPhoneNumberFragment_to_mainActivity
            }

            "wangyoo://Marketing/H5Activity" -> {
                val url = SpHelper.instance.getLaunchUrl()
                if (url.isNotEmpty()) {
                    // Unlike the branch above, this call passes two extra flags to openWebUrl.
                    AppLinkRouter.openWebUrl(context, url, null, true, true)
                    activity!!.finish()
                    return
                }
                R.id.action_checkPhoneNumberFragment_to_mainActivity
            }

            "wangyoo://app/home" -> R.id.action_checkPhoneNumberFragment_to_mainActivity

            else -> R.id.action_checkPhoneNumberFragment_to_mainActivity
        }

        Navigation.findNavController(btn_bind).navigate(targetActionId)
        activity!!.finish()
    }

    private fun startCountdown() {
        // Each tick becomes the remaining seconds as 60 minus the tick value, so tick 15 shows 45.
        // At tick 60 the remainder is 0, and the button is reset instead of showing 0.
        timeSubscription = AppLinkRouter.verificationCodeCountdown()
            .subscribeWith(object : CountdownObserver<Long>() {
                override fun onNext(time: Long) {
                    val aTime = 60 - time
                    if (aTime == 0L) {
                        resetGetCodeButton()
                    } else {
                        btn_get_code.text = getString(R.string.format_get_code, aTime)
                    }
                }
            })

        // The subscription is handed to addSubscription as well as kept in timeSubscription, which
        // resetGetCodeButton uses to stop it.
        addSubscription(timeSubscription!!)
    }

    private fun resetGetCodeButton() {
        // Disposing stops further ticks; the null check covers the case where no countdown has
        // started yet.
        timeSubscription?.dispose()
        btn_get_code.isEnabled = true
        btn_get_code.text = getString(R.string.get_verification_code)
    }

    // The button is reset before navigating up, so the countdown does not keep running after the
    // user leaves this screen.
    override fun onBackPressed() {
        resetGetCodeButton()
        Navigation.findNavController(btn_bind).navigateUp()
    }
}
