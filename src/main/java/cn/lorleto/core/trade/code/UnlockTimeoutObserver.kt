/*
 * Ends the wait that starts after a successful unlock command. On tick value 6 (6 - 6 = 0) it
 * stops the shared timer and shows an unlock-failed dialog with no OK action.
 */
package cn.lorleto.core.trade.code

import cn.lorleto.core.R
import cn.lorleto.core.common.CountdownObserver

class UnlockTimeoutObserver(private val activity: ScanQrCodeOnlineActivity) : CountdownObserver<Long>() {
    override fun onNext(t: Long) {
        val time = 6 - t
        when {
            time == 0L -> {
                ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
                ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_unlock_failed),
                        activity.getString(R.string.content_unlock_failed),
                        activity.getString(R.string.dialog_ok_btn), null)
            }
        }
    }
}
