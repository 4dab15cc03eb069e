/*
 * Shows a bottom sheet that lets the user take a new avatar photo, pick one from the gallery, or
 * cancel. Both image choices dismiss the sheet first and then launch through the host activity
 * with request codes from UserDetailActivity, so the result goes to that activity, not to this
 * fragment. The camera path writes to a fixed file, avatarImage.jpg, in the directory returned by
 * getFaceImagePath, which the activity can use to find the photo.
 */
package cn.lorleto.core.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Button
import androidx.core.content.FileProvider
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseBottomSheetFragment
import cn.lorleto.core.common.util.FileUtils
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.StorageUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import java.io.File

class AvatarChoiceDialog : BaseBottomSheetFragment() {

    /**
     * Directory that holds the captured avatar; the camera intent writes avatarImage.jpg here.
     */
    private val faceImagePath = FileUtils.wywkDirPrefix + "Avatar" + File.separator

    companion object {
        const val TAG = "debug"
        fun newInstance(): AvatarChoiceDialog {
            return AvatarChoiceDialog()
        }
    }

    override fun getLayoutId() = R.layout.dialog_chose_avta

    override fun initViews() {
        val cameraButton = findViewById<Button>(R.id.dialog_chose_avta_camera)
        val albumButton = findViewById<Button>(R.id.dialog_chose_avta_gallery)
        val cancelButton = findViewById<Button>(R.id.dialog_chose_avta_cancel)
        // Each click handler does its action and then passes the clicked view to the
        // click-tracking helper.
        cameraButton.setOnClickListener {
            chooseImageSource(0)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        albumButton.setOnClickListener {
            chooseImageSource(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        cancelButton.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 选择图片来源
     *
     * @param which "0"为拍照"1"为相册
     */
    private fun chooseImageSource(which: Int) {
        // The sheet is dismissed before launching, so results cannot come back to this fragment
        // and are routed through the host activity instead.
        dismiss()
        when (which) {
            //拍照添加
            0 -> {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Without external storage no EXTRA_OUTPUT is set, and the camera app then returns
                // only a small bitmap in the result instead of writing the file.
                if (StorageUtils.isExternalStorageAvailable()) {
                    val photoPath = File(faceImagePath)
                    // mkdirs also creates missing parent directories; the camera app cannot write
                    // into a directory that does not exist.
                    if (!photoPath.exists()) {
                        photoPath.mkdirs()
                    }
                    // The same file name is reused for each capture, so a new photo overwrites the
                    // previous one.
                    val file = File(faceImagePath + "avatarImage" + ".jpg")
                    cameraIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        getTmpFileUri(context!!, file)
                    )
                }
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                activity!!.startActivityForResult(cameraIntent, UserDetailActivity.PHOTO_REQUEST_CAMERA)
            }
            //相册添加
            1 -> {
                val localIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // If no app handles ACTION_PICK, the choice is only logged, and the user is left
                // with the sheet already closed.
                if (localIntent.resolveActivity(context!!.packageManager) != null) {
                    activity!!.startActivityForResult(localIntent, UserDetailActivity.PHOTO_REQUEST_GALLERY)
                } else {
                    LogUtil2.e(
                        TAG,
                        "no activity handle intent,$localIntent"
                    )
                }
            }
        }
    }

    fun getTmpFileUri(context: Context, tmpFile: File): Uri {
        val imageUri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(tmpFile)
        } else {
            imageUri = FileProvider.getUriForFile(
                context, "cn.lorleto.app.fileprovider",
                tmpFile
            )
        }
        return imageUri
    }

    fun getFaceImagePath() = faceImagePath

    override fun onDialogHidden() {

    }

    override fun isCanceledOnTouchOutside() = true

}
