/*
 * Answers runtime-permission questions for a Context or Activity that may be null, and returns
 * false whenever it is null. hasPermission treats every permission as granted below Android 6.0.
 * On 6.0 and above it picks a check by the app's targetSdkVersion. The rationale methods can only
 * report true on 6.0 and above.
 */
package cn.lorleto.core.manager.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 权限检测工具类
 */
object PermissionChecker {
    /**
     * 检测是否有权限
     */
    fun hasPermission(context: Context?, permission: String): Boolean {
        return if (null == context) {
            false
        } else {
            // If the package lookup fails, targetSdkVersion falls back to 0, which sends the check
            // down the androidx PermissionChecker branch.
            val targetSdkVersion = try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                info.applicationInfo.targetSdkVersion
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                0
            }
            // Example: on an API 21 device the result is true without any check; on an API 23
            // device with targetSdkVersion 22, the second branch runs.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || if (targetSdkVersion >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            } else {
                androidx.core.content.PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    /**
     * 检测是否需要展示一些提示信息
     */
    fun shouldShowRationale(activity: Activity?, permission: String): Boolean {
        return if (null == activity) false else Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    fun shouldShowRationaleOnRequest(activity: Activity?, permission: String): Boolean {
        return if (null == activity) false else Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }
}
