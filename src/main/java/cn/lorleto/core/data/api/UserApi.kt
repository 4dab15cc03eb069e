package cn.lorleto.core.data.api

import cn.lorleto.core.R
import cn.lorleto.core.common.network.JsonRequestBody
import cn.lorleto.core.common.network.MultipartUpload
import cn.lorleto.core.common.network.ResponseResult
import cn.lorleto.core.common.network.ResponseUnwrapper
import cn.lorleto.core.common.network.SignInterceptor
import cn.lorleto.core.data.BindCardResponse
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.Message
import cn.lorleto.core.data.MessageRecord
import cn.lorleto.core.data.PreLoginResponse
import cn.lorleto.core.data.UnBindCardResponse
import cn.lorleto.core.data.UpdateModel
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.UserInfoFlag
import com.app.uicomponent.util.ResourceHelper2
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The app's calls to its server: each returns the envelope's data on the main thread, or fails with
 * an ApiException. The server's address is the resource api_base_url.
 */
object UserApi {

    private val service: UserApiService by lazy {
        Retrofit.Builder()
            .baseUrl(ResourceHelper2.getString(R.string.api_base_url))
            .client(OkHttpClient.Builder().addInterceptor(SignInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(UserApiService::class.java)
    }

    private fun body(vararg params: Pair<String, Any?>): RequestBody {
        val builder = JsonRequestBody.newBuilder()
        params.forEach { builder.addParam(it.first, it.second) }
        return builder.build().requestBody
    }

    private fun <T> Flowable<ResponseResult<T>>.unwrap(): Flowable<T> =
        map(ResponseUnwrapper<T>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    // 查询未读消息数目
    fun getMessageCount(): Flowable<Int> = service.getMessageCount(body()).unwrap()

    // 获取消息列表
    fun getMessageList(): Flowable<List<Message>> = service.getMessageList(body()).unwrap()

    // 获取消息记录: the first page of one provider's messages
    fun getMessageRecordList(providerId: Int): Flowable<List<MessageRecord>> =
        service.getMessageRecordList(body("providerId" to providerId, "pageNum" to 1, "pageSize" to PAGE_SIZE)).unwrap()

    // 发送验证码: type is a VerificationCodeType name
    fun getVerificationCode(mobile: String, type: String): Flowable<Any> =
        service.getVerificationCode(body("mobile" to mobile, "type" to type)).unwrap()

    // 验证码登陆
    fun loginBySms(mobile: String, code: String): Flowable<LoginResponse> =
        service.loginBySms(body("mobile" to mobile, "code" to code)).unwrap()

    // 预登陆
    fun preLogin(loginType: String): Flowable<PreLoginResponse> = service.preLogin(body("loginType" to loginType)).unwrap()

    // 人脸开卡
    fun registerByFace(bizId: String, name: String?, idCard: String?): Flowable<LoginResponse> =
        service.registerByFace(body("bizId" to bizId, "name" to name, "idCard" to idCard)).unwrap()

    // 支付宝开卡
    fun registerByAli(): Flowable<LoginResponse> = service.registerByAli(body()).unwrap()

    // 免验证码绑卡: the real name and ID card for the signed-in mobile
    fun bindCL(name: String, idCard: String, mobile: String): Flowable<LoginResponse> =
        service.bindCL(body("name" to name, "idCard" to idCard, "mobile" to mobile)).unwrap()

    // 绑卡时校验身份证
    fun checkIdCard(idCard: String): Flowable<BindCardResponse> = service.checkIdCard(body("idCard" to idCard)).unwrap()

    // 查询手机号是否绑卡(绑卡后验证码校验)
    fun bindCardCheckVerificationCode(code: String): Flowable<BindCardResponse> =
        service.bindCardCheckVerificationCode(body("code" to code)).unwrap()

    // 合卡后选号
    fun bindCardSelectMobile(mobile: String): Flowable<Any> = service.bindCardSelectMobile(body("mobile" to mobile)).unwrap()

    // 确认更新绑定
    fun updateIdCardByAli(): Flowable<LoginResponse> = service.updateIdCardByAli(body()).unwrap()

    // 解绑
    fun unBindCard(): Flowable<UnBindCardResponse> = service.unBindCard(body()).unwrap()

    // 更换手机号
    fun changeMobile(mobile: String, verificationCode: String): Flowable<BindCardResponse> =
        service.changeMobile(body("mobile" to mobile, "verificationCode" to verificationCode)).unwrap()

    // 获取用户信息
    fun getUserInfo(): Flowable<UserInfo> = service.getUserInfo(body()).unwrap()

    // 获取用户标识信息
    fun getUserFlag(): Flowable<UserInfoFlag> = service.getUserFlag(body()).unwrap()

    // 更新用户信息: null fields stay as they are
    fun updateUserInfo(name: String?, sex: Int?, provinceName: String?, cityName: String?, birthday: String?): Flowable<UserInfo> =
        service.updateUserInfo(body("name" to name, "sex" to sex, "provinceName" to provinceName, "cityName" to cityName,
            "birthday" to birthday)).unwrap()

    // 更新用户头像
    fun updateUserAvatar(avatarFile: File, userId: String): Flowable<UserInfo> =
        service.updateUserAvatar(MultipartUpload.newBuilder(avatarFile).addParam("userId", userId).build().multipartBody).unwrap()

    // 更新用户生日
    fun updateUserBirthday(birthday: String?): Flowable<Boolean> = service.updateUserBirthday(body("birthday" to birthday)).unwrap()

    // 检查更新: no data when this version is the newest
    fun checkUpdate(versionCode: Int, versionName: String): Flowable<UpdateModel> =
        service.checkUpdate(body("versionCode" to versionCode, "versionName" to versionName)).unwrap()

    // 注销用户
    fun cancelAccount(): Flowable<Boolean> = service.cancelAccount(body()).unwrap()

    private const val PAGE_SIZE = 20
}
