/*
 * Collects a real name and an ID card number, checks them, gets camera permission and then starts
 * a liveness SDK before handing off to ClLivenessActivity. The companion launchers put intent
 * extras that initView reads into flags. initView also wires two text watchers and the submit
 * button. The button's click handler runs the field checks, then the permission request, then
 * startAuthLiveness. startAuthLiveness shows the loading dialog, initializes the SDK, and in the
 * callback dismisses the dialog and opens the next screen. The processDialog field is shared state
 * between showProcessDialog, dismissProcessDialog and onDestroy.
 */
package cn.lorleto.core.setting.authcard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.IdCardUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.manager.permission.PermissionChecker
import com.fm.openinstall.OpenInstall
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_auth_face.*

class AuthLivenessActivity : BaseActivity() {

    // Read from the KEY_FROM_SETTING_FACE extra in initView; false when the extra is absent.
    private var fromSetting = false
    // Only startForQrScan puts this extra as true; the value is forwarded to ClLivenessActivity.
    private var fromQrScan = false
    // Assigned in initView, and the click handler uses it, so it is ready before any tap.
    private lateinit var mRxPermissions: RxPermissions
    // Non-null only while a loading dialog is showing; every dismiss path sets it back to null.
    private var processDialog: QMUITipDialog? = null

    companion object {
        const val KEY_FROM_SETTING_FACE = "from_setting_face"
        const val KEY_FROM_QR_SCAN = "qr_scan"
        /**
         * Compared with the first argument of the SDK init callback; any other code is treated as
         * failure and shown as a toast.
         */
        const val INIT_SDK_SUCCESS = 1000

        /**
         * 启动真实姓名认证页面
         */
        fun start(context: Context?) {
            // A null context makes the call a no-op, with no exception.
            if (context == null) return
            context.startActivity(Intent(context, AuthLivenessActivity::class.java))
        }

        /**
         * 启动真实姓名认证页面（来自扫码）
         */
        fun startForQrScan(context: Context?) {
            if (context == null) return
            val intent = Intent(context, AuthLivenessActivity::class.java)
            intent.putExtra(KEY_FROM_QR_SCAN, true)
            context.startActivity(intent)
        }
    }

    private fun startAuthLiveness(name: String, cardNo: String) {
        showProcessDialog()
        // The dialog is dismissed before the result code is checked, so it closes on both success
        // and failure; the message argument s is unused.
        com.chuanglan.cllc.CLLCSDKManager.getInstance().init(applicationContext, "YOUR_APP_ID", "YOUR_APP_KEY") { i, s ->
            dismissProcessDialog()
            if (i == INIT_SDK_SUCCESS) {
                ClLivenessActivity.start(this, name, cardNo, fromQrScan)
            } else {
                ToastUtils.showShort("SDK初始化失败")
            }
        }
    }

    override fun initView() {
        val title = getString(R.string.title_auth_face)
        initTitleBar(title, true)
        mRxPermissions = RxPermissions(this)
        fromSetting = intent.getBooleanExtra(KEY_FROM_SETTING_FACE, false)
        fromQrScan = intent.getBooleanExtra(KEY_FROM_QR_SCAN, false)
        // An empty field starts right-to-left; the watcher below switches the direction once text
        // is present.
        edt_auth_card_name.setTextDirection(View.TEXT_DIRECTION_RTL)
        edt_auth_card_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // For example, typing the first character sets END with LTR, and deleting the last
                // character restores START with RTL.
                if (TextUtils.isEmpty(s.toString())) {
                    edt_auth_card_name.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    edt_auth_card_name.textDirection = View.TEXT_DIRECTION_RTL
                } else {
                    edt_auth_card_name.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    edt_auth_card_name.textDirection = View.TEXT_DIRECTION_LTR
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Nothing to do.
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Nothing to do.
            }
        })
        // Same direction and gravity switching as the name field, applied to the ID card field.
        edt_auth_card.setTextDirection(View.TEXT_DIRECTION_RTL)
        edt_auth_card.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s.toString())) {
                    edt_auth_card.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    edt_auth_card.textDirection = View.TEXT_DIRECTION_RTL
                } else {
                    edt_auth_card.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    edt_auth_card.textDirection = View.TEXT_DIRECTION_LTR
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Nothing to do.
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Nothing to do.
            }
        })
        btn_to_auth_face.setOnClickListener {
            // Checks run in order: name present, ID present, ID valid. The first failure shows its
            // toast and stops, so only a valid pair reaches the report and the permission request.
            if (edt_auth_card_name.text.isNullOrEmpty()) {
                ToastUtils.showCustom("请填写真实姓名")
            } else if (edt_auth_card.text.isNullOrEmpty()) {
                ToastUtils.showCustom("请填写身份证号")
            } else if (IdCardUtils.isValid(edt_auth_card.text.toString())) {
                // This is reported before the permission result arrives, so it fires even if the
                // camera is later denied.
                OpenInstall.reportEffectPoint("id_verified", 1)
                // Passing the subscription to addDisposable lets the base activity dispose of it.
                addDisposable(
                    mRxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe({ aBoolean ->
                            if (aBoolean) {
                                // The text is read again when permission is granted, so edits made
                                // while the prompt was open are the values used.
                                startAuthLiveness(
                                    edt_auth_card_name.text.toString(),
                                    edt_auth_card.text.toString()
                                )
                            } else {
                                showCameraPermissionDialog()
                            }
                        }, {
                            // A stream error is handled the same way as a denial.
                            showCameraPermissionDialog()
                        })
                )
            } else {
                ToastUtils.showCustom("身份证格式错误，请重新输入")
            }
        }
    }

    private fun showCameraPermissionDialog() {
        // The settings dialog appears only when no rationale should be shown; otherwise nothing
        // appears, and the next tap requests the permission again.
        if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.CAMERA)) {
            showConfirmDialog(
                "",
                getString(R.string.dialog_content_camera_permission),
                getString(R.string.cancel),
                null,
                getString(R.string.dialog_setting_btn),
                { _ -> AppLinkRouter.openAppSettings(this) },
                true
            )
        }
    }

    // Builds and shows a two-button dialog through CommonDialogBuilder2; a null listener leaves
    // that button with no extra action.
    private fun showConfirmDialog(
        title: String,
        contentMsg: String,
        cancelMsg: String,
        cancelListener: View.OnClickListener?,
        confirmMsg: String,
        confirmListener: View.OnClickListener?,
        cancelable: Boolean
    ) {
        val builder = CommonDialogBuilder2()
        val dialog = builder.setTitle(title)
            .setContent(contentMsg)
            .setNegativeButton(cancelMsg, cancelListener)
            .setPositiveButton(confirmMsg, confirmListener)
        dialog.showFragment(supportFragmentManager)
        builder.setBackKeyDismiss(cancelable)
        builder.setCancelable(cancelable)
    }

    private fun showProcessDialog() {
        // If a dialog exists, it is replaced by a new one through recursion.
        if (processDialog == null) {
            processDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在跳转,请稍后...")
                .create()
            processDialog?.show()
        } else {
            processDialog?.dismiss()
            processDialog = null
            showProcessDialog()
        }
    }

    // Calling this with no dialog showing does nothing; it is called from the SDK callback and
    // from onDestroy.
    private fun dismissProcessDialog() {
        if (processDialog != null) {
            processDialog?.dismiss()
            processDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a loading dialog that is still showing if the activity is destroyed before the
        // SDK callback runs.
        dismissProcessDialog()
    }

    // Nothing to load here, because all setup happens in initView.
    override fun initData() {}

    // The synthetic view references used in initView come from this layout.
    override fun getLayoutId(): Int {
        return R.layout.activity_auth_face
    }
}
