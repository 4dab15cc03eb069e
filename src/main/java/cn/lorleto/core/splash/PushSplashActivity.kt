/*
 * A splash screen that stands between launch and the main screen until the privacy flag and the
 * required permissions are in place. onCustomPretreatment is the entry point. With everything in
 * place it restores the saved login, tells the in-app message manager which activity is main, and
 * hands over to the superclass. Otherwise it shows a grant dialog or a permission notice dialog
 * and returns true. Confirming the notice requests the permissions, and onRequestPermissionsResult
 * then either posts a delayed jump to main or re-runs checkPermissions. Every cancel button
 * finishes the activity.
 */
package cn.lorleto.core.splash

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout

import cn.lorleto.core.R
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.common.consts.AppConstants
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.helper.ManagerHelper
import com.app.uicomponent.util.ResourceHelper2

import com.fm.openinstall.OpenInstall
import com.fm.openinstall.model.AppData
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.message.inapp.InAppMessageManager
import com.umeng.message.inapp.UmengSplashMessageActivity

import com.fm.openinstall.listener.AppWakeUpAdapter

class PushSplashActivity : UmengSplashMessageActivity() {

    /**
     * Assigned at the start of onCustomPretreatment, before any dialog that can lead to
     * checkPermissions reading it; onAgreementConfirm assigns it again.
     */
    private lateinit var rxPermissions: RxPermissions
    /**
     * Only showPermissionNoticeDialog assigns this, so onRequestPermissionsResult can close the
     * notice once the system prompt has returned.
     */
    private var permissionNoticeDialog: FullScreenDialog? = null

    /**
     * Compared in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private val REQUEST_CODE_PERMISSION = 1001
    /**
     * All five are requested together after the notice dialog. Denying only the location entries
     * still reaches main, because the re-check that follows a denial tests only mMustPermissions.
     */
    private val mRequestPermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    /**
     * The subset that gates entry; every grant check and every grant dialog in this class uses
     * this list.
     */
    private val mMustPermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Posted after a denial so the check runs again once the system prompt has closed.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private val mCheckPermissionRunnable = Runnable { checkPermissions() }

    /**
     * 判断必需权限，如果有没有授权的，就弹框
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkPermissions() {

        // When all required permissions are granted, the rejected flag is cleared and main opens
        // after the default 300 ms.
        if (SplashPermissionHelper.areAllGranted(rxPermissions, mMustPermissions)) {
            onPermissionsGranted()
        } else {
            // Reads the stored rejection flag, which is false when it was never written.
            val isPermissionRejected = SpHelper.holder.instance.getValue(
                "base_permission_is_reject", false
            ) as Boolean
            // Rationale is asked for only when no earlier rejection is stored; the returned list
            // decides which sections the grant dialog shows.
            val needRationale = !isPermissionRejected

            val permissionsNeedRequest = SplashPermissionHelper.getRationalePermissions(
                this, rxPermissions, needRationale, mMustPermissions
            )

            // An empty list falls back to the full required list, so the dialog still explains
            // both phone and storage.
            if (permissionsNeedRequest.isNotEmpty()) {
                showGrantDialog(permissionsNeedRequest)
            } else {
                showGrantDialog(mMustPermissions)
            }
        }
    }

    /**
     * 构建协议文字和样式（高亮色 + 无水波纹点击）
     */
    private fun buildAgreementText(
        fullContent: String,
        target: String,
        highlightTextNormalColor: Int,
        highlightBgNormalColor: Int
    ): SpannableString? {
        // Every occurrence of target gets its own clickable span that opens the privacy agreement
        // page.
        val spannableString = SpannableString(fullContent)
        var searchFrom = 0

        while (true) {
            // Searching resumes at the end of the previous match, so matches never overlap. For
            // example, a 6-character target found at 10 makes the next search start at 16.
            val start = fullContent.indexOf(target, searchFrom)
            if (start <= -1) break
            val end = start + target.length

            // Both text colors and both background colors receive the same values, so the span
            // looks the same whether pressed or not.
            val clickSpan = object : QMUITouchableSpan(
                highlightTextNormalColor,
                highlightTextNormalColor,
                highlightBgNormalColor,
                highlightBgNormalColor
            ) {
                override fun onSpanClick(widget: View) {
                    // 跳转隐私协议页面
                    AppLinkRouter.openWebUrl(
                        this@PushSplashActivity,
                        "http://static.example/agreement/yonghuyinsixy.html",
                        null,
                        false
                    )
                }
            }

            // The span covers characters start to end-1. The flag only affects text inserted at
            // its edges, and this string is not edited afterwards.
            spannableString.setSpan(
                clickSpan,
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            searchFrom = end
        }

        return spannableString
    }

    /**
     * 权限被拒绝后的处理
     */
    private fun onPermissionsDenied() {
        // Records the refusal in preferences; onPermissionsGranted and each path into main clear
        // it again.
        SpHelper.holder.instance.setPermissionRejected(true)
    }

    /**
     * 权限授予后的处理
     */
    private fun onPermissionsGranted() {
        SpHelper.holder.instance.setPermissionRejected(false)
        // Uses the default 300 ms delay.
        postJumpToMain()
    }

    /**
     * 用户首次进入应用的隐私协议弹框
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showAgreementDialog() {
        val dialog = FullScreenDialog(
            this,
            R.style.TransparentDialogStyle,
            R.layout.dialog_agreement_privacy,
            false
        )
        // An outside touch does not dismiss the dialog; the user leaves it through its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false)

        val txvContent = dialog.findViewById<TextView>(R.id.txv_agreement_content)
        val btnCancel = dialog.findViewById<Button>(R.id.btnPrivacyCancel)
        val btnConfirmNext = dialog.findViewById<Button>(R.id.btnPrivacyConfirm)

        txvContent?.apply {
            isClickable = true

            // 移除控件自带的点击高亮效果
            setHighlightColor(Color.TRANSPARENT)
        }
        // LinkMovementMethod is what routes taps to the clickable spans; the transparent highlight
        // above hides the tap color.
        txvContent.setMovementMethod(LinkMovementMethod.getInstance())

        val fullContent: String = getString(R.string.text_agreement_privacy_content)
        // Each occurrence of this string inside the content becomes a link.
        val target: String = getString(R.string.yonghuyinsixieyi)
        val normalColor = ResourceHelper2.getColor(R.color.blueText)
        val bgColor = ResourceHelper2.getColor(R.color.colorTransparent)

        val spanText = buildAgreementText(fullContent, target, normalColor, bgColor)
        txvContent?.text = spanText


        btnCancel.setOnClickListener {
            // Declining finishes the splash, so main is never started.
            onAgreementCancel(it)
        }

        btnConfirmNext.setOnClickListener {
            onAgreementConfirm(dialog, it)
        }

        dialog.show()
    }

    /**
     * 用户拒绝隐私协议
     */
    private fun onAgreementCancel(view: View) {
        finish()
    }

    /**
     * 用户同意隐私协议
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun onAgreementConfirm(agreementDialog: FullScreenDialog, view: View) {
        // Dismissed first so that the grant dialog, if one follows, is the only dialog on screen.
        agreementDialog.dismiss()
        SpHelper.holder.instance.setAgreementFlag(SpHelper.holder.instance.getAgreementFlag())
        rxPermissions = RxPermissions(this)
        // Same decision as the accepted branch of onCustomPretreatment, except that main opens
        // after 100 ms instead of via the SDK.
        if (SplashPermissionHelper.areAllGranted(rxPermissions, mMustPermissions)) {
            SpHelper.holder.instance.setPermissionRejected(false)
            postJumpToMain(100)
        } else {
            val shouldShowRationale = SpHelper.holder.instance.shouldShowRationale()
            val rationalePermissions = SplashPermissionHelper.getRationalePermissions(
                this, rxPermissions, shouldShowRationale, mMustPermissions
            )
            if (rationalePermissions.isNotEmpty()) {
                showGrantDialog(rationalePermissions)
            } else {
                showGrantDialog(mMustPermissions)
            }
        }
    }

    private fun showGrantDialog(permissions: Array<String>) {
        val dialog: FullScreenDialog = FullScreenDialog(
            this,
            R.style.TransparentDialogStyle,
            R.layout.dialog_grant_noask,
            false
        )
        // An outside touch does not dismiss the dialog; both of its buttons end the splash.
        dialog.setCanceledOnTouchOutside(false)

        val layoutPhoneGrant =
            dialog.findViewById<ConstraintLayout>(R.id.layout_device)

        val layoutStorageGrant =
            dialog.findViewById<ConstraintLayout>(R.id.layout_storage)

        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnSetting: Button = dialog.findViewById<Button>(R.id.btnSetting)

        btnCancel.setOnClickListener {
            onGrantCancel(it)
        }

        btnSetting.setOnClickListener {
            onGrantSettingClick(it)
        }

        // showGrantedLayouts only ever sets VISIBLE, so which sections appear depends on the
        // layout defaults plus the permissions passed in.
        showGrantedLayouts(
            permissions, layoutPhoneGrant, layoutStorageGrant
        )

        dialog.show()
    }

    /**
     * 设置未允许的权限 界面按钮的显示
     */
    private fun showGrantedLayouts(
        permissions: Array<String>,
        layoutPhoneGrant: ConstraintLayout,
        layoutStorageGrant: ConstraintLayout,
    ) {
        // An empty array changes no visibility.
        if (permissions.isEmpty()) return

        // READ and WRITE external storage share one section, so either one shows it; permissions
        // other than these three are ignored.
        for (permissionNotGranted in permissions) {
            if (permissionNotGranted == Manifest.permission.READ_PHONE_STATE) {
                // 判断是否展示手机权限解释说明
                layoutPhoneGrant.visibility = View.VISIBLE
            } else if (permissionNotGranted == Manifest.permission.WRITE_EXTERNAL_STORAGE ||
                permissionNotGranted == Manifest.permission.READ_EXTERNAL_STORAGE
            ) {
                //判断是否展示存储权限解释说明
                layoutStorageGrant.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 授权弹框点击取消事件
     */
    private fun onGrantCancel(view: View) {
        finish()
    }

    /**
     * 弹框跳转设置授权界面
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun onGrantSettingClick(view: View) {
        AppLinkRouter.openAppSettings(this)
        // The splash finishes straight after opening settings, so coming back does not resume it;
        // the checks run again only on a new launch.
        finish()
    }

    /**
     * 展示权限说明页面
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showPermissionNoticeDialog() {
        val dialog = FullScreenDialog(
            this,
            R.style.TransparentDialogStyle,
            R.layout.dialog_permission_notice,
            true
        )
        permissionNoticeDialog = dialog
        dialog.setCanceledOnTouchOutside(false)

        // The dialog's buttons and text view are read with safe calls, so a missing view is
        // skipped instead of failing.
        val txvContent = dialog.findViewById<TextView>(R.id.txv_permission_content)
        val btnAgree = dialog.findViewById<Button>(R.id.btn_confirm)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)

        txvContent?.apply {
            isClickable = true
            setHighlightColor(Color.TRANSPARENT)
        }
        txvContent?.movementMethod = LinkMovementMethod.getInstance()

        // The link text is built only when the content view exists, and it uses the same target
        // string as the agreement dialog.
        txvContent?.let {
            val fullContent: String = getString(R.string.text_permission_content)
            val target: String = getString(R.string.yonghuyinsixieyi)
            val normalColor = ResourceHelper2.getColor(R.color.blueText)
            val bgColor = ResourceHelper2.getColor(R.color.colorTransparent)

            val spanText = buildAgreementText(fullContent, target, normalColor, bgColor)
            txvContent?.text = spanText
        }


        btnAgree?.setOnClickListener {
            onPermissionNoticeConfirm(it)
        }

        btnCancel?.setOnClickListener {
            onPermissionNoticeCancel(it)
        }

        dialog.show()
    }

    /**
     * 用户同意权限说明，进行权限请求
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun onPermissionNoticeConfirm(view: View) {
        SpHelper.holder.instance.setPermissionNoticeShown(true)
        // Initialization runs before the system prompt appears, whatever the user then answers.
        ManagerHelper.helper.initialize(applicationContext)
        // Activity.requestPermissions (API 23+) shows the system prompt; the answer arrives in
        // onRequestPermissionsResult with REQUEST_CODE_PERMISSION, while the notice stays open
        // until then.
        requestPermissions(mRequestPermissions, REQUEST_CODE_PERMISSION)
    }

    /**
     * 用户拒绝权限说明，退出应用
     */
    private fun onPermissionNoticeCancel(view: View) {
        finish()
    }

    /**
     * One listener instance serves both the launch intent and later intents.
     */
    private var wakeUpCallback: AppWakeUpAdapter? = WakeUpListener()

    /**
     * 延迟跳转到 MainActivity
     */
    private fun postJumpToMain(times: Long = 300) {
        // Handler() binds to the looper of the calling thread, here the main thread.
        // postJumpToMain() waits 300 ms, and onAgreementConfirm passes 100.
        Handler().postDelayed({ jumpToMain() }, times)
    }

    /**
     * 跳转到 MainActivity
     */
    private fun jumpToMain() {
        val loginResponse = UserManager2.lazyInstance.savedLoginResponse
        // The stored login response is set as current before main starts.
        UserManager2.lazyInstance.setLoginResponse(loginResponse)
        MainActivity.start(this)
        // Finishing removes the splash from the back stack, so Back from main does not return
        // here.
        finish()
    }

    /**
     * 预处理逻辑：权限检查等
     * @return Boolean 是否拦截默认 SDK 处理（返回 true 表示不走 SDK 默认流程）
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCustomPretreatment(): Boolean {
        // Reset on every entry to the splash, before any dialog is shown.
        AppConstants.pendingCode = 0

        QMUIStatusBarHelper.translucent(this)
        //获取OpenInstall唤醒参数
        OpenInstall.getWakeUp(intent, wakeUpCallback)
        rxPermissions = RxPermissions(this)
        // Accepted branch: with the required permissions it restores the login, names main for
        // in-app messages and returns the superclass result; otherwise it shows the grant dialog.
        if (SpHelper.holder.instance.isPrivacyAccepted()) {
            if (SplashPermissionHelper.areAllGranted(rxPermissions, mMustPermissions)) {
                SpHelper.holder.instance.setPermissionRejected(false)
                val inAppMessageManager = InAppMessageManager.getInstance(this)
                val loginResponse = UserManager2.lazyInstance.savedLoginResponse
                UserManager2.lazyInstance.setLoginResponse(loginResponse)
                inAppMessageManager.setMainActivityPath("cn.lorleto.core.main.MainActivity")
                return super.onCustomPretreatment()
            }

            val shouldShowRationale = SpHelper.holder.instance.shouldShowRationale()
            val rationalePermissions = SplashPermissionHelper.getRationalePermissions(
                this,
                rxPermissions, shouldShowRationale, mMustPermissions
            )
            if (rationalePermissions.isNotEmpty()) {
                showGrantDialog(rationalePermissions)
            } else {
                showGrantDialog(mMustPermissions)
            }
            // Returning true keeps the SDK's default splash flow from running while the dialog is
            // open.
            return true
        }

        // Not yet accepted: missing required permissions open the notice dialog, whose confirm
        // button starts the request.
        if (!SplashPermissionHelper.areAllGranted(rxPermissions, mMustPermissions)) {
            showPermissionNoticeDialog()
            return true
        }

        // Not accepted, but every required permission is already granted: the same hand-off as the
        // accepted branch, without the notice.
        SpHelper.holder.instance.setPermissionRejected(false)
        val inAppMessageManager = InAppMessageManager.getInstance(this)
        val loginResponse = UserManager2.lazyInstance.savedLoginResponse
        UserManager2.lazyInstance.setLoginResponse(loginResponse)
        inAppMessageManager.setMainActivityPath("cn.lorleto.core.main.MainActivity")
        return super.onCustomPretreatment()
    }

    /**
     * 获取唤醒参数回调
     */
    class WakeUpListener : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            // Only logs the channel and the custom data; nothing is stored or routed.
            val channel = appData.getChannel() //获取渠道参数
            val data = appData.getData() //获取自定义参数
            LogUtil2.e("debug", "channel Code = $channel; bind Data = $data")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Wake-up parameters from intents delivered to the running instance are read the same way
        // as at launch.
        OpenInstall.getWakeUp(intent, wakeUpCallback)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // all() is true on an empty array, so isNotEmpty treats an interrupted request, which
            // returns empty results, as a denial.
            val allGranted =
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            // 无论成功失败，先关闭权限解释弹窗
            permissionNoticeDialog?.let { dialog ->
                if (dialog.isShowing) dialog.dismiss()
            }
            // Any single denial, including location, takes the else branch; the re-check 200 ms
            // later tests only the required permissions.
            if (allGranted) {
                // 权限允许
                onPermissionsGranted()
            } else {
                // 权限拒绝
                onPermissionsDenied()
                // 重新弹出权限提示（略延迟）
                window.decorView.postDelayed(
                    mCheckPermissionRunnable,
                    200
                )
            }
        }
    }

}
