/*
 * Turns an online-code response into a result dialog. The leading digit of the status code chooses
 * between login-failed and power-on-failed texts. In every case the OK button passes the same info
 * on to handleOnlineCodeInfo, and a null response shows nothing.
 */
package cn.lorleto.core.trade.code

import android.view.View
import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.OnlineCodeInfo

class OnlineCodeCallback(private val activity: ScanQrCodeOnlineActivity) : ApiSubscriber2<OnlineCodeInfo>(false) {
    override fun onSuccess(info: OnlineCodeInfo?) {
        info?.let {
            // Codes above 1000 are judged by their integer quotient by 1000: 5012 / 1000 = 5 gives
            // the login-failed dialog, while 3001 / 1000 = 3 gives the power-on-failed dialog.
            if (info.statusCode > 1000) {
                if (info.statusCode.div(1000) == 5) {
                    ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_login_failed),
                            activity.getString(R.string.content_login_failed),
                            activity.getString(R.string.dialog_ok_btn),
                            View.OnClickListener {
                                ScanQrCodeOnlineActivity.handleOnlineCodeInfo(activity, info)
                            })
                } else {
                    ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_power_on_failed),
                            activity.getString(R.string.content_power_on_failed),
                            activity.getString(R.string.dialog_ok_btn),
                            View.OnClickListener {
                                ScanQrCodeOnlineActivity.handleOnlineCodeInfo(activity, info)
                            })
                }
            } else {
                // Codes up to 1000 are judged by hundreds instead: 503 / 100 = 5 means login
                // failed and 200 / 100 = 2 means power-on failed. 1000 itself gives 10, so it also
                // falls to power-on failed.
                if (info.statusCode.div(100) == 5) {
                    ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_login_failed),
                            activity.getString(R.string.content_login_failed),
                            activity.getString(R.string.dialog_ok_btn),
                            View.OnClickListener {
                                ScanQrCodeOnlineActivity.handleOnlineCodeInfo(activity, info)
                            })
                } else {
                    ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_power_on_failed),
                            activity.getString(R.string.content_power_on_failed),
                            activity.getString(R.string.dialog_ok_btn),
                            View.OnClickListener {
                                ScanQrCodeOnlineActivity.handleOnlineCodeInfo(activity, info)
                            })
                }
            }
        }
    }
}
