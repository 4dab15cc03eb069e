/*
 * Wraps the system DownloadManager in a single process-wide instance that enqueues APK downloads
 * into the public Downloads directory and looks them up later. enqueueDownload builds a request
 * from UpdaterConfig, stores the returned id in SpHelper preferences under the apk name, and
 * returns it. queryDownloadStatus and getDownloadedUri read results back by that id. The
 * DownloadManager is fetched once, from the first caller's application context, and reused
 * afterwards.
 */
package cn.lorleto.core.manager.update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.FileProvider
import cn.lorleto.core.common.preferences.SpHelper
import java.io.File

class UpdateDownloader private constructor() {
    private var mDownloadManager: DownloadManager? = null
    private val downloadDirectory = Environment.DIRECTORY_DOWNLOADS
    /**
     * Fetched from the application context on first use and cached; the !! holds because the field
     * is assigned just above whenever it is null.
     */
    private fun getDownloadManager(context: Context): DownloadManager {
        if (null == mDownloadManager) {
            mDownloadManager = context.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }
        return mDownloadManager!!
    }

    /**
     * Returns the COLUMN_LOCAL_URI string of the first row for the id, or null when there is no
     * row; the finally block closes the cursor on every path.
     */
    private fun queryLocalUri(context: Context, downloadId: Long): String? {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = getDownloadManager(context).query(query)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
            }
        } finally {
            if (null != cursor) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Filters to successful downloads only, so a pending or failed id yields null, as do id -1 and
     * an empty local URI; the URI's path becomes the File.
     */
    private fun queryDownloadedFile(context: Context, downloadId: Long): File? {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        var file: File? = null
        if (downloadId != -1L) {
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
            val cursor = manager.query(query)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                    val fileUri = cursor.getString(columnIndex)
                    if (!TextUtils.isEmpty(fileUri)) {
                        file = File(Uri.parse(fileUri).path)
                    }
                }
                cursor.close()
            }
        }
        return file
    }

    private fun saveDownloadId(key: String?, id: Long) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        SpHelper.prefs.putValue(key!!,id)
    }

    /**
     * Returns the COLUMN_STATUS value, such as DownloadManager.STATUS_SUCCESSFUL, or -1 when no
     * row exists for the id; DownloadController treats -1 like a failed download.
     */
    fun queryDownloadStatus(context: Context, downloadId: Long): Int {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = getDownloadManager(context).query(query)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            }
        } finally {
            if (null != cursor) {
                cursor.close()
            }
        }
        return -1
    }

    fun getDownloadedUri(context: Context, downloadId: Long, fileName: String): Uri {
        val result: Uri
        val currentapiVersion = Build.VERSION.SDK_INT
        // Example: on API 24 the third branch runs; it builds the file from the Downloads
        // directory plus fileName, matching the destination set in enqueueDownload, and wraps it
        // in a FileProvider content URI under the fixed authority.
        result = if (currentapiVersion < Build.VERSION_CODES.M) { //6.0以下
            getDownloadManager(context).getUriForDownloadedFile(downloadId)
        } else if (currentapiVersion < Build.VERSION_CODES.N) { //6.0 7.0
            val file = queryDownloadedFile(context, downloadId)
            Uri.fromFile(file)
        } else { //7.0以上
            val file = File(Environment.getExternalStoragePublicDirectory(downloadDirectory), fileName)
            FileProvider.getUriForFile(context, "cn.lorleto.app.fileprovider", file)
        }
        return result
    }

    fun enqueueDownload(updaterConfig: UpdaterConfig): Long {
        val request = DownloadManager.Request(Uri.parse(updaterConfig.url))
        request.setAllowedNetworkTypes(updaterConfig.allowedNetworkTypes)
        request.setAllowedOverRoaming(updaterConfig.allowedOverRoaming)
        if (updaterConfig.allowScanning) {
            request.allowScanningByMediaScanner()
        }
        // Even when notificationHidden is set, a notification still appears, but only once the
        // download completes; otherwise it shows during progress and after completion.
        if (updaterConfig.notificationHidden) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        }
        request.setVisibleInDownloadsUi(updaterConfig.visibleInDownloadsUi)
        // The file is saved in the public Downloads directory under apkName, the same name used as
        // the preferences key below and by getDownloadedUri on API 24 and up.
        request.setDestinationInExternalPublicDir(downloadDirectory, updaterConfig.apkName)
        request.setTitle(updaterConfig.title)
        request.setDescription(updaterConfig.description)
        val downloadId = getDownloadManager(updaterConfig.context).enqueue(request)
        saveDownloadId(updaterConfig.apkName,downloadId)
        return downloadId
    }

    /**
     * The nested object is initialized on the first access of instance, so one UpdateDownloader
     * exists per process.
     */
    private object SingletonHolder {
        val instance = UpdateDownloader()
    }

    companion object {

        val instance: UpdateDownloader
            get() = UpdateDownloader.SingletonHolder.instance
    }

}
