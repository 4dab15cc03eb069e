/*
 * Loads the client's info by the scanned qrCode, or, when that is empty, by the store code, client
 * number and IP in the intent. bind renders that info and wires the one action button to the
 * command that fits the state. A successful command starts pollStatus, which re-reads the info
 * every POLL_SECONDS and hands each result to OnlineStatusCallback until statusPolling turns
 * false. A login also starts a countdown held in timerDisposable. The companion's helpers let
 * those callback classes reach the private state, and needRefresh makes onResume reload once when
 * no poll runs.
 */
package cn.lorleto.core.trade.code

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.ClientBaseInfo
import cn.lorleto.core.data.CommandResult
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.QROnlineStatus
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.VerificationCodeType
import cn.lorleto.core.manager.UserManager2
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit

/**
 * Going online by a PC's QR code: shows the scanned client and what its state allows next: power it
 * on, log in on it (with an SMS code where the client asks for one) or unlock it. After a command the
 * client's state is polled until it changes, while a countdown waits for it.
 */
class ScanQrCodeOnlineActivity : BaseActivity() {

    companion object {
        private const val KEY_QR_CODE = "qr_code"
        private const val KEY_COMMON_CODE = "common_code"
        private const val KEY_CLIENT_NO = "client_no"
        private const val KEY_CLIENT_IP = "client_ip"
        private const val KEY_FROM_FACE = "from_face"
        /**
         * Used both as the delay before the first read and as the gap between reads.
         */
        private const val POLL_SECONDS = 2L
        /**
         * The verifyType value that makes an idle client ask for an SMS code.
         */
        private const val VERIFY_SMS = 1

        /** fromFace: the member's face was just checked, so the login goes out without a tap. */
        fun start(context: Context?, qrCode: String, commonCode: String, clientNo: String, clientIp: String, fromFace: Boolean) {
            if (context == null) return
            context.startActivity(Intent(context, ScanQrCodeOnlineActivity::class.java)
                .putExtra(KEY_QR_CODE, qrCode)
                .putExtra(KEY_COMMON_CODE, commonCode)
                .putExtra(KEY_CLIENT_NO, clientNo)
                .putExtra(KEY_CLIENT_IP, clientIp)
                .putExtra(KEY_FROM_FACE, fromFace))
        }

        /**
         * These accessors exist so the callback classes can read and change the page's private
         * polling and timer state.
         */
        fun getTimerDisposable(activity: ScanQrCodeOnlineActivity): Disposable = activity.timerDisposable

        fun setTimerDisposable(activity: ScanQrCodeOnlineActivity, disposable: Disposable) {
            activity.timerDisposable = disposable
        }

        fun setStatusPolling(activity: ScanQrCodeOnlineActivity, polling: Boolean) {
            activity.statusPolling = polling
        }

        fun setNeedRefresh(activity: ScanQrCodeOnlineActivity, needRefresh: Boolean) {
            activity.needRefresh = needRefresh
        }

        /** A result ends the polling. */
        fun showResultDialog(activity: ScanQrCodeOnlineActivity, title: String, content: String, btnName: String, listener: View.OnClickListener?) {
            // Clearing the flag stops the poll at its next result, through takeWhile in
            // pollStatus.
            activity.statusPolling = false
            CommonDialogBuilder().title(title).content(content).positiveButton(btnName, listener)
                .showFragment(activity.supportFragmentManager)
        }

        fun handleOnlineCodeInfo(activity: ScanQrCodeOnlineActivity, info: OnlineCodeInfo) = activity.bind(info)

        /** Polls the client until its state leaves status; the login countdown runs meanwhile. */
        fun checkOnlineStatus(activity: ScanQrCodeOnlineActivity, status: QROnlineStatus, info: ClientBaseInfo) {
            // The previous countdown is disposed first, so only one countdown ever runs.
            activity.timerDisposable.dispose()
            // The observer is chosen from smsLogin as it stands at this moment.
            activity.timerDisposable = AppLinkRouter.countdownWithPeriod(6, 2)
                .subscribeWith(if (activity.smsLogin) SmsCodeTimeoutObserver(activity) else LoginTimeoutObserver(activity))
            activity.addDisposable(activity.timerDisposable)
            activity.pollStatus(status, info)
        }
    }

    private var timerDisposable: Disposable = Disposables.disposed()
    private var pollDisposable: Disposable = Disposables.disposed()
    private var statusPolling = false
    private var needRefresh = false
    private var autoLogin = false
    private var smsLogin = false

    override fun getLayoutId(): Int = R.layout.activity_scan_qr_code_online

    override fun initView() {
        initTitleBar(getString(R.string.title_scan_qr_online))
        // Read once; bind clears it after the first automatic login, so a later rebind never sends
        // a login again.
        autoLogin = intent.getBooleanExtra(KEY_FROM_FACE, false)
        findViewById<Button>(R.id.btn_get_sms_code).setOnClickListener {
            // The code goes to the logged-in member's mobile with the LOGIN type.
            addDisposable(UserApi.getVerificationCode(UserManager2.lazyInstance.mobile, VerificationCodeType.LOGIN.name)
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<Any>() {}))
        }
    }

    override fun initData() {
        loadStatus()
    }

    override fun onResume() {
        super.onResume()
        // Reloads once after a login, but not while a poll is already tracking the state.
        if (needRefresh && !statusPolling) {
            needRefresh = false
            loadStatus()
        }
    }

    /** The state of the scanned code's client; a code that cannot be had closes the page. */
    private fun loadStatus() {
        val qrCode = intent.getStringExtra(KEY_QR_CODE) ?: ""
        // An empty qrCode switches to the lookup by the three client extras.
        val request = if (qrCode.isNotEmpty()) UserApi.getQrScanCodeResult(qrCode, true)
        else UserApi.getQrScanCodeOnlineInfo(intent.getStringExtra(KEY_COMMON_CODE), intent.getStringExtra(KEY_CLIENT_NO),
            intent.getStringExtra(KEY_CLIENT_IP), true)
        addDisposable(request.compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<OnlineCodeInfo>() {
                override fun onSuccess(t: OnlineCodeInfo?) {
                    // An empty body leaves the page as it is.
                    t?.let { bind(it) }
                }

                override fun onBusinessError(e: Throwable) {
                    // A business error on the first load closes the page.
                    finish()
                }
            }))
    }

    /** A failed login adds a hundreds digit to the client's state: the state is the last two digits. */
    private fun bind(info: OnlineCodeInfo) {
        // For example, statusCode 135 and statusCode 35 both give stateOf(35).
        val state = QROnlineStatus.stateOf(info.statusCode % 100)
        val base = info.baseInfo
        // Returning here is required because the code below uses base.
        if (state == QROnlineStatus.INVALID || base == null) {
            QrCodeInvalidActivity.start(this)
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_store_name).text = base.storeName
        findViewById<TextView>(R.id.tv_client_num).text = getString(R.string.qr_scan_online_client_num, base.showClientNum ?: "")
        findViewById<TextView>(R.id.tv_online_price).text = info.onlineInfo?.onlineCashText
        // smsLogin is true only for an idle client with verifyType 1. The same flag decides
        // whether login sends a code, which countdown observer runs, and whether an automatic
        // login may happen.
        smsLogin = state == QROnlineStatus.IDLE && info.verifyType == VERIFY_SMS
        findViewById<View>(R.id.layout_sms_code).visibility = if (smsLogin) View.VISIBLE else View.GONE
        // Every state other than OFFLINE, IDLE and ONLINE_35 shows the online text with a button
        // that only closes the page.
        val (stateText, buttonText) = when (state) {
            QROnlineStatus.OFFLINE -> R.string.qr_online_state_offline to R.string.btn_power_on
            QROnlineStatus.IDLE -> R.string.qr_online_state_idle to R.string.btn_qr_login
            QROnlineStatus.ONLINE_35 -> R.string.qr_online_state_locked to R.string.btn_unlock
            else -> R.string.qr_online_state_online to R.string.btn_qr_done
        }
        findViewById<TextView>(R.id.tv_qr_online_status).setText(stateText)
        val button = findViewById<Button>(R.id.btn_qr_online)
        button.setText(buttonText)
        // The listener captures this bind's state and base; the next bind replaces it.
        button.setOnClickListener {
            when (state) {
                QROnlineStatus.OFFLINE -> addDisposable(UserApi.startQrPowerOnClient(base.commonCode, base.clientNo, base.clientIp)
                    .compose(DialogTransformers.createDialogTransformer(this))
                    .subscribeWith(PowerOnResultCallback(true, this, state, base)))
                QROnlineStatus.IDLE -> login(base)
                // doOnNext starts polling on a successful unlock before UnlockResultCallback sees
                // the result.
                QROnlineStatus.ONLINE_35 -> addDisposable(UserApi.startQrUnlockClient(base.commonCode, base.clientNo, base.clientIp)
                    .doOnNext { if (it.operationResult) pollStatus(state, base) }
                    .compose(DialogTransformers.createDialogTransformer(this))
                    .subscribeWith(UnlockResultCallback(true, this, null)))
                else -> finish()
            }
        }
        // No automatic login when an SMS code is needed, since its field would still be empty.
        if (autoLogin && state == QROnlineStatus.IDLE && !smsLogin) {
            autoLogin = false
            login(base)
        }
    }

    /** A refused login is told by the client's state, read again. */
    private fun login(base: ClientBaseInfo) {
        // The code is read from the field when the login is sent; it is null when no SMS is asked
        // for.
        val smsCode = if (smsLogin) findViewById<EditText>(R.id.edt_user_sms_code).text.toString() else null
        addDisposable(UserApi.startQrLoginClient(base.commonCode, base.clientNo, base.clientIp, smsCode)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<CommandResult>(false) {
                override fun onSuccess(t: CommandResult?) {
                    if (t?.operationResult == true) {
                        // Set so that onResume reads the state again once polling has stopped.
                        needRefresh = true
                        checkOnlineStatus(this@ScanQrCodeOnlineActivity, QROnlineStatus.IDLE, base)
                    } else {
                        // A false result takes the same path as a refusal: the state is read
                        // again.
                        onBusinessError(IllegalStateException(t?.message))
                    }
                }

                override fun onBusinessError(e: Throwable) {
                    // The fresh info goes to OnlineCodeCallback.
                    addDisposable(UserApi.getQrScanCodeOnlineInfo(base.commonCode, base.clientNo, base.clientIp, true)
                        .subscribeWith(OnlineCodeCallback(this@ScanQrCodeOnlineActivity)))
                }
            }))
    }

    private fun pollStatus(status: QROnlineStatus, info: ClientBaseInfo) {
        // Disposing the old poll first keeps two polls from running together.
        pollDisposable.dispose()
        // Set before subscribing, or takeWhile would end the stream at its first result.
        statusPolling = true
        pollDisposable = Flowable.interval(POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .concatMap { UserApi.getQrScanCodeOnlineInfo(info.commonCode, info.clientNo, info.clientIp, true) }
            .takeWhile { statusPolling }
            .subscribeWith(OnlineStatusCallback(status, this))
        addDisposable(pollDisposable)
    }
}
