/*
 * Shows the screen that follows a finished recharge or card purchase. The companion starters put
 * either a money amount or a card name into the intent. initView reads both, gives the money
 * priority, reports the matching analytics event and shows the value. The call button requests
 * CALL_PHONE through RxPermissions and either dials or falls back to a settings prompt. The
 * confirm button opens MainActivity, and the back key is swallowed.
 */
package cn.lorleto.core.trade.recharge

import app.analytics.AnalyticsReporter
import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.manager.permission.PermissionChecker
import com.app.uicomponent.util.ResourceHelper2
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * @description：
 *   充值等待回调
 */
class RechargeWaitActivity : BaseActivity() {
    /**
     * Created in initView before the buttons are wired, so callPhoneWithPermission never sees it
     * uninitialized.
     */
    private lateinit var rxPermissions: RxPermissions
    private var rechargeMoney: String? = null
    private var cardName: String? = null
    override fun initView() {
        rxPermissions = RxPermissions(this)
        rechargeMoney = intent.getStringExtra(KEY_RECHARGE_MONEY)
        cardName = intent.getStringExtra(KEY_CARD_NAME)
        initTitleBar("", false)
        // If both extras are present, the money branch wins. If neither is present, txv_money
        // keeps its layout text and no event is reported.
        if (!TextUtils.isEmpty(rechargeMoney)) {
            AnalyticsReporter.reportEventWithUser(this, "RECHARGE_SUCCESS")
            findViewById<TextView>(R.id.txv_money).text =
                ResourceHelper2.getFormattedString(R.string.format_pay_money, rechargeMoney!!)
        } else if (!TextUtils.isEmpty(cardName)) {
            AnalyticsReporter.reportEventWithUser(this, "YULECARD_SUCCESS")
            findViewById<TextView>(R.id.txv_money).text = cardName
        }
        findViewById<Button>(R.id.btn_call).setOnClickListener {
            callPhoneWithPermission("4000000000")
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            MainActivity.start(this)
        }
    }

    /**
     * When shouldShowRationale returns true, this shows nothing. Otherwise it offers a dialog
     * whose positive button opens the app's system settings.
     */
    private fun showCallPermissionDialog() {
        if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.CALL_PHONE)) {
            val msg = getString(R.string.dialog_content_call_permission)
            val negativeText = getString(R.string.cancel)
            val positiveText = getString(R.string.dialog_setting_btn)
            showConfirmDialog("", msg, negativeText, null, positiveText, View.OnClickListener {
                AppLinkRouter.openAppSettings(this)
            }, true)
        }
    }

    private fun callPhone(phoneNum: String?) {
        // Both null and empty numbers end in the same toast instead of dialing.
        if (phoneNum == null || TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("没有联系电话")
        } else {
            AppLinkRouter.dialPhone(this, phoneNum)
        }
    }

    /**
     * The subscription goes through addDisposable. A denial and an error from the request both
     * lead to showCallPermissionDialog.
     */
    private fun callPhoneWithPermission(phoneNum: String?) {
        addDisposable(
            rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe({
                    if (it) {
                        callPhone(phoneNum)
                    } else {
                        showCallPermissionDialog()
                    }
                }, {
                    showCallPermissionDialog()
                })
        )
    }

    /**
     * The one flag isBacKeykDismiss controls both outside-touch and back-key dismissal. A null
     * click listener is passed through to the builder unchanged.
     */
    private fun showConfirmDialog(
        title: String,
        content: String,
        negativeText: String,
        negativeClick: View.OnClickListener? = null,
        positiveText: String,
        positiveClick: View.OnClickListener? = null,
        isBacKeykDismiss: Boolean = true
    ) {
        val builder = CommonDialogBuilder2()
        builder.setTitle(title).setContent(content)
            .setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick)
            .showFragment(supportFragmentManager)
        builder.setOutsideDismiss(isBacKeykDismiss)
        builder.setBackKeyDismiss(isBacKeykDismiss)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge_wait
    }

    override fun initData() {}

    /**
     * Returning true consumes the back key, so this screen cannot be left with back. Every other
     * key gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    companion object {
        const val KEY_RECHARGE_MONEY = "recharge_money"
        const val KEY_CARD_NAME = "card_name"
        /**
         * A null context returns without starting anything. Only the money extra is set, so the
         * screen takes the money branch.
         */
        fun startRechargeWait(context: Context?, money: String) {
            context ?: return
            val intent = Intent(context, RechargeWaitActivity::class.java)
            intent.putExtra(KEY_RECHARGE_MONEY, money)
            context.startActivity(intent)
        }

        /**
         * A null context returns silently. Only the card name is set, so initView shows it and
         * reports the card event, provided the name is not empty.
         */
        fun startCardRecharge(context: Context?, cardName: String) {
            context ?: return
            val intent = Intent(context, RechargeWaitActivity::class.java)
            intent.putExtra(KEY_CARD_NAME, cardName)
            context.startActivity(intent)
        }
    }
}
