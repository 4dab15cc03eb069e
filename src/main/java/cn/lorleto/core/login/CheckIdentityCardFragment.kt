/*
 * Drives the identity-card step of a card-binding flow on top of a LoginViewModel shared at
 * activity scope. User actions call verifyIdCard or verifyCode, and the fragment reacts to the
 * resulting bind-card responses. A response either finishes the flow and opens the main screen,
 * moves on to the mobile-selection page, or switches the layout from ID-card entry to
 * verification-code entry. A single countdown subscription drives the get-code button's label and
 * enabled state, and every path that leaves the step resets it.
 */
package cn.lorleto.core.login

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.BindCardResponse
import com.app.uicomponent.util.ResourceHelper2
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.disposables.Disposable

/**
 * 查证身份证
 */
class CheckIdentityCardFragment : BaseFragment() {

    /**
     * Taken from the activity's ViewModel store, so other fragments of the same activity see the
     * same bind state and responses.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * Holds the running countdown so resetCountdown can dispose it; each startCountdown overwrites
     * it.
     */
    private var timeSubscription: Disposable? = null

    override fun initData() {
        initToolbarTitle("", false)
        requireView().findViewById<Button>(R.id.btn_skip).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_skip).setOnClickListener {
            onSkipClick(it)
        }

        viewModel = ViewModelProviders.of(activity!!).get(LoginViewModel::class.java)

        // Observing with viewLifecycleOwner ties the observer to this fragment's view, so it is
        // dropped when the view is destroyed.
        viewModel.getBindCardLiveData().observe(viewLifecycleOwner, Observer {
            onBindCardResponse(it)
        })

        requireView().findViewById<ImageButton>(R.id.btn_delete).setOnClickListener { onClearIdCardClick(it) }
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener { onConfirmClick(it) }
        requireView().findViewById<Button>(R.id.btn_get_code).setOnClickListener { onGetCodeClick(it) }
        requireView().findViewById<TextView>(R.id.tv_wangyuhuiyuanfuwuxieyi).setOnClickListener { onAgreementClick(it) }
    }

    /**
     * 跳过验证
     */
    private fun onSkipClick(view: View?) {
        // Skipping takes the same exit as a finished binding: stop the countdown, open main,
        // finish the activity.
        navigateToMain()
    }

    override fun getLayoutId() = R.layout.fragment_check_identity_card

    /**
     * Intentionally does nothing for this screen.
     */
    override fun refresh() {

    }

    private fun onBindCardResponse(bindCardResponse: BindCardResponse?) {
        // A null response carries nothing to act on, so it is ignored.
        bindCardResponse ?: return

        // The finished check comes first, so a completed binding goes to main whatever the bind
        // state is.
        if (viewModel.isBindFinished()) {
            navigateToMain()
        } else {
            if (viewModel.getBindState() == BindState.CheckOldMobile) {
                // 查证手机号
                resetCountdown()
                // 进入查证手机号页面
                Navigation.findNavController(requireView().findViewById(R.id.btn_confirm))
                    .navigate(R.id.action_checkIdentityCardFragment_to_selectMobileFragment)
            } else {
                // Disabled here and re-enabled only by resetCountdown, so the button stays locked
                // for the whole countdown.
                requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = false
                startCountdown()

                // 该方为验证码输入界面
                requireView().findViewById<TextView>(R.id.txv_tip).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.til_verification).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_get_code).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txv_match).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txv_match).text =
                    ResourceHelper2.getFormattedString(
                        R.string.tip_idcard_not_match,
                        AppLinkRouter.maskMobile(viewModel.getBindCardResponse()?.mobile)!!
                    )
                requireView().findViewById<TextView>(R.id.txv_code_send).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txv_code_send).text =
                    ResourceHelper2.getFormattedString(
                        R.string.tip_code_send,
                        AppLinkRouter.maskMobile(viewModel.getBindCardResponse()?.wyMobile)!!
                    )
                // INVISIBLE rather than GONE keeps the ID-card field's space, so the layout below
                // does not shift.
                requireView().findViewById<TextInputLayout>(R.id.til_identity).visibility = View.INVISIBLE
                requireView().findViewById<ImageButton>(R.id.btn_delete).visibility = View.INVISIBLE

            }
        }
    }

    /**
     * Only empties the ID-card input; no view-model state changes.
     */
    private fun onClearIdCardClick(view: View?) {
        requireView().findViewById<AppCompatEditText>(R.id.edt_id_card).setText("")
    }

    private fun onConfirmClick(view: View?) {
        // In the CheckIdCard state the screen shows code entry, so confirm submits the code; in
        // any other state it submits the ID-card number.
        if (viewModel.getBindState() == BindState.CheckIdCard) {
            viewModel.verifyCode(requireView().findViewById<AppCompatEditText>(R.id.edt_verification).text.toString())
        } else {
            viewModel.verifyIdCard(requireView().findViewById<AppCompatEditText>(R.id.edt_id_card).text.toString())
        }
    }

    private fun onGetCodeClick(view: View?) {
        val mobile = viewModel.getBindCardResponse()?.wyMobile.orEmpty()
        // Only a mobile of exactly 11 characters is sent; any other length just shows a toast.
        if (mobile.length != 11) {
            ToastUtils.showShort("手机号不足11位")
        } else {
            // A code is requested by submitting the ID-card number again, and the reply comes back
            // through onBindCardResponse.
            viewModel.verifyIdCard(requireView().findViewById<AppCompatEditText>(R.id.edt_id_card).text.toString())
            requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = false
            startCountdown()
        }
    }

    private fun onAgreementClick(view: View?) {
        AppLinkRouter.openWebUrl(context, "http://cdn.example/agreement/memberxy.html", null, false)
    }

    private fun navigateToMain() {
        // The countdown is stopped before leaving, and the activity is finished after navigating,
        // so back does not return to this step.
        resetCountdown()
        // 查证完成，跳转到首页
        Navigation.findNavController(requireView().findViewById(R.id.btn_confirm)).navigate(R.id.action_to_mainActivity)
        activity!!.finish()
    }

    private fun startCountdown() {

        timeSubscription = AppLinkRouter.verificationCodeCountdown()
            .subscribeWith(object : CountdownObserver<Long>() {
                override fun onNext(t: Long) {
                    // Each tick t becomes a remaining time of 60 - t: t = 15 shows 45, and t = 60
                    // gives 0, which ends the countdown.
                    updateCountdownText(60L - t)
                }

            })

        // The subscription is also handed to BaseFragment through addSubscription.
        addSubscription(timeSubscription!!)
    }

    private fun updateCountdownText(time: Long) {
        // At zero the button goes back to its idle label and becomes enabled, instead of showing
        // 0.
        if (time == 0L) {
            resetCountdown()
            return
        }
        requireView().findViewById<Button>(R.id.btn_get_code).text = getString(R.string.format_get_code, time)
    }

    private fun resetCountdown() {
        // Safe to call when no countdown has started; the button is still restored either way.
        timeSubscription?.dispose()
        requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = true
        requireView().findViewById<Button>(R.id.btn_get_code).text = getString(R.string.get_verification_code)
    }

}
