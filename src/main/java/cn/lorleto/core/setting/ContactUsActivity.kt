/*
 * Shows a contact page whose one tappable row places a phone call after asking for the CALL_PHONE
 * runtime permission. initView creates the RxPermissions helper and wires the row to
 * callPhoneWithPermission. That method dials through dialPhone when the permission is granted and
 * otherwise falls back to showCallPermissionDialog. That dialog is built by showConfirmDialog and
 * can send the user to the app's system settings page, while the Launcher companion starts the
 * screen from any Context.
 */
package cn.lorleto.core.setting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.manager.permission.PermissionChecker
import com.app.uicomponent.linearlayout.AutoHeightLayout
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Use: 联系我们
 */
class ContactUsActivity : BaseActivity() {
    /**
     * Created in initView, so a permission request can only be made after initView has run.
     */
    private lateinit var rxPermissions: RxPermissions

    override fun getLayoutId(): Int {
        return R.layout.activity_contactus
    }

    override fun initView() {
        initTitleBar(getString(R.string.title_contact_us), true)
        rxPermissions = RxPermissions(this)
        //联系我们
        findViewById<AutoHeightLayout>(R.id.layout_user_detail).setContentClickListener {
            callPhoneWithPermission("4000000000")
        }
    }

    override fun onAfterInit() {

    }

    /**
     * 显示电话权限说明弹框
     */
    private fun showCallPermissionDialog() {
        // The dialog appears only when shouldShowRationale reports false for CALL_PHONE; when it
        // reports true the method returns without showing anything.
        val showRationale =
                PermissionChecker.shouldShowRationale(this, Manifest.permission.CALL_PHONE)
        if (!showRationale) {
            showConfirmDialog(title = "",
                    content = getString(R.string.dialog_content_call_permission),
                    negativeText = getString(R.string.cancel),
                    positiveText = getString(R.string.dialog_setting_btn),
                    positiveClick = View.OnClickListener {
                        // 打开系统设置界面，开启权限
                        AppLinkRouter.openAppSettings(this)
                    },
                    isBacKeykDismiss = true)
        }
    }

    /**
     * 打电话
     */
    private fun dialPhone(phoneNum: String) {
        // An empty number shows a toast instead of opening the dialer.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("没有联系电话")
        } else {
            AppLinkRouter.dialPhone(this, phoneNum)
        }
    }

    /**
     * 申请电话权限，获得后拨打电话
     */
    private fun callPhoneWithPermission(phoneNum: String) {
        // The subscription is handed to addDisposable from BaseActivity; a grant leads to
        // dialPhone, while a denial and an error in the stream both go to
        // showCallPermissionDialog.
        addDisposable(rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe(
                        { granted ->
                            if (granted) {
                                dialPhone(phoneNum)
                            } else {
                                showCallPermissionDialog()
                            }
                        },
                        { showCallPermissionDialog() }
                ))
    }

    /**
     * 显示确认弹窗
     */
    private fun showConfirmDialog(
            title: String,
            content: String,
            negativeText: String,
            negativeClick: View.OnClickListener? = null,
            positiveText: String,
            positiveClick: View.OnClickListener? = null,
            isBacKeykDismiss: Boolean = true) {
        // The builder is kept in its own variable so the cancel flags can be set on it after
        // showFragment; back-key and outside-touch cancelling both follow isBacKeykDismiss.
        val dialog = CommonDialogBuilder2()
        val build = dialog
                .setTitle(title)
                .setContent(content)
                .setNegativeButton(negativeText, negativeClick)
                .setPositiveButton(positiveText, positiveClick)
        build.showFragment(supportFragmentManager)
        dialog.setCancelable(isBacKeykDismiss)
        dialog.setCanceledOnTouchOutside(isBacKeykDismiss)
    }

    companion object Launcher {
        fun start(context: Context?) {
            // A null context makes start return without launching anything.
            context ?: return
            context.startActivity(Intent(context, ContactUsActivity::class.java))
        }
    }
}
