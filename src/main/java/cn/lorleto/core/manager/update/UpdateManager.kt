/*
 * Checks the server for a newer app version and shows either a forced or an optional update
 * dialog, storing whether an update exists under the preference key "has_new_version". Those
 * dialogs open a browser download page unless a fixed package is already installed. A second path
 * downloads the APK in-app: showUpgradeDialog stores its dialog in the shared lateinit field,
 * onUpdateNowClick dismisses it and calls startUpdate, and startUpdate hands a download into
 * downloadPath to AllenVersionChecker with custom dialogs. downloadApk then installs a finished
 * download through an ACTION_VIEW intent.
 */
package cn.lorleto.core.manager.update

import app.analytics.AnalyticsReporter
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppInstallChecker
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.FileUtils
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.BaseUpdateDialog
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.UpdateModel
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.main.home.FooterDialogBuilder
import cn.lorleto.core.main.home.HomeDialogBuilder
import cn.lorleto.core.manager.permission.PermissionChecker
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import java.io.File

class UpdateManager private constructor() {

  /**
   * Holder idiom: the JVM initializes this object on first access to instance, so exactly one
   * UpdateManager is created lazily and thread-safely.
   */
  private object SingletonHolder {
    val instance = UpdateManager()
  }

  /**
   * startUpdate clears this folder when storage permissions are granted and passes it to the
   * library as the APK target.
   */
  private val downloadPath: String = FileUtils.wywkDirPrefix + "Apk" + File.separator
  /**
   * If set, downloadApk unregisters its receiver before installing.
   */
  private var updater: DownloadController? = null
  private var versionDialog: DownloadBuilder? = null
  /**
   * Assigned only in showUpgradeDialog; onUpdateNowClick reads it, so reaching that click before
   * showUpgradeDialog ran would throw UninitializedPropertyAccessException.
   */
  private lateinit var dialog: CommonDialogBuilder2


  companion object {

    val instance: UpdateManager
      get() = UpdateManager.SingletonHolder.instance

    /**
     * The instance property already yields a JVM getter named getInstance(), so this function is
     * renamed to instanceOf to avoid a signature clash for Java callers.
     */
    @JvmName("instanceOf")
    fun getInstance(): UpdateManager = instance

    private fun installApk(context: Context, fileUri: Uri) {
      val intent = Intent(Intent.ACTION_VIEW)
      // NEW_TASK is needed because the context may not be an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From Android N a content Uri is expected, and the installer needs read permission on it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
      }

      intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
      context.startActivity(intent)
    }

    /**
     * 点击升级事件
     */
    private fun onUpdateNowClick(manager: UpdateManager, activity: BaseActivity, v: UpdateModel, view: View) {
      // The upgrade dialog is closed before the download dialog from startUpdate appears, so the
      // two are not stacked.
      manager.dialog.dismissDialog()
      manager.startUpdate(activity, v)
      SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 取消升级事件
     */

    private fun onRejectClick(activity: BaseActivity,  view: View) {
      // Rejecting a forced update closes the activity, so the user cannot continue on the old
      // version.
      activity.finish()
      SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    private fun onIgnoreUpdate(activity: Activity){
      // Used as the cancel listener of a forced download, so cancelling also closes the activity.
      AnalyticsReporter.reportEventWithUser(activity, "APP_HOME_DIALOG_VERSION_IGNORE")
      activity.finish()
    }


    /**
     * 可选更新
     */
    private fun createOptionalDialog(activity: BaseActivity, content: String?): BaseUpdateDialog {
      //使用dialog展示需要升级的消息
      val dialog = BaseUpdateDialog(activity, R.style.UpdateBaseDialog, R.layout.dialog_update_new)
      //新版本特征
      val text = dialog.findViewById<TextView>(R.id.tv_force_update_content)
      val okTv = dialog.findViewById<Button>(R.id.btn_force_version_ok)
      val cancelTv = dialog.findViewById<Button>(R.id.btn_force_version_cancel)

      // If the fixed package is installed, this only dismisses the dialog; otherwise it also opens
      // the download page.
      okTv.setOnClickListener { view ->
        // 跳到浏览器进行下载
        if (!AppInstallChecker().check().isInstalled(activity, "cn.lorleto.app")) {
          AppLinkRouter.openUrlInBrowser(activity, "https://api-app.vendor.example/app/appDownload2.html?channelCode=app")
        }
        dialog.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
      }

      cancelTv.setOnClickListener { view ->
        dialog.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
      }
      // A null content leaves the text view empty.
      text.text = content
      dialog.setCanceledOnTouchOutside(true)
      return dialog
    }

    private fun createOptionalDialogFactory() : CustomVersionDialogListener{
      // The library calls this to build its dialog; the text shown is the content set in
      // buildUiData.
      return CustomVersionDialogListener { context: Context, uiData: UIData
          ->
        //使用dialog展示需要升级的消息
        val dialog = BaseUpdateDialog(context, R.style.UpdateBaseDialog, R.layout.dialog_update)
        //新版本特征
        val text = dialog.findViewById<TextView>(R.id.update_content)
        text.setText(uiData.getContent())

        dialog.setCanceledOnTouchOutside(true)
        return@CustomVersionDialogListener dialog
      }
    }


    /**
     * 强制更新
     */
    private fun createForceDialog(activity: BaseActivity, content: String?): BaseUpdateDialog {
      //使用dialog展示需要升级的消息
      val dialog = BaseUpdateDialog(activity, R.style.UpdateBaseDialog, R.layout.dialog_force_update_new)
      val text = dialog.findViewById<TextView>(R.id.tv_update_content)
      val okTv = dialog.findViewById<Button>(R.id.btn_version_ok)
      text.text = content
      // Unlike the optional dialog, OK does not dismiss, so the forced dialog stays on screen.
      okTv.setOnClickListener { view ->
        // 跳到浏览器进行下载

        if (!AppInstallChecker().check().isInstalled(activity, "cn.lorleto.app")) {
          AppLinkRouter.openUrlInBrowser(activity, "https://api-app.vendor.example/app/appDownload2.html?channelCode=app")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
      }

      dialog.setOnKeyListener(object : DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
          SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which)
        }

        override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
          // Back closes the dialog and finishes the activity, the only way out of a forced update;
          // returning false lets normal key handling continue.
          if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            dialog.dismiss()
            activity.finish()
          }
          return false//默认返回 false
        }
      })
      // Touch outside is disabled so back is the only exit.
      dialog.setCanceledOnTouchOutside(false)
      return dialog
    }

    private fun createForceUpdateDialog(context: Context, uiData: UIData)
        : Dialog {
      //使用dialog展示需要升级的消息
      val dialog = BaseUpdateDialog(context, R.style.UpdateBaseDialog, R.layout.dialog_force_update)
      //新版本特征
      val text = dialog.findViewById<TextView>(R.id.update_content)
      text.setText(uiData.getContent())

      // Same forced-update rule as createForceDialog, but without any button or key handling.
      dialog.setCanceledOnTouchOutside(false)
      return dialog
    }

    private fun createForceUpdateDialogFactory(): CustomVersionDialogListener {
      return CustomVersionDialogListener { context: Context, uiData: UIData
          ->
        return@CustomVersionDialogListener createForceUpdateDialog(context, uiData)
      }
    }

    /**
     * Same browser fallback as the dialog buttons: the page opens only when the fixed package is
     * missing.
     */
    private fun onHomeDownloadClick( activity: BaseActivity, view: View) {
      // 跳到浏览器进行下载
      if (!AppInstallChecker().check().isInstalled(activity, "cn.lorleto.app")) {
        AppLinkRouter.openUrlInBrowser(activity, "https://api-app.vendor.example/app/appDownload2.html?channelCode=app")
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onFooterDownloadClick( activity: BaseActivity, view: View) {
      // 跳到浏览器进行下载
      if (!AppInstallChecker().check().isInstalled(activity, "cn.lorleto.app")) {
        AppLinkRouter.openUrlInBrowser(activity, "https://api-app.vendor.example/app/appDownload2.html?channelCode=app")
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
  }


  fun createHomeDialog(activity: BaseActivity, content: String?): HomeDialogBuilder {
    var content = content

    // Null content becomes an empty string before it reaches the builder.
    if (content == null) {
      content = ""
    }

    val builder = HomeDialogBuilder()
        .setMessage(content)
        .setCancelable(true)
        .setOnConfirmClick({ view -> UpdateManager.onHomeDownloadClick(activity, view) })
    return builder
  }

  fun createFooterDialog(activity: BaseActivity, content: String?): FooterDialogBuilder {
    var content = content
    if (content == null) {
      content = ""
    }

    val builder =  FooterDialogBuilder()
      .setMessage(content)
      .setCancelable(true)
      .setCanceledOnTouchOutside(false)
      .setOnConfirmClick({ view -> UpdateManager.onFooterDownloadClick(activity, view) })
    return builder
  }


  /**
   * 安装下载完成的apk
   */
  fun downloadApk(context: Context, downloadId: Long, apkName: String?) {
    // A null or empty name returns early, which also makes the apkName!! below non-null.
    if (TextUtils.isEmpty(apkName)) {
      return
    }

    if (updater != null) {
      updater!!.unregisterReceiver()
    }

    // UpdateDownloader resolves the file from the download id and name; installApk then starts the
    // installer.
    val fileUri: Uri = UpdateDownloader.instance
        .getDownloadedUri(context.applicationContext, downloadId, apkName!!)
    UpdateManager.installApk(context, fileUri)
  }

  /**
   * 检查更新
   */
  fun checkUpdate(activity: BaseActivity) {
    // Silent check: with no update, no "already latest" toast is shown.
    checkUpdateWithToast(activity, false)
  }

  fun checkUpdateWithToast(activity: BaseActivity, showToast: Boolean) {
    activity.addDisposable(UserApi.checkUpdate(AppLinkRouter.versionCode, AppLinkRouter.versionName)
        .subscribeWith(object : ApiSubscriber2<UpdateModel>(false) {
          override fun onSuccess(result: UpdateModel?) {
            // A null result means no newer version: the flag is stored as false, and the toast
            // appears only when showToast is true.
            if (result == null) {
              if (showToast) {
                ToastUtils.showCustom("当前已是最新版本")
              }
              SpHelper.instance.put("has_new_version", false)
              return
            }

            AnalyticsReporter.reportEventWithUser(activity, "APP_HOME_DIALOG_VERSION")
            // The flag is set to true before the dialog is shown.
            SpHelper.instance.put("has_new_version", true)
            showUpdateDialog(activity, result)
          }
        }))

  }

  private fun showUpdateDialog(activity: BaseActivity, v: UpdateModel) {
    val dialog:Dialog
    // needMustUpdate chooses the forced dialog (back finishes the activity) over the optional one
    // (dismissable).
    dialog = if(v.needMustUpdate()){
      createForceDialog(activity, v.updateDesc)
    }else{
      createOptionalDialog(activity, v.updateDesc)
    }
    dialog.show()
  }


  private fun showUpgradeDialog(activity: BaseActivity, v: UpdateModel) {

    dialog = CommonDialogBuilder2()
        .setTitle("升级提醒")
        .setMessage(v.updateDesc)
        .setBackKeyDismiss(false)
        .setPositiveButton("马上更新", { view ->
          onUpdateNowClick(this, activity, v, view)
        })

    // Forced: the negative button closes the activity. Optional: the neutral button has no
    // listener.
    if(v.needMustUpdate()){
      dialog = dialog.setNegativeButton("拒绝", { view ->
        onRejectClick(activity, view)
      })
    }else{
      dialog = dialog.setNeutralButton("稍后再说")
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.showFragment(activity.supportFragmentManager)
  }


  private fun startUpdate(activity: Activity, v: UpdateModel) {
    // Old downloads are deleted only when both storage permissions are held; otherwise the folder
    // is left as it is.
    if (PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        && PermissionChecker.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      LogUtil2.e("debug", "had external permission")
      FileUtils.deleteRecursively(File(downloadPath))
    }
    val appName = activity.getString(R.string.app_name)
    // The !! calls throw NullPointerException if the model lacks a description, download URL or
    // file name.
    val builder = UpdaterConfig.Builder()
        .setAppName(appName)
        .setUpdateDesc(v.updateDesc!!)
        .setDownloadUrl(v.androidDownloadUrl!!)
        .setFileName(v.fileName!!)
        .setMustUpdate(v.needMustUpdate())
        .setShowNotification(true)

    val config = builder.build()
    // The null check below covers a missing builder; in that case a failure toast is shown.
    versionDialog = AllenVersionChecker.getInstance()
        .downloadOnly(buildUiData(config))

    if (versionDialog != null) {
      versionDialog!!.setForceRedownload(false)
      // Forced updates close the activity on cancel and use the forced dialog; both branches
      // report the same event.
      if (config.isMustUpdate) {
        versionDialog!!.setOnCancelListener {
          UpdateManager.onIgnoreUpdate(activity)
        }
        versionDialog!!.setCustomVersionDialogListener(createForceUpdateDialogFactory())
        AnalyticsReporter.reportEventWithUser(activity, "APP_HOME_DIALOG_VERSION_UPDATA")
      } else {
        AnalyticsReporter.reportEventWithUser(activity, "APP_HOME_DIALOG_VERSION_UPDATA")
        versionDialog!!.setCustomVersionDialogListener(createOptionalDialogFactory())
      }
      versionDialog!!.setDownloadAPKPath(downloadPath)
      versionDialog!!.executeMission(activity)
    } else {
      ToastUtils.showShort("下载失败")
      // When a forced update cannot start, the activity is closed rather than left usable.
      if (config.isMustUpdate) {
        activity.finish()
      }
    }
  }

  /**
   * Copies only the app name, description and URL into UIData; the dialog factories display its
   * content.
   */
  private fun buildUiData(config: UpdaterConfig): UIData {
    val uiData = UIData.create()
    uiData.setTitle(config.appName)
    uiData.setContent(config.updateDesc)
    uiData.setDownloadUrl(config.downloadUrl)
    return uiData
  }
}
