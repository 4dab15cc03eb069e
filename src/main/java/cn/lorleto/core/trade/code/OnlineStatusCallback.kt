/*
 * Handles one status poll and acts only when the server's code maps to a state other than the one
 * the caller expected.
 */
package cn.lorleto.core.trade.code

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.QROnlineStatus

class OnlineStatusCallback(private val status: QROnlineStatus, private val activity: ScanQrCodeOnlineActivity) : ApiSubscriber2<OnlineCodeInfo>(false) {
    /**
     * 比较最新状态
     */
    override fun onSuccess(info: OnlineCodeInfo?) {
        info?.let {
            // On a change, polling and the timer stop before handleOnlineCodeInfo runs. An equal
            // state or null info changes nothing.
            if (status != QROnlineStatus.stateOf(info.statusCode)) {
                ScanQrCodeOnlineActivity.setStatusPolling(activity, false)
                ScanQrCodeOnlineActivity.getTimerDisposable(activity)?.dispose()
                ScanQrCodeOnlineActivity.handleOnlineCodeInfo(activity, info)
            }
        }
    }
}
