/*
 * Shows a bottom sheet that lets the user take a proof photo with the camera or pick one from the
 * gallery. Either choice first dismisses the sheet. It then starts the other app through the
 * hosting activity with request code 2 for the camera and 3 for the gallery, so that activity's
 * onActivityResult must handle the result. A camera photo is written to one fixed file under the
 * Proof directory when storage is available.
 */
package cn.lorleto.core.trade.order.mall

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
import java.io.File

class ProofImageDialog : BaseBottomSheetFragment() {
    companion object {
        const val TAG = "debug"

        fun newInstance(): ProofImageDialog {
            val fragment = ProofImageDialog()
            return fragment
        }
    }

    /**
     * A fixed path, so each new capture overwrites the previous proofImage.jpg.
     */
    val PROOF_IMAGE_PATH: String = FileUtils.wywkDirPrefix + "Proof" + File.separator

    override fun onDialogHidden() {

    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_chose_avta
    }

    /**
     * Camera maps to 0 and gallery to 1 in selectImageSource; cancel only dismisses.
     */
    override fun initViews() {
        (findView(R.id.dialog_chose_avta_camera) as Button).setOnClickListener {
            selectImageSource(0)
        }
        (findView(R.id.dialog_chose_avta_gallery) as Button).setOnClickListener {
            selectImageSource(1)
        }
        (findView(R.id.dialog_chose_avta_cancel) as Button).setOnClickListener {
            dismissDialog()
        }
    }

    private fun selectImageSource(which: Int) {
        dismissDialog()
        when (which) {
            0 -> {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // Without available storage no EXTRA_OUTPUT is set, and the camera app returns its
                // result without writing the proof file.
                if (StorageUtils.isStorageAvailable()) {
                    val proofDir = File(PROOF_IMAGE_PATH)
                    if (!proofDir.exists()) {
                        proofDir.mkdirs()
                    }
                    val proofFile = File(PROOF_IMAGE_PATH + "proofImage.jpg")
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, toProofImageUri(context!!, proofFile))
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                // Launched on the activity rather than the fragment, so the result is delivered to
                // the activity.
                activity!!.startActivityForResult(takePictureIntent, 2)
            }
            1 -> {
                val pickImage = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // When no app can handle the pick intent, nothing is launched and only a log line
                // is written.
                val canHandle = pickImage.resolveActivity(context!!.packageManager)
                if (canHandle != null)
                    activity!!.startActivityForResult(pickImage, 3)
                else
                    LogUtil2.e("debug", "no activity handle intent," + pickImage)
            }
        }
    }

    fun toProofImageUri(context: Context, tmpFile: File): Uri {
        val mUri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mUri = Uri.fromFile(tmpFile)
        } else {
            mUri = FileProvider.getUriForFile(context, "cn.lorleto.app.fileprovider", tmpFile)
        }
        return mUri
    }
}
