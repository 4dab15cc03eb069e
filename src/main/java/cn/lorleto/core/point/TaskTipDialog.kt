/*
 * Shows a task tip made of an image, a title and a text, and lets the user long-press the image to
 * save it. setContent stores the three values in fields and initViews copies them into the views,
 * so setContent must run before the views are built or empty strings appear. A long press requests
 * camera and storage permissions. When they are granted, the image view goes to
 * FileUtils.shareViewImage with this dialog as the InviteTipCallback. A refusal or an error closes
 * the dialog and may offer the app settings instead.
 */
package cn.lorleto.core.point

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.FileUtils
import cn.lorleto.core.common.util.StorageUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.manager.permission.PermissionChecker
import cn.lorleto.core.setting.invite.InviteTipCallback
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

class TaskTipDialog : BaseDialogFragment(), InviteTipCallback {

    private lateinit var rxPermissions: RxPermissions



    /**
     * Directory under FileUtils.APP_DIR for saved task images; saveTaskImage creates it on first
     * use if it is missing.
     */
    private val INVITE_IMAGE_PATH = FileUtils.APP_DIR + "Task" + File.separator
    private var imageUrl = ""
    private var titleText = ""
    private var contentText = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_point_task_tip
    }

    override fun initViews() {
        // Needs the dialog to be attached to an activity, because activity!! throws otherwise; the
        // RxPermissions instance is bound to that activity.
        rxPermissions = RxPermissions(activity!!)
        val taskImageView = view?.findViewById<ImageView>(R.id.iv_task_tip_image)
        val titleTextView = view?.findViewById<TextView>(R.id.txv_task_tip_title)
        val contentTextView = view?.findViewById<TextView>(R.id.txv_task_tip_content)

        if (taskImageView != null) {
            ImageLoader.load(this, taskImageView, imageUrl)
        }

        if (titleTextView != null) {
            titleTextView.text = titleText
        }

        if (contentTextView != null) {
            contentTextView.text = contentText
        }


        view?.findViewById<ImageView>(R.id.iv_bonus_close)?.setOnClickListener {
            onCloseClick(it)
        }
        // The listener returns onImageLongClick's result, which is always true, so the long press
        // is consumed.
        taskImageView?.setOnLongClickListener {
            onImageLongClick(taskImageView, it)
        }
    }


    private fun onCloseClick(view: View) {
        dismiss()
    }


    private fun onImageLongClick(v: ImageView, view: View): Boolean {
        // RxPermissions emits a single Boolean that is true only when all three permissions are
        // granted. A denial and an error in the stream both dismiss the dialog and then try the
        // settings tip.
        val d = rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe(
                { granted ->
                    if (granted!!) {
                        saveTaskImage(v)
                    } else {
                        dismiss()
                        showPermissionTip()
                    }
                }, {
                    dismiss()
                    showPermissionTip()
                }
            )
        // The Disposable is handed to addSubscription from the base dialog rather than kept here.
        addSubscription(d)
        return true
    }


    private fun showPermissionTip() {
        // The settings dialog is picked by the first check that returns false: camera first, then
        // either storage permission. When every check returns true, no dialog is shown.
        if (!PermissionChecker.shouldShowRationaleOnRequest(activity, Manifest.permission.CAMERA)) {
            showDialog(
                "", getString(R.string.dialog_content_camera_permission),
                getString(R.string.cancel), null, getString(R.string.dialog_setting_btn),
                View.OnClickListener {
                    AppLinkRouter.openAppSettings(context)
                }, true
            )
        } else if (!PermissionChecker.shouldShowRationaleOnRequest(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) || !PermissionChecker.shouldShowRationaleOnRequest(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            showDialog(
                "", getString(R.string.dialog_content_external_storage_permission),
                getString(R.string.cancel), null, getString(R.string.dialog_setting_btn),
                View.OnClickListener {
                    AppLinkRouter.openAppSettings(context)
                }, true
            )
        }
    }

    /**
     * 保存图片
     */
    private fun saveTaskImage(v: View) {
        // Without an available SD card, nothing is saved and no message is shown.
        if (StorageUtils.isSdCardAvailable()) {
            val saveFile = File(INVITE_IMAGE_PATH)
            if (!saveFile.exists()) {
                saveFile.mkdirs()
            }
            // Every save writes the same file name in the same directory, so a later save targets
            // the file left by an earlier one.
            val file = File(saveFile, IMAGE_FILE_NAME)
            FileUtils.shareViewImage(context, v, file, this)
        }
    }



    override fun onSaveSuccess() {
        ToastUtils.showShort("保存成功")
    }

    override fun onConfirm() {

    }

    override fun onCancel() {

    }

    private fun showDialog(
        title: String, content: String,
        negativeText: String, negativeClick: View.OnClickListener? = null,
        positiveText: String, positiveClick: View.OnClickListener? = null, isBackKeyDismiss: Boolean = true
    ) {
        val commonDialog = CommonDialogBuilder2()
        commonDialog.setTitle(title).setMessage(content).setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick).showFragment(this.getFragmentManager()!!)
        // Both the back-key flag and the cancelable flag take isBackKeyDismiss, and both are set
        // after showFragment has already been called.
        commonDialog.setBackKeyDismiss(isBackKeyDismiss)
        commonDialog.setCancelable(isBackKeyDismiss)
    }

    fun setContent(image: String, title: String, content: String): TaskTipDialog {
        imageUrl = image
        titleText = title
        contentText = content
        return this
    }

    companion object {
        const val IMAGE_FILE_NAME = "taskImage.jpg"

    }
}
