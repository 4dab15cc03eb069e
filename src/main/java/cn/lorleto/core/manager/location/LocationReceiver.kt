package cn.lorleto.core.manager.location

import cn.lorleto.core.data.MyLocation

/**
 * A MyLocationListener under its other name.
 */
interface LocationReceiver : MyLocationListener {
    override fun onLocation(location: MyLocation)
}
