package cn.lorleto.core.manager.location

import cn.lorleto.core.data.MyLocation

/**
 * Same shape as MyLocationListener but a separate type, so LocationManager2 cannot register it.
 */
interface LocationReceiver {
    fun onLocation(location: MyLocation)
}
