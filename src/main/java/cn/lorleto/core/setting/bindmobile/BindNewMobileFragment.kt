/*
 * Changes the account's mobile in two steps through BindMobileViewModel: a CHANGE_MOBILE
 * verification code is requested for the typed number, then the number and the code are sent to
 * changeMobile. Requesting a code disables the button and starts a 60-second countdown shown on
 * it; the countdown ends at zero or when verificationCodeLiveData posts. Any post on
 * bindCardLiveData counts as success: a toast, then navigateUp in the nav graph.
 */
package cn.lorleto.core.setting.bindmobile

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.login.VerificationCodeType
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_bind_new_mobile.*

/**
 * 更换手机号: a code goes to the new mobile; with it the account moves to that mobile, and the bound
 * mobile shows again.
 */
class BindNewMobileFragment : BaseFragment() {

    private lateinit var viewModel: BindMobileViewModel
    private var timeSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_bind_new_mobile

    override fun initData() {
        initToolbar(getString(R.string.title_bind_new_mobile), true)
        viewModel = ViewModelProviders.of(this).get(BindMobileViewModel::class.java)
        btn_get_code.setOnClickListener {
            // Disabled before the request, so repeated taps cannot start a second countdown.
            btn_get_code.isEnabled = false
            startCountdown()
            viewModel.getVerificationCode(edt_mobile.text.toString(), VerificationCodeType.CHANGE_MOBILE.name)
        }
        btn_confirm.setOnClickListener {
            viewModel.changeMobile(edt_mobile.text.toString(), edt_verification.text.toString())
        }
        // Any value posted here, whatever it holds, stops the countdown and re-enables the button.
        viewModel.verificationCodeLiveData.observe(viewLifecycleOwner, Observer { resetGetCodeButton() })
        viewModel.bindCardLiveData.observe(viewLifecycleOwner, Observer {
            ToastUtils.showShort(getString(R.string.toast_mobile_changed))
            onBackPressed()
        })
    }

    private fun startCountdown() {
        timeSubscription = AppLinkRouter.verificationCodeCountdown()
            .subscribeWith(object : CountdownObserver<Long>() {
                override fun onNext(time: Long) {
                    // Remaining seconds are 60 minus the tick value: tick 45 shows 15, and tick 60
                    // resets the button.
                    val aTime = 60 - time
                    if (aTime == 0L) resetGetCodeButton() else btn_get_code.text = getString(R.string.format_get_code, aTime)
                }
            })
        addSubscription(timeSubscription!!)
    }

    private fun resetGetCodeButton() {
        timeSubscription?.dispose()
        btn_get_code.isEnabled = true
        btn_get_code.text = getString(R.string.get_verification_code)
    }

    override fun onBackPressed() {
        // The countdown is stopped before leaving, so its ticks no longer touch this fragment's
        // button.
        timeSubscription?.dispose()
        Navigation.findNavController(btn_confirm).navigateUp()
    }
}
