package cn.lorleto.core.common.preferences

import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.data.Agreement
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.MyLocation
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.UserInfoFlag
import com.app.uicomponent.AppContextHolder
import com.google.gson.reflect.TypeToken

/**
 * The app's saved state: the login, user flags, agreements, location, store and the splash flags.
 * Objects are stored as JSON.
 */
class SpHelper private constructor() :
    PreferenceStore(AppContextHolder.getApplicationContext()!!, "sp_helper") {

    companion object {
        val instance: SpHelper by lazy { SpHelper() }

        // The same store under the names the settings and update screens call it by.
        @JvmName("instanceOf")
        fun getInstance(): SpHelper = instance

        fun instance(): SpHelper = instance

        val prefs: SpHelper
            get() = instance

        private const val KEY_LOGIN_RESPONSE = "login_response"
        private const val KEY_USER_CENTER = "user_center_combine"
        private const val KEY_USER_INFO_FLAG = "user_info_flag"
        private const val KEY_MOBILE = "mobile"
        private const val KEY_LOGIN_TYPE = "login_type"
        private const val KEY_PERMISSION_REJECTED = "base_permission_is_reject"
        private const val KEY_PERMISSION_NOTICE_SHOWN = "permission_notice_shown"
        private const val KEY_AGREEMENT_FLAG = "agreement_flag"
        private const val KEY_AGREEMENT = "agreement"
        private const val KEY_POLICY_AGREEMENT = "policy_agreement"
        private const val KEY_SERVICE_AGREEMENT = "service_agreement"
        private const val KEY_STORE = "store"
        private const val KEY_LOCATION = "location"
        private const val KEY_PAY_TYPES = "pay_types"
        private const val KEY_HAD_BIND = "had_bind"
        private const val KEY_COMMAND = "command"
        private const val KEY_QR_SCAN_PARAMETER = "qr_scan_parameter"
        private const val KEY_PENDING_SCHEME = "pending_scheme"
        private const val KEY_PENDING_URL = "pending_url"
        private const val KEY_LAUNCH_ROUTE = "launch_route"
        private const val KEY_LAUNCH_URL = "launch_url"
        private const val KEY_SEARCH_HISTORY = "search_history"
        private const val KEY_DEVICE_TOKEN = "device_token"
    }

    // The same store under the name the adult notice calls it by.
    object SharedPrefs {
        fun getInstance(): SpHelper = instance
    }

    object holder {
        val instance: SpHelper
            get() = SpHelper.instance
    }

    private inline fun <reified T> getObject(key: String): T? =
        JsonUtil2.fromJson<T>(getValue(key, ""), object : TypeToken<T>() {}.type)

    private fun putObject(key: String, value: Any?) {
        if (value == null) remove(key) else putValue(key, JsonUtil2.toJson(value))
    }

    private fun getString(key: String): String = getValue(key, "") ?: ""

    fun put(key: String, value: Any) = putValue(key, value)

    fun <T> get(key: String, defaultValue: T?): T? = getValue(key, defaultValue)

    /** The account last logged in with (its mobile), null when none. */
    fun getAccount(): String? = savedAccount.ifEmpty { null }

    fun token(): String = getToken()

    val loginResponse: LoginResponse?
        get() = getObject(KEY_LOGIN_RESPONSE)

    fun setLoginResponse(loginResponse: LoginResponse?) = putObject(KEY_LOGIN_RESPONSE, loginResponse)

    val userCenterCombine: UserCenterCombine?
        get() = getObject(KEY_USER_CENTER)

    fun setUserCenterCombine(userCenterCombine: UserCenterCombine?) = putObject(KEY_USER_CENTER, userCenterCombine)

    val userInfoFlag: UserInfoFlag?
        get() = getObject(KEY_USER_INFO_FLAG)

    fun setUserInfoFlag(userInfoFlag: UserInfoFlag?) = putObject(KEY_USER_INFO_FLAG, userInfoFlag)

    var mobile: String?
        get() = getString(KEY_MOBILE)
        set(value) = putValue(KEY_MOBILE, value ?: "")

    /** The account last logged in with: its mobile. */
    val savedAccount: String
        get() = getString(KEY_MOBILE)

    var loginType: String?
        get() = getValue<String>(KEY_LOGIN_TYPE, "")?.ifEmpty { null }
        set(value) = putValue(KEY_LOGIN_TYPE, value ?: "")

    fun setPermissionRejected(rejected: Boolean) = putValue(KEY_PERMISSION_REJECTED, rejected)

    /** A rationale is shown until the user has once refused the permissions. */
    fun shouldShowRationale(): Boolean = !(getValue(KEY_PERMISSION_REJECTED, false) ?: false)

    fun setPermissionNoticeShown(shown: Boolean) = putValue(KEY_PERMISSION_NOTICE_SHOWN, shown)

    /** The user accepted the privacy terms on the permission notice. */
    fun isPrivacyAccepted(): Boolean = getValue(KEY_PERMISSION_NOTICE_SHOWN, false) ?: false

    fun getAgreementFlag(): Boolean = getValue(KEY_AGREEMENT_FLAG, false) ?: false

    fun setAgreementFlag(flag: Boolean) = putValue(KEY_AGREEMENT_FLAG, flag)

    val agreementAccepted: Boolean
        get() = getAgreementFlag()

    val agreement: Agreement?
        get() = getObject(KEY_AGREEMENT)

    fun setAgreement(agreement: Agreement?) = putObject(KEY_AGREEMENT, agreement)

    val policyAgreement: Agreement?
        get() = getObject(KEY_POLICY_AGREEMENT)

    fun setPolicyAgreement(agreement: Agreement?) = putObject(KEY_POLICY_AGREEMENT, agreement)

    fun getServiceAgreement(): Agreement? = getObject(KEY_SERVICE_AGREEMENT)

    fun setServiceAgreement(agreement: Agreement?) = putObject(KEY_SERVICE_AGREEMENT, agreement)

    val store: Store?
        get() = getObject(KEY_STORE)

    fun setStore(store: Store?) = putObject(KEY_STORE, store)

    /** The store search's keys, newest first. */
    fun loadSearchHistory(): List<String>? = getObject(KEY_SEARCH_HISTORY)

    fun persistSearchKey(history: List<String>) = putObject(KEY_SEARCH_HISTORY, history)

    val location: MyLocation?
        get() = getObject(KEY_LOCATION)

    fun setLocation(location: MyLocation?) = putObject(KEY_LOCATION, location)

    /** The pay type chosen last by the account with this mobile; 0 when none. */
    fun payType(mobile: String): Int = getObject<Map<String, Int>>(KEY_PAY_TYPES)?.get(mobile) ?: 0

    fun setPayTypes(payTypes: Map<String, Int>) = putObject(KEY_PAY_TYPES, payTypes)

    /** Kept once the token is bound to the member on the server. */
    fun setDeviceToken(token: String) = putValue(KEY_DEVICE_TOKEN, token)

    fun setHadBind(hadBind: Boolean) = putValue(KEY_HAD_BIND, hadBind)

    val command: String
        get() = getString(KEY_COMMAND)

    fun setCommand(command: String?) = putValue(KEY_COMMAND, command ?: "")

    fun getQrScanParameter(): String = getString(KEY_QR_SCAN_PARAMETER)

    fun saveQrScanParameter(parameter: String) = putValue(KEY_QR_SCAN_PARAMETER, parameter)

    fun getPendingScheme(): String = getString(KEY_PENDING_SCHEME)

    fun getPendingUrl(): String = getString(KEY_PENDING_URL)

    fun getLaunchRoute(): String = getString(KEY_LAUNCH_ROUTE)

    fun getLaunchUrl(): String = getString(KEY_LAUNCH_URL)

    /** The push service's token of this device; "" when none was bound. */
    fun getDeviceToken(): String = getString(KEY_DEVICE_TOKEN)

    /** The saved session's token, "" when none. */
    fun getToken(): String = loginResponse?.token ?: ""
}
