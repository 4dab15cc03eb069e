/*
 * Gets one location fix for the UI: the first fix reported to a listener registered on
 * LocationManager2 is saved to UserManager2 and posted to locationLiveData, then location is
 * stopped and the listener removes itself.
 */
package cn.lorleto.core.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MyLocation
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.location.LocationManager2
import cn.lorleto.core.manager.location.MyLocationListener

class LocationViewModel(application: Application) : BaseViewModel(application) {
    val locationLiveData = MutableLiveData<MyLocation>()

    /**
     * 单次定位
     */
    fun requestLocation() {
        LocationManager2.getInstanceLazy().addLocationListener(object : MyLocationListener{
            override fun onLocation(location: MyLocation) {
                UserManager2.lazyInstance.setCurrentLocation(location)
                // postValue may be called from any thread, so delivery does not depend on which
                // thread runs onLocation.
                locationLiveData.postValue(location)
                LocationManager2.getInstanceLazy().stopLocation()
                LocationManager2.getInstanceLazy().removeLocationListener(this)
            }

        })
    }
}
