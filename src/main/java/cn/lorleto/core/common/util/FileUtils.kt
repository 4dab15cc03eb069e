package cn.lorleto.core.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import cn.lorleto.core.setting.invite.InviteTipCallback
import com.app.uicomponent.AppContextHolder
import java.io.File
import java.io.FileNotFoundException

/**
 * The app's folder on external storage (avatars, downloads) and files picked from other apps.
 */
object FileUtils {

    /** The app's folder, ending in a separator. */
    val appDirPrefix: String
        get() = (AppContextHolder.getApplicationContext()?.getExternalFilesDir(null)?.path ?: "") + File.separator

    /** The same folder under its other names. */
    val wywkDirPrefix: String
        get() = appDirPrefix

    val APP_DIR: String
        get() = appDirPrefix

    /** Saves what the view shows as a JPEG picture in file, and tells the callback. */
    fun shareViewImage(context: Context?, view: View, file: File, callback: InviteTipCallback?) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        callback?.onSaveSuccess()
    }

    /**
     * A file path for the uri: a file uri's own path, else a copy of the content in the cache folder
     * (a gallery's content uri has no path of its own). Null when the content can't be read.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        val copy = File(context.cacheDir, "picked_" + (uri.lastPathSegment ?: "image").replace('/', '_'))
        val input = try {
            context.contentResolver.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        } catch (e: SecurityException) {
            null
        } ?: return null
        input.use { copy.outputStream().use { out -> it.copyTo(out) } }
        return copy.path
    }

    fun deleteRecursively(file: File) = file.deleteRecursively()
}
