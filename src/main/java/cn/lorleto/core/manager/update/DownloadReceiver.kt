/*
 * Hands a finished system download to UpdateManager, which installs it under apkName. Other
 * broadcasts, and completions that carry no download id, are ignored.
 */
package cn.lorleto.core.manager.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Installs the update apk once the download manager has it. */
class DownloadReceiver(private val apkName: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        // -1 stands for a missing id extra, so no install is tried for it.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (downloadId != -1L) UpdateManager.instance.downloadApk(context, downloadId, apkName)
    }
}
