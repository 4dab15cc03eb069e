/*
 * Loads nearby store data for a map screen and gets a single location fix for it. Both store
 * loaders call UserApi.getRecommendStoreList and differ only in the radius argument and in which
 * LiveData receives the result. On failure that LiveData gets null, so observers see null both for
 * an error and for an empty body. locateOnce is independent of the network calls and feeds
 * mapLocationLiveData.
 */
package cn.lorleto.core.main.find

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MapStoreInfo
import cn.lorleto.core.data.MyLocation
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.location.LocationReceiver
import cn.lorleto.core.manager.location.LocationTracker

class MapStoreViewModel(application: Application) : BaseViewModel(application) {
    val mapLocationLiveData = MutableLiveData<MyLocation>()
    val recommendLiveData = MutableLiveData<MapStoreInfo?>()
    val updateLiveData = MutableLiveData<MapStoreInfo?>()
    val searchLiveData = MutableLiveData<MapStoreInfo?>()


    /**
     * isRecommend picks the target: true writes recommendLiveData and false writes updateLiveData.
     * The API takes longitude before latitude, both as strings, so lat 31.2 and lng 121.5 are sent
     * as "121.5", "31.2"; circle may be null.
     */
    fun loadRecommendStores(isRecommend: Boolean, lat: Double, lng: Double, circle: Long?) {
        val disposable =
            UserApi.getRecommendStoreList(lng.toString(), lat.toString(), circle)
                .subscribeWith(object : ApiSubscriber<MapStoreInfo>(false) {
                    override fun onFailure(e: Throwable) {
                        if (isRecommend) {
                            recommendLiveData.value = null
                        } else {
                            updateLiveData.value = null
                        }
                    }

                    override fun onSuccess(t: MapStoreInfo?) {
                        if (isRecommend) {
                            recommendLiveData.value = t
                        } else {
                            updateLiveData.value = t
                        }
                    }

                })
        register(disposable)
    }

    /**
     * 搜索附近门店
     */
    fun loadSearchStores( lat: Double, lng: Double) {
        // Same request as loadRecommendStores with circle fixed to null, and the result always
        // goes to searchLiveData.
        val disposable =
            UserApi.getRecommendStoreList(lng.toString(), lat.toString(), null)
                .subscribeWith(object : ApiSubscriber<MapStoreInfo>(false) {
                    override fun onFailure(e: Throwable) {
                        searchLiveData.value = null
                    }

                    override fun onSuccess(t: MapStoreInfo?) {
                        searchLiveData.value = t
                    }

                })
        register(disposable)
    }


    /**
     * 定位一次
     */
    fun locateOnce() {
        // Uses LocationTracker rather than LocationManager2 and does not store the fix in
        // UserManager2; after the first fix the listener stops tracking and removes itself.
        LocationTracker.getInstanceLazy().addLocationListener(object : LocationReceiver {
            override fun onLocation(location: MyLocation) {
                mapLocationLiveData.postValue(location)
                LocationTracker.getInstanceLazy().stopLocation()
                LocationTracker.getInstanceLazy().removeLocationListener(this)
            }
        })
    }

}
