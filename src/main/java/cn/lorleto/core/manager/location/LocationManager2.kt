/*
 * Wraps a single AMap location client, set up for one-shot, high-accuracy fixes with address data,
 * and hands each result to the registered listeners as a MyLocation. The singleton is created
 * lazily and builds the client in its init block, so all callers share one client and one listener
 * set. A caller registers a listener and calls startLocation, then receives the fix later through
 * onLocationChanged; destroy releases the client. The permission and service checks read system
 * state directly, except below Android M, where they fall back to hasPermission, which each
 * location result updates from its error code.
 */
package cn.lorleto.core.manager.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.app.uicomponent.AppContextHolder
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.MyLocation
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationManager2 private constructor() : AMapLocationListener {
    private val locationListeners = mutableSetOf<MyLocationListener>()

    private object LocationManagerHolder {
        val INSTANCE =
            LocationManager2()
    }

    companion object {
        /**
         * Renames the property's JVM getter so it does not clash with the getInstance() function
         * below, which would otherwise have the same JVM signature.
         */
        @get:JvmName("instanceValue")
        val instance by lazy { LocationManagerHolder.INSTANCE }

        fun getInstance(): LocationManager2 = instance

        fun getInstanceLazy(): LocationManager2 = instance
    }

    private lateinit var locationClient : AMapLocationClient
    private lateinit var locationOption: AMapLocationClientOption

    /**
     * Starts true and is rewritten by every location result; only the pre-M paths of the
     * permission checks read it.
     */
    private var hasPermission = true

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private var checkingPermission = false

    init {
        initClient()
    }
    
    private fun initClient() {
        // Must run first: locationOption is lateinit and is passed to the client two lines below.
        initOptions()
        locationClient = AMapLocationClient(AppContextHolder.getApplicationContext())
        locationClient.setLocationOption(locationOption)
        locationClient.setLocationListener(this)
    }

    private fun initOptions(){
        locationOption = AMapLocationClientOption()
        locationOption.isNeedAddress = true
        locationOption.isGpsFirst = false
        // One fix per startLocation call, so callers must start again for each new location.
        locationOption.isOnceLocation = true
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationOption.isLocationCacheEnable = true
    }

    fun addLocationListener(locationListener : MyLocationListener){
        // A set, so adding the same listener twice registers it once. A listener stays until
        // removeLocationListener takes it out.
        locationListeners.add(locationListener)
    }

    fun removeLocationListener(locationListener : MyLocationListener){
        locationListeners.remove(locationListener)
    }

    fun destroy(){
        // Stops an active request before onDestroy releases the client; after this the singleton
        // still holds the destroyed client.
        if (locationClient.isStarted){
            stopLocation()
        }
        locationClient.onDestroy()
    }

    fun checkLocationPermission(context: Context?) : Boolean{
        if (context == null)
            return false
        var granted = false
        val version = Build.VERSION.SDK_INT
        // Stays 0 if the package lookup fails, which sends M+ devices down the PermissionChecker
        // branch.
        var targetSdkVersion = 0
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            targetSdkVersion = info.applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (version >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // Both coarse and fine must be granted; if either is missing the result is false.
                if (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    granted = true
                }
            } else {
                if (PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    granted = true
                }
            }
        } else {
            // No runtime permission check here; the answer is whatever the last location result
            // implied.
            granted = hasPermission
        }
        return granted
    }

    fun isLocationAvailable(context: Context?): Boolean {
        // Short-circuits, so permission is only checked when the location service is on.
        return isLocationServiceEnabled(context) && checkLocationPermission(context)
    }

    fun isCheckingPermission(): Boolean {
        return checkingPermission
    }

    fun isLocationServiceEnabled(context: Context?): Boolean {
        val locationProviders: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var locationMode = Settings.Secure.LOCATION_MODE_OFF
            try {
                locationMode = Settings.Secure.getInt(context?.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                // A missing setting counts as location off.
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(context?.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            // The setting lists the allowed providers; an empty or null value means none are
            // enabled.
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    fun setCheckingPermission(checking: Boolean) {
        this.checkingPermission = checking
    }

    fun shouldShowPermissionRationale(activity: Activity?): Boolean {
        if (activity == null) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val coarseDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
            val fineDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            // True only when the rationale should be shown for both permissions.
            return coarseDenied && fineDenied
        } else {
            return !hasPermission
        }
    }

    fun startLocation(isCheck : Boolean){
        // The flag is set before the request; the result comes back later through
        // onLocationChanged.
        this.checkingPermission = isCheck
        locationClient.startLocation()
    }

    fun stopLocation(){
        if (locationClient!!.isStarted) {
            locationClient!!.stopLocation()
        }
    }

    override fun onLocationChanged(location: AMapLocation) {
        // Error code 12 is treated as a missing location permission
        hasPermission = location.errorCode != 12
        LogUtil2.e("debug",
            "Home Location finish and hasPermission = $hasPermission latitude = ${location.latitude} longitude = ${location.longitude}" +
                    " province = ${location.province} city = ${location.city} district = ${location.district} " +
                    "cityCode = ${location.cityCode} districtCode = ${location.adCode}"
        )
        // Iterates a copy so a listener may add or remove listeners from inside its callback
        // without breaking the loop; each listener gets its own MyLocation.
        locationListeners.toList().forEach { listener ->
            listener.onLocation(
                MyLocation(location.latitude, location.longitude,
                location.province, location.city, location.district,
                location.cityCode, location.adCode
            )
            )
        }
    }
}
