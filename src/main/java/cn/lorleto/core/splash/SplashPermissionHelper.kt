/*
 * Works out which runtime permissions still need asking for, and whether a whole set is held, by
 * asking RxPermissions about each permission name. getRationalePermissions drops granted
 * permissions first, then keeps the ones that need a rationale, while areAllGranted checks the
 * full set.
 */
package cn.lorleto.core.splash

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import com.tbruyelle.rxpermissions2.RxPermissions

object SplashPermissionHelper {

    @TargetApi(Build.VERSION_CODES.M)
    fun getRationalePermissions(activity: Activity,
                                rxPermissions: RxPermissions,
                                needGranted: Boolean,
                                permissions: Array<String>?): Array<String> {
        // A null array gives an empty result, so callers always get an array back.
        return if (permissions == null) arrayOf() else {
            val rationalList = permissions
                    .filterNot { isPermissionGranted(rxPermissions, it) }
                    .filter { activity.shouldShowRequestPermissionRationale(it) || needGranted }
            if (rationalList.isNotEmpty()) rationalList.toTypedArray() else arrayOf()
        }
    }

    fun areAllGranted(rxPermissions: RxPermissions, permissions: Array<String>): Boolean {
        // An empty array yields true, because all() holds vacuously.
        return permissions.all { isPermissionGranted(rxPermissions, it) }
    }

    private fun isPermissionGranted(rxPermissions: RxPermissions, permission: String): Boolean {
        return rxPermissions.isGranted(permission)
    }
}
