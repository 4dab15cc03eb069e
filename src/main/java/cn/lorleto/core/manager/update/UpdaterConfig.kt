/*
 * Holds what an update download needs: the app name and text used as the download's title and
 * description, the apk's link and file name, whether the update is mandatory, and the download
 * manager's request flags. A Builder collects the values, and build() copies them once into
 * read-only properties. The title, description and url properties read through to those copies.
 */
package cn.lorleto.core.manager.update

import android.app.DownloadManager
import android.content.Context
import com.app.uicomponent.AppContextHolder

/**
 * What to download for an update and how the system's download manager shows it.
 */
class UpdaterConfig private constructor(builder: Builder) {
    /**
     * Read from AppContextHolder when the config is built, so an application context must be held
     * by then, or the !! throws.
     */
    val context: Context = AppContextHolder.getApplicationContext()!!
    val appName = builder.appName
    val updateDesc = builder.updateDesc
    val downloadUrl = builder.downloadUrl
    val isMustUpdate = builder.mustUpdate
    val url get() = downloadUrl
    val apkName: String? = builder.fileName
    val title get() = appName
    val description get() = updateDesc
    /**
     * Inverted here: showNotification defaults to true, so notificationHidden stays false unless
     * setShowNotification(false) was called.
     */
    val notificationHidden = !builder.showNotification
    val allowedNetworkTypes = DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
    val allowedOverRoaming = false
    val allowScanning = true
    val visibleInDownloadsUi = true

    class Builder {
        internal var appName = ""
        internal var updateDesc = ""
        internal var downloadUrl = ""
        internal var fileName = ""
        internal var mustUpdate = false
        internal var showNotification = true

        fun setAppName(appName: String) = apply { this.appName = appName }

        fun setUpdateDesc(updateDesc: String) = apply { this.updateDesc = updateDesc }

        fun setDownloadUrl(downloadUrl: String) = apply { this.downloadUrl = downloadUrl }

        fun setFileName(fileName: String) = apply { this.fileName = fileName }

        fun setMustUpdate(mustUpdate: Boolean) = apply { this.mustUpdate = mustUpdate }

        fun setShowNotification(show: Boolean) = apply { showNotification = show }

        fun build() = UpdaterConfig(this)
    }
}
