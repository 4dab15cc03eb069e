/*
 * Ends the SMS-code login wait when the countdown reaches tick value 6 (6 - 6 = 0). It stops the
 * shared timer and shows a login-failed dialog.
 */
package cn.lorleto.core.trade.code

import android.view.View
import android.widget.EditText
import cn.lorleto.core.R
import cn.lorleto.core.common.CountdownObserver

class SmsCodeTimeoutObserver(private val activity: ScanQrCodeOnlineActivity) : CountdownObserver<Long>() {
    override fun onNext(t: Long) {
        val time = 6 - t
        when {
            time == 0L -> {
                ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
                ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_login_failed),
                        activity.getString(R.string.content_login_failed),
                        activity.getString(R.string.dialog_ok_btn), View.OnClickListener {
                    // Pressing OK empties the edt_user_sms_code input found in the activity's
                    // current layout.
                    activity.findViewById<EditText>(R.id.edt_user_sms_code).text.clear()
                })
            }
        }
    }
}
