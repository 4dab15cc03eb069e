/*
 * Drives an APK update download through the system DownloadManager for one Activity. download
 * first confirms that the download provider app is enabled, and otherwise opens that app's
 * settings page. It then looks for a download id saved under the apk name: a successful download
 * is handed to UpdateManager, and a failed or unknown one is enqueued again through
 * UpdateDownloader. Enqueuing registers a DownloadReceiver on the Activity for completion and
 * notification-click broadcasts, and unregisterReceiver must be called later to release it.
 */
package cn.lorleto.core.manager.update

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import cn.lorleto.core.common.preferences.SpHelper

class DownloadController private constructor(private val activity: Activity?) {
    private var downloadReceiver: DownloadReceiver? = null

    /**
     * Any exception from the lookup, such as the package not existing, counts as disabled; every
     * state other than the three disabled ones counts as enabled.
     */
    private fun isDownloadManagerEnabled(context: Context): Boolean {
        var state: Int
        try {
            val pm = context.packageManager
            val identifier = "com.android.providers.downloads"
            state = pm.getApplicationEnabledSetting(identifier)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
    }

    /**
     * An empty or null key yields -1, the same value passed as the default for a missing stored
     * id, so callers test only against -1.
     */
    private fun getDownloadId(key: String?): Long? {
        return if (TextUtils.isEmpty(key)) {
            -1L
        } else
            SpHelper.prefs.getValue(key!!, -1L)
    }

    private fun canHandleIntent(context: Context, intent: Intent): Boolean {
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
    }

    private fun isApkUrl(url: String?): Boolean {
        return if (TextUtils.isEmpty(url)) {
            false
        } else url?.endsWith(".apk") ?: false
    }

    private fun registerForDownload(updaterConfig: UpdaterConfig, downloadId: Long) {
        registerCompletionReceiver(updaterConfig.apkName)
    }

    private fun registerCompletionReceiver(apkName: String?) {
        // When the Activity is absent or finishing, or the name is empty, downloadReceiver stays
        // null, so unregisterReceiver then does nothing.
        if (activity == null || activity.isFinishing || TextUtils.isEmpty(apkName)) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        downloadReceiver = DownloadReceiver(apkName!!)
        activity.registerReceiver(downloadReceiver, filter)
    }

    private fun openAppSettings(context: Context) {
        //无法开启DownloadManager，可能被禁用了，跳转到应用详情页面
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:com.android.providers.downloads")
        /**
         * 验证Intent是否可以被系统里的app接受处理
         */
        if (canHandleIntent(context, intent)) {
            context.startActivity(intent)
        }
    }

    private fun startDownload(updaterConfig: UpdaterConfig) {
        // URLs that do not end in ".apk" are ignored without notice: nothing is enqueued, no id is
        // saved and no receiver is registered.
        if (!isApkUrl(updaterConfig.url)) {
            return
        }
        val downloadId = UpdateDownloader.instance.enqueueDownload(updaterConfig)
        registerForDownload(updaterConfig, downloadId)
    }

    fun download(updaterConfig: UpdaterConfig) {
        if (!isDownloadManagerEnabled(updaterConfig.context)) {
            openAppSettings(updaterConfig.context)
            return
        }
        val downloadId = getDownloadId(updaterConfig.apkName)!!
        if (downloadId != -1L) {
            val status = UpdateDownloader.instance.queryDownloadStatus(updaterConfig.context, downloadId)
            // Example: a stored id whose status is STATUS_RUNNING or STATUS_PENDING matches no
            // branch, so no second download starts; -1 means the query found no row for that id.
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> UpdateManager.instance.downloadApk(updaterConfig.context, downloadId, updaterConfig.apkName)
                -1 -> startDownload(updaterConfig)
                DownloadManager.STATUS_FAILED -> startDownload(updaterConfig)
            }
        } else {
            startDownload(updaterConfig)
        }
    }

    /**
     * Can be called repeatedly; clearing the field makes later calls no-ops until a new receiver
     * is registered.
     */
    fun unregisterReceiver() {
        if (activity != null && null != downloadReceiver) {
            activity.unregisterReceiver(downloadReceiver)
            downloadReceiver = null
        }
    }

    companion object {

        private const val NOT_FOUND = -1

        fun create(activity: Activity): DownloadController {
            return DownloadController(activity)
        }
    }


}
