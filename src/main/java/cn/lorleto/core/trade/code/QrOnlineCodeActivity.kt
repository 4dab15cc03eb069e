/*
 * Reacts to the result of an unlock command. A successful result shows a toast chosen by fromFace
 * and starts a lifecycle-bound countdown. Each tick of the countdown calls callStartRealLogin
 * until the tick equals the seconds given to CountdownObserver, and then the timer is disposed and
 * the result message is shown. Failures and errors dispose any running timer and show a retry
 * toast. Each path disposes timeSubscription before replacing or abandoning it, so a new countdown
 * never overlaps the one it held.
 */
package cn.lorleto.core.trade.code

import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.data.ClientBaseInfo
import cn.lorleto.core.data.CommandResult
import cn.lorleto.core.data.QROnlineStatus
import cn.lorleto.core.rx.RxTransformers
import cn.lorleto.core.rx.SimpleSubscriber
import cn.lorleto.core.util.ToastUtils
import cn.lorleto.core.util.TimerUtils

class QrOnlineCodeActivity {

    inner class UnlockResultObserver(private val activity: QrOnlineCodeActivity, private val fromFace: Boolean, private val status: QROnlineStatus?, private val info: ClientBaseInfo?, private val paramStr: String?, showLoading: Boolean) : ApiObserver<CommandResult>(showLoading) {

        // Retries the login on every tick until the countdown runs out.
        inner class CountdownObserver(private val seconds: Long, private val t: CommandResult) : SimpleSubscriber<Long>() {

            override fun onNext(aLong: Long) {
                // With seconds set to 6, a tick of 6 gives 0 and ends the countdown, while any
                // other tick, such as 4, triggers another login attempt.
                if (seconds - aLong == 0L) {
                    timeSubscription?.dispose()
                    ToastUtils.show(t.message)
                } else {
                    activity.callStartRealLogin(status, info, fromFace)
                }
            }
        }

        override fun onSuccess(t: CommandResult?) {
            // A null result counts as a failure.
            if (t != null && t.operationResult) {
                if (fromFace) {
                    ToastUtils.show("已成功解锁，稍后将自动上机计费")
                } else {
                    ToastUtils.show("已成功解锁，您可以输入卡号密码进行上机")
                }
                timeSubscription?.dispose()
                // The timer is bound to the activity lifecycle and is also registered with the
                // activity through addDisposable.
                timeSubscription = TimerUtils.countdown(6L, 2L).compose(RxTransformers.bindToLifecycle(activity)).subscribeWith(CountdownObserver(6L, t))
                activity.addDisposable(timeSubscription)
            } else {
                timeSubscription?.dispose()
                ToastUtils.show("解锁失败，请重试")
            }
        }

        override fun onError(e: Throwable) {
            timeSubscription?.dispose()
            // A non-empty paramStr selects the wrong-code toast, and a null or empty one selects
            // the generic failure toast.
            if (!paramStr.isNullOrEmpty()) {
                ToastUtils.show("解锁码错误，请重试")
            } else {
                ToastUtils.show("解锁失败，请重试")
            }
        }
    }

}
