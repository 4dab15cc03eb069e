package cn.lorleto.core.login

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.R
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.common.viewmodel.SingleLiveEvent
import cn.lorleto.core.data.BindCardResponse
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.PreLoginResponse
import cn.lorleto.core.data.UnBindCardResponse
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.helper.ManagerHelper

/**
 * The login screens' shared state: how the login flow was entered, sign-in, card binding and
 * real-name. A sign-in is saved through UserManager2, so the calls after it carry its token. There is
 * no logout endpoint: a session ends on the app's side.
 */
class LoginViewModel(application: Application) : BaseViewModel(application) {

    var navFromHome = false
        private set
    var navFromJiguang = false
        private set

    private val loading = MutableLiveData<Boolean>()
    // One-off: a screen shown again does not act again on an answer it has handled.
    private val loginResult = SingleLiveEvent<LoginResponse?>()
    private val bindCardLiveData = SingleLiveEvent<BindCardResponse?>()
    private var bindCardResponse: BindCardResponse? = null
    private var bindState: BindState? = null
    private var bindFinished = false

    val registerLiveData = MutableLiveData<LoginResponse?>()
    val registerFaceLiveData = MutableLiveData<LoginResponse?>()
    val preLoginLiveData = MutableLiveData<PreLoginResponse?>()
    /** The answer of confirming that the ID card's binding moves to this mobile. */
    val updateBindLiveData = SingleLiveEvent<LoginResponse?>()
    val unbindAuthCardLiveData = MutableLiveData<UnBindCardResponse?>()
    /** True once the account is cancelled. */
    val logoutState = MutableLiveData<Boolean>()

    fun setNavFromHome(fromHome: Boolean) {
        navFromHome = fromHome
    }

    fun setNavFromJiguang(fromJiguang: Boolean) {
        navFromJiguang = fromJiguang
    }

    /** True while a code is out or a sign-in runs; false when it failed. */
    fun loadingState(): LiveData<Boolean> = loading

    fun getLoginResult(): LiveData<LoginResponse?> = loginResult

    fun getBindCardLiveData(): LiveData<BindCardResponse?> = bindCardLiveData

    fun getBindCardResponse(): BindCardResponse? = bindCardResponse

    fun getBindState(): BindState? = bindState

    fun isBindFinished(): Boolean = bindFinished

    fun isLoginCompleted(): Boolean = UserManager2.lazyInstance.isLoggedIn()

    /** Entered from home on a given page: back leaves the login flow. */
    fun shouldNavigateHomeOnBack(): Boolean = navFromHome

    fun sendVerificationCode(mobile: String, type: String) {
        loading.value = true
        register(UserApi.getVerificationCode(mobile, type)
            .subscribeWith(object : ApiSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    ToastUtils.showStringRes(R.string.verification_code_send)
                }

                override fun onFailure(e: Throwable) {
                    loading.value = false
                }
            }))
    }

    /** Sign-in with the SMS code sent to mobile. */
    fun login(code: String, mobile: String) {
        loading.value = true
        register(UserApi.loginBySms(mobile, code).subscribeWith(loginSubscriber(loginResult, false)))
    }

    /** Real-name: binds the card of this name and ID card to the signed-in mobile. */
    fun authenticate(name: String, idCard: String, mobile: String) {
        register(UserApi.bindCL(name, idCard, mobile).subscribeWith(loginSubscriber(loginResult, false)))
    }

    /** Confirms that the ID card's binding moves from its other mobile to this one. */
    fun confirmUpdateBind() {
        register(UserApi.updateIdCardByAli().subscribeWith(loginSubscriber(updateBindLiveData, false)))
    }

    fun preLogin(loginType: String) {
        register(UserApi.preLogin(loginType)
            .subscribeWith(object : ApiSubscriber<PreLoginResponse>() {
                override fun onSuccess(t: PreLoginResponse?) {
                    preLoginLiveData.value = t
                }
            }))
    }

    /** Opens a card with the Alipay account; a failure posts null. */
    fun registerByAli() {
        register(UserApi.registerByAli().subscribeWith(loginSubscriber(registerLiveData, true)))
    }

    /** Opens a card after the face check bizId; a failure posts null. */
    fun registerByFace(bizId: String, name: String?, idCard: String?) {
        register(UserApi.registerByFace(bizId, name, idCard).subscribeWith(loginSubscriber(registerFaceLiveData, true)))
    }

    private fun loginSubscriber(result: MutableLiveData<LoginResponse?>, postFailure: Boolean) =
        object : ApiSubscriber<LoginResponse>() {
            override fun onSuccess(t: LoginResponse?) {
                if (t != null) {
                    UserManager2.lazyInstance.saveLoginResponse(t)
                    ManagerHelper.helper.bindDeviceToken()
                }
                result.value = t
            }

            override fun onFailure(e: Throwable) {
                loading.value = false
                if (postFailure) {
                    result.value = null
                }
            }
        }

    /** Checks the ID card of the café member card to merge. */
    fun verifyIdCard(idCard: String) {
        register(UserApi.checkIdCard(idCard)
            .subscribeWith(object : ApiSubscriber<BindCardResponse>() {
                override fun onSuccess(t: BindCardResponse?) {
                    // A card of this mobile is merged at once; a card of another mobile wants the
                    // code that was sent to that mobile.
                    bindFinished = t != null && t.mobile == t.wyMobile
                    if (bindFinished) {
                        refreshUserInfo()
                    } else {
                        bindState = BindState.CheckIdCard
                    }
                    postBindCard(t)
                }
            }))
    }

    /** The code sent to the card's mobile: the card is merged, and one of the two mobiles is kept. */
    fun verifyCode(code: String) {
        register(UserApi.bindCardCheckVerificationCode(code)
            .subscribeWith(object : ApiSubscriber<BindCardResponse>() {
                override fun onSuccess(t: BindCardResponse?) {
                    bindState = BindState.CheckOldMobile
                    refreshUserInfo()
                    postBindCard(t)
                }
            }))
    }

    private fun postBindCard(response: BindCardResponse?) {
        bindCardResponse = response
        bindCardLiveData.value = response
    }

    private fun refreshUserInfo() {
        register(UserApi.getUserInfo()
            .subscribeWith(object : ApiSubscriber<UserInfo>() {
                override fun onSuccess(t: UserInfo?) {
                    if (t != null) {
                        UserManager2.lazyInstance.saveUserInfo(t)
                    }
                }
            }))
    }

    /** Unbinds the real-name card; a failure posts null. */
    fun unbindAuthCard(context: Context?) {
        register(UserApi.unBindCard()
            .compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber<UnBindCardResponse>(false) {
                override fun onSuccess(t: UnBindCardResponse?) {
                    unbindAuthCardLiveData.value = t
                }

                override fun onFailure(e: Throwable) {
                    unbindAuthCardLiveData.value = null
                }
            }))
    }

    /** Erases the account on the server; logoutState turns true. */
    fun cancelAccount(context: Context?) {
        register(UserApi.cancelAccount()
            .compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber<Boolean>() {
                override fun onSuccess(t: Boolean?) {
                    logoutState.value = t == true
                }
            }))
    }

    /** Puts the session on this token; refresh also reloads its user. */
    fun loginByToken(token: String, refresh: Boolean) {
        UserManager2.lazyInstance.setToken(token)
        if (refresh) {
            refreshUserInfo()
        }
    }

    /** remember keeps the account as the one the login screens offer. */
    fun loginByAccount(account: String, remember: Boolean) {
        if (remember) {
            SpHelper.instance.mobile = account
        }
    }

    /** Ends the session of this token on the app's side. */
    fun logout(token: String, clearAccount: Boolean) {
        endSession(clearAccount)
    }

    /** Ends the session of this account on the app's side. */
    fun logoutByPhone(mobile: String, clearAccount: Boolean) {
        endSession(clearAccount)
    }

    // The app holds one session: its login response and token go; clearAccount also forgets the
    // account the login screens offer.
    private fun endSession(clearAccount: Boolean) {
        UserManager2.lazyInstance.saveLoginResponse(null)
        UserManager2.lazyInstance.setToken(null)
        if (clearAccount) {
            SpHelper.instance.mobile = ""
        }
    }

    companion object {
        /** The business id of the last passed face check, which opening a card by face takes. */
        var bizId = ""
    }
}
