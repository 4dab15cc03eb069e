/*
 * Handles the unlock command reply. On success it replaces the activity's shared timer with a new
 * countdown watched by UnlockTimeoutObserver. On any failure it stops the timer and shows an
 * unlock dialog, and errorMessage only picks which failure texts a business error shows.
 */
package cn.lorleto.core.trade.code

import cn.lorleto.core.R
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.CommandResult

class UnlockResultCallback(private val shouldRefresh: Boolean, private val activity: ScanQrCodeOnlineActivity, private val errorMessage: String?) : ApiSubscriber2<CommandResult>(false) {

    override fun onSuccess(result: CommandResult?) {
        if (result?.operationResult == true) {
            if (shouldRefresh) {
                ScanQrCodeOnlineActivity.setNeedRefresh(activity, true)
            }
            ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
            // The old timer is disposed first because setTimerDisposable overwrites the only
            // reference to it. The new countdown, with arguments 6 and 2, passes through the
            // activity's dialog transformer before UnlockTimeoutObserver subscribes.
            ScanQrCodeOnlineActivity.setTimerDisposable(activity, AppLinkRouter.countdownWithPeriod(6, 2)
                    .compose(DialogTransformers.createDialogTransformer(activity))
                    .subscribeWith(UnlockTimeoutObserver(activity)))
            // Reads back the countdown just stored and registers it through the activity's
            // addDisposable.
            activity.addDisposable(ScanQrCodeOnlineActivity.getTimerDisposable(activity))
        } else {
            ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
            ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_unlock_error),
                    activity.getString(R.string.content_unlock_error),
                    activity.getString(R.string.dialog_ok_btn), null)
        }
    }

    override fun onBusinessError(e: Throwable) {
        ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
        // A null or empty message selects the unlock-failed texts; any other message selects the
        // unlock-error texts.
        if (errorMessage == null || errorMessage.isEmpty()) {
            ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_unlock_failed),
                    activity.getString(R.string.content_unlock_failed),
                    activity.getString(R.string.dialog_ok_btn), null)
        } else {
            ScanQrCodeOnlineActivity.showResultDialog(activity, activity.getString(R.string.title_unlock_error),
                    activity.getString(R.string.content_unlock_error),
                    activity.getString(R.string.dialog_ok_btn), null)
        }
    }
}
