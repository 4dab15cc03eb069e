/*
 * Checks whether a package is installed by asking the package manager for its info.
 */
package cn.lorleto.core.common.util

import android.content.Context
import android.content.pm.PackageManager

/** Tells whether an app is installed. */
class AppInstallChecker {
    fun check() = this

    fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        // An absent package makes the lookup throw NameNotFoundException, which reads as not
        // installed.
        false
    }
}
