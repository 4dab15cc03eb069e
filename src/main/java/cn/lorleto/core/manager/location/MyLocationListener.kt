/*
 * Callback that receives each location fix as a MyLocation.
 */
package cn.lorleto.core.manager.location

import cn.lorleto.core.data.MyLocation

interface MyLocationListener {
    fun onLocation(location: MyLocation)
}
