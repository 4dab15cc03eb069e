/*
 * Handles the power-on command reply. A confirmed result stops the activity's shared timer and
 * goes on to check the online status with the given expected status and client info. A rejected
 * reply, a null reply or a business error shows the same power-on-failed dialog with no OK action.
 */
package cn.lorleto.core.trade.code

import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.ClientBaseInfo
import cn.lorleto.core.data.CommandResult
import cn.lorleto.core.data.QROnlineStatus

class PowerOnResultCallback(private val shouldRefresh: Boolean, private val activity: ScanQrCodeOnlineActivity, private val status: QROnlineStatus, private val info:ClientBaseInfo) :
        ApiSubscriber2<CommandResult>(false) {
    override fun onSuccess(result: CommandResult?) {
        // A null result counts as failure, because null == true is false.
        if (result?.operationResult == true) {
            if (shouldRefresh) {
                ScanQrCodeOnlineActivity.setNeedRefresh(activity, true)
            }
            ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
            ScanQrCodeOnlineActivity.checkOnlineStatus(activity, status, info)
        } else {
            ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_power_on_failed),
                    activity.getString(R.string.content_power_on_exception),
                    activity.getString(R.string.dialog_ok_btn), null)
        }
    }

    override fun onBusinessError(e: Throwable) {
        ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_power_on_failed),
                activity.getString(R.string.content_power_on_exception),
                activity.getString(R.string.dialog_ok_btn), null)
    }
}
