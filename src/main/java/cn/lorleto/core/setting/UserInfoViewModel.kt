/*
 * Sends user profile changes (flags, avatar, birthday, general info) through UserApi and reports
 * the results through LiveData for the screen to observe. Each call subscribes with an
 * ApiSubscriber2 and passes the Disposable to register. On success, user info and flags are first
 * stored in UserManager2 and only then posted, so the shared user state is current when observers
 * run. A null result is ignored, except for the birthday update, which reports false so the caller
 * always gets an answer.
 */
package cn.lorleto.core.setting

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.UserInfoFlag
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import java.io.File

class UserInfoViewModel(application: Application) : BaseViewModel(application) {

    //更新完用户信息，通知更换页面信息
    var userAvtaLiveData = MutableLiveData<UserInfo>()

    //用户信息
    val userInfoLiveData = MutableLiveData<UserInfo>()

    //用户标志icon
    val syncUserInfoLiveData = MutableLiveData<UserInfoFlag>()

    //修改生日
    val birthdayLiveData = MutableLiveData<Boolean>()

    fun syncUserInfoFlag() {
        val disposable =
            UserApi.getUserFlag()
                .subscribeWith(object : ApiSubscriber2<UserInfoFlag>(needShowToast = false) {
                    override fun onSuccess(t: UserInfoFlag?) {
                        // A null body posts nothing, so observers keep their previous flag value.
                        t ?: return
                        UserManager2.instance.setUserInfoFlag(t)
                        syncUserInfoLiveData.value = t
                    }
                })
        register(disposable)
    }

    fun updateUserAvatar(context: Context, avatarFile: File, userId: String) {
        val disposable =
            UserApi.updateUserAvatar(avatarFile, userId)
                .compose(DialogTransformers.createDialogTransformer<UserInfo>(context = context))
                .subscribeWith(object : ApiSubscriber2<UserInfo>(true) {
                    override fun onSuccess(info: UserInfo?) {
                        info ?: return
                        UserManager2.instance.updateUserInfo(info)
                        userAvtaLiveData.value = info//更换头像
                    }
                })
        register(disposable)
    }

    fun updateUserBirthday(birthday: String?) {
        val disposable =
            UserApi.updateUserBirthday(birthday)
                .subscribeWith(object : ApiSubscriber2<Boolean>(needShowToast = false) {
                    override fun onSuccess(t: Boolean?) {
                        // A null result counts as a failure, so birthdayLiveData receives false
                        // instead of staying silent.
                        t ?: run {
                            birthdayLiveData.value = false
                            return
                        }
                        birthdayLiveData.value = t
                    }

                    // Business errors also post false, so an observer waiting on the birthday
                    // result gets an answer on both success and failure.
                    override fun onBusinessError(t: Throwable) {
                        birthdayLiveData.value = false
                    }
                })
        register(disposable)
    }

    fun updateUserInfo(
        nickname: String?,
        sex: Int?,
        province: String?,
        city: String?,
        birthday: String?
    ) {
        val disposable =
            UserApi.updateUserInfo(
                name = nickname,
                sex = sex,
                provinceName = province,
                cityName = city,
                birthday = birthday
            )
                .subscribeWith(object : ApiSubscriber2<UserInfo>(needShowToast = false) {
                    override fun onSuccess(info: UserInfo?) {
                        info ?: return
                        UserManager2.instance.updateUserInfo(info)
                        userInfoLiveData.value = info
                    }
                })
        register(disposable)
    }
}
