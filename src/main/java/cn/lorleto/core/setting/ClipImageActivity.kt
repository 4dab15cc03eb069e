/*
 * Lets the user crop a picked image into an avatar and hands the saved file's path back to the
 * activity that started it. Callers start it through Launcher.launch, which passes the source path
 * as an extra and expects a result. initView decodes that image, rotates it upright from its EXIF
 * orientation and shows it in the shared clipLayout; clipLayout must be set there before the use
 * button can call saveClippedAvatar. That method clips the shown image, writes it to one fixed
 * file and returns the path, or cancels if no file was written.
 */
package cn.lorleto.core.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.FileUtils
import cn.lorleto.core.common.widget.cliplayout.ClipImageLayout

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class ClipImageActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Every save goes to this one directory and file name, so each crop replaces the previous
         * avatar.
         */
        private val avatarDir = FileUtils.appDirPrefix + "Avatar" + File.separator

        private val avatarFileName = "avatarSmall.jpg"
        /**
         * The caller reads the saved path from the result intent under this key.
         */
        val resultPathKey = "crop_image_path"
        private val pathKey = "path"

        /**
         * A null activity starts nothing; requestCode comes back to the caller's onActivityResult.
         */
        fun launch(activity: Activity?, path: String, requestCode: Int) {
            if (activity == null) return
            val intent = Intent(activity, ClipImageActivity::class.java)
            intent.putExtra(pathKey, path)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var clipLayout: ClipImageLayout? = null

    /**
     * Success is judged by whether the file exists, because saveBitmap logs write errors, deletes
     * the file and returns normally; a missing file ends with RESULT_CANCELED and no data.
     */
    private fun saveClippedAvatar() {
        val bitmap = clipLayout!!.clip()
        val filePath = avatarDir + avatarFileName
        saveBitmap(bitmap, filePath)
        if (!File(filePath).exists()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val intent = Intent()
        intent.putExtra(resultPathKey, filePath)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Decodes at full size (sample size 1, no bounds-only pass) through the file descriptor. An
     * IOException is logged and gives null, and the stream is closed in finally either way.
     */
    private fun loadBitmap(path: String?): Bitmap? {
        path ?: return null
        val option = BitmapFactory.Options()
        option.inSampleSize = 1
        option.inJustDecodeBounds = false
        option.inPurgeable = true
        option.inInputShareable = true
        option.inDither = false
        option.inPurgeable = true
        var fileInputStream: FileInputStream? = null
        var bitmap: Bitmap? = null
        try {
            fileInputStream = FileInputStream(path)
            val fd = fileInputStream!!.fd
            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, option)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crop_image
    }

    override fun initView() {
        initTitle("", true, false)
        clipLayout = findViewById<ClipImageLayout>(R.id.crop_image_clip_layout)
        clipLayout!!.setHorizontalPadding(5)
        val path = intent.getStringExtra(pathKey)

        // correct the rotation
        val rotate = readExifRotation(path)

        // A null bitmap finishes the activity without calling setResult, so the caller sees the
        // default RESULT_CANCELED.
        val originalBitmap = loadBitmap(path)
        if (originalBitmap != null) {
            if (rotate == 0) {
                clipLayout!!.setImageBitmap(originalBitmap)
            } else {
                clipLayout!!.setImageBitmap(rotateBitmap(rotate, originalBitmap))
            }
        } else finish()
        findViewById<View>(R.id.crop_image_use_btn).setOnClickListener {
            saveClippedAvatar()
        }
    }

    override fun initData() {}

    /**
     * Maps the EXIF orientation tag to clockwise degrees, e.g. ORIENTATION_ROTATE_90 gives 90. A
     * missing tag, any other orientation value or a read error leaves 0, so the image is shown
     * unrotated.
     */
    private fun readExifRotation(path: String): Int {
        var rotate = 0
        try {
            val orientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotate
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so a 4000x3000 image turned 90 degrees
     * comes back 3000x4000.
     */
    private fun rotateBitmap(rotate: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        return result
    }


    /**
     * Any existing file is deleted first so the new image fully replaces it. Write errors are
     * logged and leave no file behind.
     */
    private fun saveBitmap(bitmap: Bitmap, path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        var outStream: FileOutputStream? = null
        try {
            file.createNewFile()
            outStream = FileOutputStream(file)
            // compress signals failure by returning false; turning that into an IOException sends
            // it to the catch block, which removes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                throw IOException("Bitmap compression failed")
            }
            outStream.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
        } finally {
            try {
                outStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
