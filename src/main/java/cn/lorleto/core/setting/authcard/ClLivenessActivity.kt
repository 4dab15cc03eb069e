/*
 * Runs the liveness SDK's check for the name and ID number passed in its extras, then finishes
 * itself once the SDK calls back, whatever the code. On success it stores the returned bizId in
 * LoginViewModel and opens LoginActivity at the face-registration page, through the scan entry or
 * the home entry as the qr_scan extra says. On any other code it only toasts the SDK's message.
 * start() puts the three extras this screen reads.
 */
package cn.lorleto.core.setting.authcard

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.login.LoginViewModel
import com.chuanglan.cllc.CLLCSDKManager

/**
 * The face liveness check of the settings' real-name: on a pass, opens the card by face in the login
 * flow with the name and ID card number.
 */
class ClLivenessActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_cl_liveness

    override fun initView() {
        initTitleBar(getString(R.string.title_auth_face), true)
        // Missing extras become empty strings, which are passed to the SDK as they are.
        val name = intent.getStringExtra(KEY_NAME) ?: ""
        val cardNo = intent.getStringExtra(KEY_CARD_NO) ?: ""
        val fromQrScan = intent.getBooleanExtra(KEY_FROM_QR_SCAN, false)
        CLLCSDKManager.getInstance().startAuthentication(this, name, cardNo) { code, bizId, message ->
            if (code == CLLCSDKManager.CODE_SUCCESS) {
                // Set before LoginActivity is started, so the value is in place when that screen
                // opens.
                LoginViewModel.bizId = bizId
                if (fromQrScan) {
                    LoginActivity.startLoginForScan(this, LoginActivity.PAGE_TYPE_TO_REGISTER_FACE, name, cardNo)
                } else {
                    LoginActivity.startLoginFromHome(this, LoginActivity.PAGE_TYPE_TO_REGISTER_FACE, name, cardNo)
                }
            } else {
                ToastUtils.showShort(message)
            }
            finish()
        }
    }

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_CARD_NO = "card_no"
        private const val KEY_FROM_QR_SCAN = "qr_scan"

        fun start(context: Context?, name: String, cardNo: String, fromQrScan: Boolean) {
            context ?: return
            val intent = Intent(context, ClLivenessActivity::class.java)
            intent.putExtra(KEY_NAME, name)
            intent.putExtra(KEY_CARD_NO, cardNo)
            intent.putExtra(KEY_FROM_QR_SCAN, fromQrScan)
            context.startActivity(intent)
        }
    }
}
