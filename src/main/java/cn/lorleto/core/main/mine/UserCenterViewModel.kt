/*
 * Fetches the data for the member center screen through UserApi and publishes the results in three
 * LiveData fields that the screen can observe. Each load method subscribes to one or two requests,
 * writes the result when the request succeeds, and passes each subscription to register. Some
 * results are also stored on UserManager or UserManager2 so that other code can read them. The
 * three load methods do not depend on each other, and the combine load is skipped unless the user
 * has a bound card.
 */
package cn.lorleto.core.main.mine

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.Banner
import cn.lorleto.core.data.BannerShow
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.UserInfoFlag
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager
import cn.lorleto.core.manager.UserManager2

class UserCenterViewModel(application: Application) : BaseViewModel(application) {
    val userCenterCombineLiveData = MutableLiveData<UserCenterCombine?>()
    val userInfoLiveData = MutableLiveData<UserInfo?>()
    val bannerUpdateListLiveData = MutableLiveData<List<BannerShow?>?>()

    /**
     * Requests the banner list for the "mine" placement and passes the location cached on
     * UserManager. On success it posts the banner's bannerAds list, which is null when the
     * response itself is null.
     */
    fun loadBanners() {
        val disposable = UserApi.getBannerAdvertisementList(
                "mine",
                UserManager.lazyInstance.getLongitudeText(),
                UserManager.lazyInstance.getLatitudeText(),
                UserManager.lazyInstance.getLocationProvince(),
                UserManager.lazyInstance.getLocationCity(),
                UserManager.lazyInstance.getLocationDistrict(),
                UserManager.lazyInstance.getLocationCityCode(),
                UserManager.lazyInstance.getLocationDistrictCode()
        ).subscribeWith(object : ApiSubscriber2<Banner?>(false) {
            override fun onSuccess(banner: Banner?) {
                bannerUpdateListLiveData.value = banner?.bannerAds
            }
        })
        register(disposable)
    }

    fun loadUserCenterCombine() {
        // Without a bound card no request is made, so the LiveData keeps whatever value it already
        // had.
        if (!UserManager.lazyInstance.isBindCard) return
        val disposable = UserApi.getUserCenterCombineApi()
                .subscribeWith(object : ApiSubscriber2<UserCenterCombine?>(false) {
                    // A business error posts null so observers see the combine data as absent,
                    // while the copy cached on UserManager stays unchanged.
                    override fun onBusinessError(e: Throwable) {
                        userCenterCombineLiveData.setValue(null)
                    }

                    override fun onSuccess(data: UserCenterCombine?) {
                        userCenterCombineLiveData.setValue(data)
                        // The same data, which may be null, is cached on UserManager after the
                        // LiveData has been updated.
                        UserManager.lazyInstance.setUserCenterCombine(data)
                    }
                })
        register(disposable)
    }

    fun loadUserInfo() {
        val disposable = UserApi.getUserInfo()
                .subscribeWith(object : ApiSubscriber2<UserInfo?>(false) {
                    override fun onSuccess(data: UserInfo?) {
                        // A null body is dropped, so nothing is saved and userInfoLiveData is not
                        // changed.
                        data ?: return
                        // Saving before setValue means observers that read UserManager during the
                        // synchronous dispatch already see the new info.
                        UserManager.lazyInstance.saveUserInfo(data)
                        userInfoLiveData.setValue(data)
                    }
                })
        register(disposable)
        // The member's flags (birthday, seat version, ...) are kept with the member
        register(UserApi.getUserFlag().subscribeWith(object : ApiSubscriber2<UserInfoFlag?>(false) {
            override fun onSuccess(data: UserInfoFlag?) {
                UserManager2.instance.setUserInfoFlag(data ?: return)
            }
        }))
    }
}
