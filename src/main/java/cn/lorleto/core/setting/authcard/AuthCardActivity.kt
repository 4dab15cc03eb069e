/*
 * Collects a name, an ID card number and a phone number, checks them locally, and submits them
 * through LoginViewModel for identity authentication. initView must run first: it reads the
 * QR-scan flag, wires the focus-driven clear buttons, and subscribes handleLoginResponse to the
 * view model's login result. When a result arrives, autoLogin runs first, and then the login state
 * picks the next screen. For HOME, the screen either resolves a stored QR code through UserApi or
 * follows the stored launch route; OPEN_CARD and CONFIRM_UPDATE_BIND hand off to LoginActivity.
 * The two companion start methods differ only in the QR-scan extra.
 */
package cn.lorleto.core.setting.authcard

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.View.OnFocusChangeListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.IdCardUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.QROnlineStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.login.LoginState
import cn.lorleto.core.login.LoginViewModel
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.trade.code.OnlineInfoActivity
import cn.lorleto.core.trade.code.QrCodeInvalidActivity
import kotlinx.android.synthetic.main.activity_auth_card.*

class AuthCardActivity : BaseActivity() {

    // Created in initView, so touching it before initView runs throws an uninitialized-property
    // error.
    private lateinit var loginViewModel: LoginViewModel

    // Set once in initView from the launching intent and read only in handleLoginResponse, where
    // it decides between the QR-code path and the launch-route path.
    private var fromQrScan = false

    // Shows the clear icon only while the name field has focus; INVISIBLE rather than GONE keeps
    // the row layout from shifting.
    private fun updateNameDeleteVisibility(view: View, z: Boolean) {
        if (z) {
            iv_name_delete.setVisibility(View.VISIBLE)
        } else {
            iv_name_delete.setVisibility(View.INVISIBLE)
        }
    }

    private fun clearNameInput(view: View) {
        edt_auth_card_name.setText("")
    }

    private fun updateCardDeleteVisibility(view: View, z: Boolean) {
        if (z) {
            iv_card_delete.setVisibility(View.VISIBLE)
        } else {
            iv_card_delete.setVisibility(View.INVISIBLE)
        }
    }

    private fun clearCardInput(view: View) {
        edt_auth_card.setText("")
    }

    private fun updatePhoneDeleteVisibility(view: View, z: Boolean) {
        if (z) {
            iv_phone_delete.setVisibility(View.VISIBLE)
        } else {
            iv_phone_delete.setVisibility(View.INVISIBLE)
        }
    }

    private fun clearPhoneInput(view: View) {
        edt_auth_phone.setText("")
    }

    // Checks run in a fixed order and stop at the first failure, so the user sees one toast at a
    // time.
    private fun onSubmitClick(view: View) {
        val name = edt_auth_card_name.text.toString()
        val idCard = edt_auth_card.text.toString()
        val phoneNum = edt_auth_phone.text.toString()
        if (name.isEmpty()) {
            ToastUtils.showCustom("请填写姓名")
            return
        }
        if (idCard.isEmpty()) {
            ToastUtils.showCustom("请填写身份证号")
            return
        }
        // Only the length is checked: "1234567890" (10 digits) is rejected, but an 11- or
        // 12-character entry passes on to the ID check.
        if (phoneNum.length < 11) {
            ToastUtils.showCustom("手机号不足11位")
            return
        }
        // The format check runs only after both fields are known to be non-empty, so an empty ID
        // number gets the "fill in" toast rather than the format-error toast.
        if (IdCardUtils.isValid(idCard)) {
            loginViewModel.authenticate(name, idCard, phoneNum)
        } else {
            ToastUtils.showCustom("身份证格式错误，请重新输入")
        }
    }

    // A null result is ignored entirely, and any state outside the four handled ones falls into
    // the empty else branch and leaves the user on this screen.
    private fun handleLoginResponse(data: LoginResponse?) {
        if (data != null) {
            // Runs for every non-null result, before the state is inspected, so the saved-account
            // login is triggered whichever branch follows.
            autoLogin()
            when (data.loginState) {
                LoginState.HOME -> {
                    if (fromQrScan) {
                        val qrCode = SpHelper.instance.getQrScanParameter()
                        // Clears the stored parameter before the request is made, so a scanned
                        // code is consumed once even if the request fails.
                        SpHelper.instance.saveQrScanParameter("")
                        if (qrCode.isNotEmpty()) {
                            addDisposable(UserApi.getQrScanCodeResult(qrCode, true)
                                    .compose(DialogTransformers.createDialogTransformer(this))
                                    .subscribeWith(object : ApiSubscriber2<OnlineCodeInfo>() {
                                        // finish is reached on every success, including a null
                                        // body, and every matching branch also opens another
                                        // screen before closing this one.
                                        override fun onSuccess(data: OnlineCodeInfo?) {
                                            if (data != null) {
                                                // INVALID opens the invalid-code page; ONLINE_33 and
                                                // ONLINE_35 open the online-info page only when
                                                // onlineInfo is present; every other status goes to
                                                // the online scan router.
                                                if (QROnlineStatus.stateOf(data.statusCode) == QROnlineStatus.INVALID) {
                                                    // 无效，跳无效页
                                                    QrCodeInvalidActivity.start(this@AuthCardActivity)
                                                } else if (QROnlineStatus.stateOf(data.statusCode) == QROnlineStatus.ONLINE_33
                                                        || QROnlineStatus.stateOf(data.statusCode) == QROnlineStatus.ONLINE_35) {
                                                    if (data.onlineInfo != null) {
                                                        OnlineInfoActivity.start(this@AuthCardActivity, data.onlineInfo)
                                                    }
                                                } else {
                                                    // Missing baseInfo fields fall back to empty
                                                    // strings, so the router always receives non-null
                                                    // arguments.
                                                    val commonCode = data.baseInfo?.commonCode ?: ""
                                                    val clientNO = data.baseInfo?.clientNo ?: ""
                                                    val orderId = data.baseInfo?.clientIp ?: ""
                                                    AppLinkRouter.scanQrCodeOnline(this@AuthCardActivity, qrCode, commonCode, clientNO, orderId)
                                                }
                                            }
                                            finish()
                                        }

                                        // A business error closes the screen without showing any
                                        // further page from here.
                                        override fun onBusinessError(t: Throwable) {
                                            finish()
                                        }
                                    }))
                        } else {
                            finish()
                        }
                    } else {
                        navigateAfterLogin()
                    }
                }
                LoginState.OPEN_CARD -> {
                    // The values are read from the fields again at response time, so LoginActivity
                    // receives whatever the fields contain now, not a saved copy.
                    val name = edt_auth_card_name.text.toString()
                    val idCard = edt_auth_card.text.toString()
                    if (fromQrScan) {
                        LoginActivity.startLoginForScan(this, 4,
                                name, idCard)
                    } else {
                        LoginActivity.startLoginFromHome(this, 4,
                                name, idCard)
                    }
                }
                LoginState.CONFIRM_UPDATE_BIND -> {
                    LoginActivity.startLoginFromHome(this, 2)
                }
                LoginState.ALI_RP_UNPASS -> {
                    // 阿里人脸识别未通过
                    ToastUtils.showCustom("身份信息认证失败，请重试")
                }
                else -> {
                }
            }
        }
    }

    // Reads the stored launch route. Both web routes open the stored URL when it is non-empty and
    // otherwise fall back to MainActivity, as does any unknown route. Every branch finishes this
    // activity.
    private fun navigateAfterLogin() {
        val target = SpHelper.instance.getLaunchRoute()
        when (target) {
            "exampleapp://app/home" -> {
                MainActivity.start(this)
                finish()
            }
            "exampleapp://Marketing/H5Activity" -> {
                val actiUrl = SpHelper.instance.getLaunchUrl()
                if (actiUrl.isNotEmpty()) {
                    // Only the marketing route passes the extra null and true arguments; the point
                    // route uses the shorter openWebUrl overload.
                    AppLinkRouter.openWebUrl(this, actiUrl, null, true, true)
                    finish()
                } else {
                    MainActivity.start(this)
                    finish()
                }
            }
            "exampleapp://point/activity" -> {
                val pointUrl = SpHelper.instance.getLaunchUrl()
                if (pointUrl.isNotEmpty()) {
                    AppLinkRouter.openWebUrl(this, pointUrl)
                    finish()
                } else {
                    MainActivity.start(this)
                    finish()
                }
            }
            else -> {
                MainActivity.start(this)
                finish()
            }
        }
    }

    // Does nothing when no account is saved, since TextUtils.isEmpty covers both null and "".
    private fun autoLogin() {
        val account = SpHelper.instance.savedAccount
        if (!TextUtils.isEmpty(account)) {
            loginViewModel.loginByAccount(account, true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_card
    }

    override fun initView() {
        // Defaults to false, so the plain start() launch takes the launch-route path after
        // authentication.
        fromQrScan = intent.getBooleanExtra(KEY_FROM_QR_SCAN, false)
        initTitleBar(getString(R.string.title_auth_face), true)
        //身份证姓名输入框
        iv_name_delete.setVisibility(View.INVISIBLE)
        edt_auth_card_name.onFocusChangeListener = OnFocusChangeListener { view, z -> updateNameDeleteVisibility(view, z) }
        iv_name_delete.setOnClickListener { view -> clearNameInput(view) }

        //身份证输入框
        iv_card_delete.setVisibility(View.INVISIBLE)
        edt_auth_card.onFocusChangeListener = OnFocusChangeListener { view, z -> updateCardDeleteVisibility(view, z) }
        iv_card_delete.setOnClickListener { view -> clearCardInput(view) }

        //手机号输入框
        val phone = UserManager2.lazyInstance.savedAccount
        // The phone field is prefilled from the saved account, so the 11-character check can pass
        // without the user typing anything.
        edt_auth_phone.setText(phone)
        iv_phone_delete.setVisibility(View.INVISIBLE)
        edt_auth_phone.onFocusChangeListener = OnFocusChangeListener { view, z -> updatePhoneDeleteVisibility(view, z) }
        iv_phone_delete.setOnClickListener { view -> clearPhoneInput(view) }

        btn_to_auth_card.setOnClickListener { view -> onSubmitClick(view) }

        // ViewModelProviders scopes the view model to this activity, and observing with this as
        // the owner stops delivery once the activity is destroyed.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        loginViewModel.getLoginResult().observe(this, Observer { data -> handleLoginResponse(data) })
    }

    override fun initData() {}

    companion object {

        const val KEY_FROM_QR_SCAN = "qr_scan"

        /**
         * A null context is silently ignored, so callers holding a possibly detached context need
         * no check of their own.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, AuthCardActivity::class.java))
        }

        /**
         * Same null handling as start, but it sets the QR-scan flag, which sends a HOME result
         * through the stored QR code instead of the launch route.
         */
        fun startForQrScan(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, AuthCardActivity::class.java)
            intent.putExtra(KEY_FROM_QR_SCAN, true)
            context.startActivity(intent)
        }
    }
}
