/*
 * Collects a real name and an ID card number, validates them, asks for the camera permission, then
 * initializes the CLLC liveness SDK and navigates onward with both values. The click handler on
 * btn_to_auth_face runs the flow in order: empty checks, IdCardUtils.isValid, an OpenInstall
 * effect report, then an RxPermissions request. A granted request calls initLivenessSdk; a denial
 * or an error calls showCameraPermissionDialog. mProcessDialog is opened by showLoadingDialog
 * before SDK init and closed by dismissProcessDialog inside the SDK callback.
 */
package cn.lorleto.core.login

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.navigation.Navigation
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.IdCardUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.permission.PermissionChecker
import com.chuanglan.cllc.CLLCSDKManager
import com.fm.openinstall.OpenInstall
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_auth_face.*

class AuthLivenessFragment : BaseFragment() {

    // Loading dialog shown during SDK init; it is null whenever no dialog is on screen.
    private var mProcessDialog: QMUITipDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_auth_face
    }

    // Dismisses and clears the dialog, and does nothing when none exists, so a repeated call is
    // harmless.
    private fun dismissProcessDialog() {
        if (mProcessDialog != null) {
            mProcessDialog!!.dismiss()
            mProcessDialog = null
        }
    }

    // Opens the loading dialog before init, and the callback closes it first. Only a code of 1000
    // navigates, passing name and cardNo under KEY_NAME and KEY_CARD_NO; any other code shows a
    // toast. view is used only to find the NavController.
    private fun initLivenessSdk(view: View, name: String, cardNo: String) {
        showLoadingDialog()
        val authSdk = CLLCSDKManager.getInstance()
        authSdk.init(context?.applicationContext, "YOUR_APP_ID",
                "YOUR_APP_KEY") { code: Int, _: String? ->
            dismissProcessDialog()//auth result
            if (code == 1000) {
                val bundle = Bundle()
                bundle.putString(KEY_NAME, name)
                bundle.putString(KEY_CARD_NO, cardNo)
                Navigation.findNavController(view).navigate(R.id.action_authLivenessFragment_to_clLivenessFragment, bundle)
            } else {
                ToastUtils.showShort("实人认证信息获取")
            }
        }

    }

    override fun refresh() {
    }

    private fun exitToMain() {
        MainActivity.start(context)
        activity!!.finish()
    }

    private fun showCameraPermissionDialog() {
        // The settings dialog appears only when shouldShowRationale returns false for CAMERA; when
        // it returns true nothing is shown.
        if (!PermissionChecker.shouldShowRationale(activity, Manifest.permission.CAMERA)) {
            showCommonDialog("",
                    getString(R.string.dialog_content_camera_permission),
                    getString(R.string.cancel),
                    positiveText = getString(R.string.dialog_setting_btn),
                    positiveClick = View.OnClickListener {
                        AppLinkRouter.openAppSettings(context = context)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }, isBacKeykDismiss = true)
        }
    }

    // Requires fragmentManager to be non-null. isBacKeykDismiss sets both back-key and
    // outside-touch dismissal, and both are applied after showFragment.
    private fun showCommonDialog(title: String,
                                 content: String,
                                 negativeText: String,
                                 negativeClick: View.OnClickListener? = null,
                                 positiveText: String,
                                 positiveClick: View.OnClickListener? = null,
                                 isBacKeykDismiss: Boolean = true) {
        val dialog = CommonDialogBuilder2()
        dialog.setTitle(title)
                .setContent(content)
                .setNegativeButton(negativeText, negativeClick)
                .setPositiveButton(positiveText, positiveClick)
                .showFragment(fragmentManager!!)
        dialog.setBackKeyDismiss(isBacKeykDismiss)
        dialog.setOutsideDismiss(isBacKeykDismiss)
    }

    // Keeps a single loading dialog on screen. An existing dialog is dismissed and cleared, so the
    // recursive call takes the null branch and recursion goes one level deep at most.
    private fun showLoadingDialog() {
        if (mProcessDialog == null) {
            mProcessDialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在跳转,请稍后...")
                    .create()
            mProcessDialog?.show()
        } else {
            // a dialog already exists: replace it with a fresh one
            mProcessDialog?.dismiss()
            mProcessDialog = null
            showLoadingDialog()

        }
    }

    // Created in initData from the host activity, before any button click can reach it.
    private lateinit var rxPermissions: RxPermissions

    override fun initData() {
        initToolbar(getString(R.string.title_auth_face), true)

        rxPermissions = RxPermissions(activity!!)

        // An empty field starts right-to-left, which matches the empty branch of the watcher
        // below.
        edt_auth_card_name.textDirection = View.TEXT_DIRECTION_RTL


        edt_auth_card_name.addTextChangedListener(object : TextWatcher {
            // Empty text uses START gravity with RTL direction; any text uses END gravity with
            // LTR. For example, typing one character switches the field to END/LTR, and deleting
            // it switches back.
            override fun afterTextChanged(editable: Editable) {
                val isEmpty = TextUtils.isEmpty(editable.toString())
                if (isEmpty) {
                    edt_auth_card_name.gravity = Gravity.START or Gravity.CENTER
                    edt_auth_card_name.textDirection = View.TEXT_DIRECTION_RTL
                } else {
                    edt_auth_card_name.gravity = Gravity.END or Gravity.CENTER
                    edt_auth_card_name.textDirection = View.TEXT_DIRECTION_LTR
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        edt_auth_card.textDirection = View.TEXT_DIRECTION_RTL

        // The ID number field uses the same empty/non-empty switching as the name field.
        edt_auth_card.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val isEmpty = TextUtils.isEmpty(editable.toString())
                if (isEmpty) {
                    edt_auth_card.gravity = Gravity.START or Gravity.CENTER
                    edt_auth_card.textDirection = View.TEXT_DIRECTION_RTL
                } else {
                    edt_auth_card.gravity = Gravity.END or Gravity.CENTER
                    edt_auth_card.textDirection = View.TEXT_DIRECTION_LTR
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // The checks run in order: empty name, empty ID number, then format. Each early return
        // records the click with SensorsData before leaving.
        btn_to_auth_face.setOnClickListener {
            if (edt_auth_card_name.text.isNullOrEmpty()) {
                ToastUtils.showCustom(msg = "请填写真实姓名")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }

            if (edt_auth_card.text.isNullOrEmpty()) {
                ToastUtils.showCustom(msg = "请填写身份证号")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }

            // Only a valid ID number reports the effect point and requests CAMERA. The
            // subscription is handed to addSubscription.
            if (IdCardUtils.isValid(edt_auth_card.text.toString())) {

                //上报身份验证
                OpenInstall.reportEffectPoint("id_verified", 1L)

                addSubscription(rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe({
                            if (it) {
                                initLivenessSdk(btn_to_auth_face, edt_auth_card_name.text.toString(), edt_auth_card.text.toString())
                            } else {
                                showCameraPermissionDialog()
                            }
                        }, {
                            showCameraPermissionDialog()
                        })
                )
            } else {
                ToastUtils.showCustom(msg = "身份证格式错误，请重新输入")
            }
            // Both format branches reach this line, so each click that passes the empty checks is
            // tracked once here.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }


    // Argument keys under which initLivenessSdk passes the name and ID number to the next
    // destination.
    companion object {

        val KEY_NAME = "name"

        val KEY_CARD_NO = "card_no"
    }

}
