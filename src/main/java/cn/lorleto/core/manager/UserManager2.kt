/*
 * Keeps the signed-in user's session in one process-wide object: the current login response,
 * token, login type and location are held in memory and mirrored to the SpHelper preference store.
 * Getters differ in where they read from. Some read the in-memory login response, which is filled
 * only by setLoginResponse, updateLoginResponse or saveLoginResponse. Others read the persisted
 * copy straight from SpHelper, so the two can differ until saveLoginResponse runs. Changes to the
 * user-info flag are pushed to registered listeners before the flag is written to preferences.
 */
package cn.lorleto.core.manager

import android.text.TextUtils
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.data.Agreement
import cn.lorleto.core.data.AliInfo
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.MyLocation
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.UserInfoFlag
import cn.lorleto.core.data.WeChatInfo
import cn.lorleto.core.data.YuLeCardType

class UserManager2 private constructor() {

    companion object {
        /**
         * Placeholder returned by the profile text getters when no login response is loaded or the
         * field is empty.
         */
        const val DEFAULT_TEXT = "未填写"

        /**
         * The Holder object creates the instance on first use, and the lazy delegate caches it, so
         * all four accessors below return the same object.
         */
        private val instanceLazy by lazy { Holder.instance }

        fun getInstance2(): UserManager2 {
            return instanceLazy
        }

        fun getInstance(): UserManager2 = instanceLazy

        val lazyInstance: UserManager2
            get() = instanceLazy

        @get:JvmName("instanceValue")
        val instance: UserManager2
            get() = instanceLazy
    }

    private object Holder {
        val instance = UserManager2()
    }

    /**
     * In-memory session; null until one of the login-response setters runs, even when a response
     * is already persisted.
     */
    private var loginResponse: LoginResponse? = null
    /**
     * Held apart from loginResponse so that updateLoginResponse can carry it over onto a new
     * response.
     */
    private var token: String? = null
    private var currentLocation: MyLocation? = null
    private var loginType: String? = null
    private val userInfoChangedListeners = mutableListOf<UserInfoFlagListener>()

    /**
     * Changes only the in-memory user and does nothing when no response is loaded; preferences
     * stay unchanged until saveLoginResponse is called.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        this.loginResponse?.user = userInfo
    }

    val gender: Int
        get() = SpHelper.instance.loginResponse?.user?.sex ?: 1

    fun setMobile(mobile: String) {
        // If no response is loaded, the mobile is not applied and the call ends in
        // saveLoginResponse(null), which clears the persisted login and user-center data.
        loginResponse?.user?.mobile = mobile
        SpHelper.instance.mobile = loginResponse?.user?.mobile
        saveLoginResponse(loginResponse)
    }

    fun getToken(): String? {
        return loginResponse?.token
    }

    fun saveUserInfo(userInfo: UserInfo) {
        // Like setMobile, a null in-memory response makes this persist null and clear the stored
        // login.
        loginResponse?.user = userInfo
        saveLoginResponse(loginResponse)
    }

    val savedAccount: String
        get() = SpHelper.instance.savedAccount

    // Loaded lazily from preferences on first access
    val currentLoginType: String?
        get() {
            if (loginType == null) {
                // A null from preferences is not cached, so every read retries until a value is
                // found or setLoginType is called.
                loginType = SpHelper.instance.loginType
            }
            return loginType
        }

    val agreement: Agreement?
        get() = SpHelper.instance.agreement
    val memberCardNo: String
        get() = SpHelper.instance.loginResponse?.user?.memberCardNo ?: ""
    val cachedMemberCardNo: String
        get() = if (loginResponse == null) "" else loginResponse?.user?.memberCardNo ?: ""

    val messageGameCloseDomains: String
        get() = userInfoFlag()?.messageGameCloseDomains ?: ""

    val mobile: String
        get() = if (loginResponse == null) "" else loginResponse?.user?.mobile ?: ""
    val savedMobile: String
        get() {
            val loginResponse = SpHelper.instance.loginResponse
            return if (loginResponse == null) "" else loginResponse.user?.mobile ?: ""
        }
    val savedNickname: String
        get() {
            val loginResponse = SpHelper.instance.loginResponse
            return if (loginResponse == null) "" else loginResponse.user?.nickname ?: ""
        }
    val displayName: String
        get() = if (loginResponse == null) DEFAULT_TEXT else if (!TextUtils.isEmpty(loginResponse?.user?.nickname)) loginResponse?.user?.nickname!! else DEFAULT_TEXT
    val policyAgreement: Agreement?
    get() = SpHelper.instance.policyAgreement

    val aliRealNameMasked: String
        get() = if (loginResponse == null) "***" else if (!TextUtils.isEmpty(loginResponse?.user?.aliInfo?.realName)) loginResponse?.user?.aliInfo?.realName!! else "***"
    
    fun getServiceAgreement(): Agreement? {
        return SpHelper.instance.getServiceAgreement()
    }

    val userCenterCombine: UserCenterCombine?
        get() = SpHelper.instance.userCenterCombine

    fun getUserId(): String {
        return if (loginResponse == null) "" else loginResponse?.user?.userId ?: ""
    }

    val userInfo: UserInfo?
        get() = SpHelper.instance.loginResponse?.user

    fun getCommand(): String {
        return SpHelper.instance.command
    }

    fun isAgreementAccepted(): Boolean {
        return SpHelper.instance.agreementAccepted
    }

    val savedLoginResponse: LoginResponse?
        get() = SpHelper.instance.loginResponse

    var payType: Int
        get() {
            val loginMobile: String = savedMobile
            return if (loginMobile.isNotEmpty()) {
                // Pay types are stored per mobile number, so each account saved on the device
                // keeps its own choice.
                SpHelper.instance.payType(loginMobile)
            } else 0
        }
        set(payType) {
            // The map holds a single entry keyed by the persisted mobile. That key is "" when no
            // mobile is saved, while the getter returns 0 in that case.
            val payTypes = HashMap<String, Int>()
            payTypes[savedMobile] = payType
            SpHelper.instance.setPayTypes(payTypes)
        }

    val realName: String
        get() = if (loginResponse == null) "" else if (!TextUtils.isEmpty(loginResponse?.user?.aliInfo?.realName)) loginResponse?.user?.aliInfo?.realName ?: "" else loginResponse?.user?.realName ?: ""
    val userUid: String
        get() = userInfoFlag()?.userUid ?: ""

    val weChatInfo: WeChatInfo?
        get() = loginResponse?.user?.weChatInfo

    val wechatProId: String
        get() = userInfoFlag()?.wechatProId ?: "YOUR_WECHAT_PRO_ID"

    val yuLeCardType: YuLeCardType
        get() = SpHelper.instance.userCenterCombine?.yuLeCardType ?: YuLeCardType.UNKNOWN

    val tokenText: String
        get() = token.toString()

    fun hasLimitBuyNewMemberCard(): Boolean {
        return userInfoFlag()?.hadLimitBuyNewMemberCard() ?: false
    }

    val city: String
        get() = if (loginResponse == null) DEFAULT_TEXT else if (!TextUtils.isEmpty(loginResponse?.user?.city)) loginResponse?.user?.city!! else DEFAULT_TEXT

    fun isLoggedIn(): Boolean {
        // The check uses preferences, so it can be true while the in-memory getters still return
        // their placeholders.
        return SpHelper.instance.loginResponse != null
    }

    val idCardMasked: String
        get() = if (loginResponse == null) "***" else if (!TextUtils.isEmpty(loginResponse?.user?.aliRpRecord?.idCardNumber)) loginResponse?.user?.aliRpRecord?.idCardNumber!! else "***"

    val isVipCard: Boolean
        get() {
            val cardType: YuLeCardType? = SpHelper.instance.userCenterCombine?.yuLeCardType
            // Only the GOLD, PLATINUM and DIAMOND tiers count, and a missing user-center record
            // gives false.
            return cardType === YuLeCardType.GOLD || cardType === YuLeCardType.PLATINUM || cardType === YuLeCardType.DIAMOND
        }
    val rpNameMasked: String
        get() = if (loginResponse == null) "***" else if (!TextUtils.isEmpty(loginResponse?.user?.aliRpRecord?.name)) loginResponse?.user?.aliRpRecord?.name!! else "***"
    val isBindCard: Boolean
        get() = loginResponse?.user?.isBindCard ?: false

    val aliInfo: AliInfo?
        get() = loginResponse?.user?.aliInfo

    val isBindCardCached: Boolean
        get() = SpHelper.instance.loginResponse?.user?.isBindCard ?: false
    val store: Store?
        get() = SpHelper.instance.store

    val isStarNewMemberCard: Boolean
        get() = userInfoFlag()?.isStarNewMemberCardType ?: false

    val avatar: String
        get() = if (loginResponse?.user?.avatar != null) loginResponse?.user?.avatar.toString() else ""

    fun hasValidMemberCard(): Boolean {
        // Defaults to true when no response or flag is present, unlike the other Boolean getters
        // here, which default to false.
        return loginResponse?.user?.isValidMemberCard ?: true
    }

    val birthday: String
        get() = if (loginResponse == null) DEFAULT_TEXT else if (!TextUtils.isEmpty(loginResponse?.user?.birthday)) loginResponse?.user?.birthday!! else DEFAULT_TEXT

    fun registerUserInfoListener(listener: UserInfoFlagListener, register: Boolean) {
        if (register) {
            // The contains check keeps a listener from being added twice, so it is called only
            // once per change.
            if (!userInfoChangedListeners.contains(listener))
                userInfoChangedListeners.add(listener)
        } else {
            userInfoChangedListeners.remove(listener)
        }
    }

    val birthdayText: String
        get() {
            val info: UserInfo? = SpHelper.instance.loginResponse?.user
            return if (info?.birthday != null && !TextUtils.isEmpty(info.birthday)) info.birthday.toString()
            else ""
        }

    fun setStore(store: Store?) {
        SpHelper.instance.setStore(store)
    }

    fun canModifyBirthday(): Boolean {
        return userInfoFlag()?.canModifyBirthday() ?: false
    }

    fun setAgreement(agreement: Agreement?) {
        SpHelper.instance.setAgreement(agreement)
    }

    // Loaded lazily from preferences on first access
    val location: MyLocation?
        get() {
            if (currentLocation == null) {
                // Once a location is cached it is not re-read from preferences; only
                // setCurrentLocation replaces it.
                currentLocation = SpHelper.instance.location
            }
            return currentLocation
        }

    fun setPolicyAgreement(policyAgreement: Agreement?) {
        SpHelper.instance.setPolicyAgreement(policyAgreement)
    }

    fun getLocationCity(): String {
        return location?.locationCity ?: ""
    }

    fun setServiceAgreement(serviceAgreement: Agreement?) {
        SpHelper.instance.setServiceAgreement(serviceAgreement)
    }

    fun getLocationCityCode(): String {
        return location?.locationCityCode ?: ""
    }

    fun setUserCenterCombine(userCenterCombine: UserCenterCombine?) {
        SpHelper.instance.setUserCenterCombine(userCenterCombine)
    }

    fun getLocationDistrict(): String {
        return location?.locationDistrict ?: ""
    }

    fun setCommand(command: String?) {
        SpHelper.instance.setCommand(command)
    }

    fun getLocationDistrictCode(): String? {
        return location?.locationDistrictCode ?: ""
    }

    fun setHadBind(hadBind: Boolean) {
        SpHelper.instance.setHadBind(hadBind)
    }

    fun getLatitude(): Double? {
        val myLocation: MyLocation? = location
        // Coordinates are returned only when the location fix succeeded; otherwise the result is
        // null, or "" in the text variants.
        return if (myLocation != null && myLocation.isLocationSuccess) {
            myLocation.locationLatitudeValue
        } else null
    }

    fun getLatitudeText(): String {
        val myLocation: MyLocation? = location
        return if (myLocation != null && myLocation.isLocationSuccess) {
            myLocation.locationLatitude.toString()
        } else ""
    }

    /**
     * @param loginResponse login response
     */
    fun setLoginResponse(loginResponse: LoginResponse?) {
        // Changes memory only; the persisted copy is written by saveLoginResponse. A null response
        // leaves the token and the stored mobile as they were.
        this.loginResponse = loginResponse
        if (loginResponse != null) {
            SpHelper.instance.mobile = loginResponse.user?.mobile
            token = loginResponse.token
        }
    }

    fun getLongitude(): Double? {
        val myLocation: MyLocation? = location
        return if (myLocation != null && myLocation.isLocationSuccess) {
            myLocation.locationLongitudeValue
        } else null
    }

    fun updateLoginResponse(loginResponse: LoginResponse?) {
        this.loginResponse = loginResponse
        // Copies the held token onto the incoming response before reading it back. For example,
        // with token "t1" and a response carrying "t2", the response ends with "t1" and token
        // stays "t1".
        loginResponse?.token = token
        if (loginResponse != null) {
            SpHelper.instance.mobile = loginResponse.user?.mobile
            token = loginResponse.token
        }
    }

    fun getLongitudeText(): String {
        val myLocation: MyLocation? = location
        return if (myLocation != null && myLocation.isLocationSuccess) {
            myLocation.locationLongitude.toString()
        } else ""
    }

    fun setLoginType(loginType: String) {
        this.loginType = loginType
        SpHelper.instance.loginType = loginType
    }

    fun getLocationProvince(): String {
        return location?.locationProvince ?: ""
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun getCurrentMobile(): String {
        return this.loginResponse?.currentMobile ?: ""
    }

    fun setUserInfoFlag(userInfoFlag: UserInfoFlag?) {
        // Iterates over a copy, so a listener can unregister itself during the callback without
        // breaking the loop.
        for (listener in userInfoChangedListeners.toList()) {
            // A null flag reaches no listener, but it is still written below. Listeners run before
            // the write, so a listener that calls userInfoFlag() sees the old value.
            if (userInfoFlag != null) {
                listener.onUserInfoFlagChanged(userInfoFlag)
            }
        }
        SpHelper.instance.setUserInfoFlag(userInfoFlag)
    }

    fun isNewSeatVersionDisabled(): Boolean {
        return userInfoFlag()?.disableNewSeatVersion ?: false
    }

    fun setCanModifyBirthday(canModifyBirthday: Boolean) {
        val userInfoFlag: UserInfoFlag? = userInfoFlag()
        if (userInfoFlag != null) {
            // The flag object read from preferences is changed in place and then written back;
            // with no stored flag, null is written again.
            userInfoFlag.setCanModifyBirthday(canModifyBirthday)
        }
        SpHelper.instance.setUserInfoFlag(userInfoFlag)
    }

    fun getExistingMobile(): String {
        return this.loginResponse?.existingMobile ?: ""
    }

    fun setCurrentLocation(currentLocation: MyLocation?) {
        this.currentLocation = currentLocation
        SpHelper.instance.setLocation(currentLocation)
    }

    fun userInfoFlag(): UserInfoFlag? {
        return SpHelper.instance.userInfoFlag
    }

    /**
     * @param loginResponse login response
     */
    fun saveLoginResponse(loginResponse: LoginResponse?) {
        // Updates memory first, through setLoginResponse, and then persists. A null response also
        // clears the stored user-center data, while the in-memory token is kept.
        setLoginResponse(loginResponse)
        SpHelper.instance.setLoginResponse(loginResponse)
        if (loginResponse == null) {
            SpHelper.instance.setUserCenterCombine(null)
        }
    }

    val genderText: String
        get() {
            val sex = if (loginResponse != null) loginResponse?.user?.sex else null
            // Sex 1 maps to the first label and 0 to the second. Any other value, or no response,
            // gives the third label.
            return if (sex != null && loginResponse?.user?.sex == 1) {
                "帅哥"
            } else if (sex != null && loginResponse?.user?.sex == 0) {
                "美女"
            } else "保密"
        }
}
