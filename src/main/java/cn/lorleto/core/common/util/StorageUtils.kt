package cn.lorleto.core.common.util

import android.os.Environment

object StorageUtils {
    /** External storage is mounted and writable. */
    fun isExternalStorageAvailable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun isStorageAvailable(): Boolean = isExternalStorageAvailable()
    fun isSdCardAvailable(): Boolean = isExternalStorageAvailable()
}
