/*
 * Turns an RxJava subscriber's results and errors into two overridable callbacks, onSuccess and
 * onBusinessError. Every value from onNext goes straight to onSuccess. onError sorts the Throwable
 * by type and shows a short toast when the constructor flag allows, then passes the error on to
 * onBusinessError. ApiException carries the server's outcome: a success code reaches onSuccess as
 * null, and a few order and balance codes go to onBusinessError with no toast.
 */
package cn.lorleto.core.common.network

import android.net.ParseException
import com.app.uicomponent.AppContextHolder
import cn.lorleto.core.common.util.NetworkUtil
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.event.LogoutEvent
import com.google.gson.JsonParseException
import io.reactivex.subscribers.DisposableSubscriber
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * 为了处理http接口错误的, 让用户获取错误内容
 */
abstract class ApiSubscriber2<T>(needShowToast: Boolean = true) : DisposableSubscriber<T>() {

    /**
     * Fixed at construction; when false, every toast from onError is suppressed, but the callbacks
     * still run.
     */
    private val needShowToast: Boolean

    init {
        this.needShowToast = needShowToast
    }

    override fun onComplete() {

    }

    final override fun onNext(t: T) {
        onSuccess(t)
    }

    final override fun onError(e: Throwable) {
        e.printStackTrace()
        if (e is ApiException) {
            // A success code arriving as an error carries no payload, so onSuccess gets null; this
            // is why onSuccess takes T?.
            if (e.isSuccess()) {
                onSuccess(null)
                return
            } else if (e.isReservationChoseFailed() || e.isCheckBalanceFailed() ||
                    e.isCheckBalanceZeroFailed() || e.isGenerateOrderFailed()) {
                // These business failures are left for the subclass to present, so no toast is
                // shown, and the return skips the later onBusinessError call.
                try {
                    onBusinessError(e)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

                return
            }
            // An account problem posts a logout event and still falls through to the toast and to
            // onBusinessError.
            if (e.isAccountException()) {
                EventBus.getDefault().post(LogoutEvent(true))
            }
            showToast(e.getMsg())
        } else if (e is JsonParseException || e is JSONException
                || e is ParseException) {
            showToast("数据解析出错啦，请稍后再试")
        } else if (e is UnknownHostException) {
            showToast("服务器连接失败")
        } else if (e is SocketTimeoutException) {
            showToast("网络连接超时,请重试")
        } else if (e is ConnectException) {
            // A refused connection is split by whether the device has any network at all; the !!
            // throws if no application context is held.
            val context = AppContextHolder.getApplicationContext()
            val isNetWorkAvailable = NetworkUtil.isNetworkAvailable(context!!)
            if (isNetWorkAvailable) {
                showToast("服务器连接失败")
            } else {
                showToast("网络已断开，请检查网络连接")
            }
        } else {
            showToast("服务器出错啦，请稍后再试")
        }
        // Exceptions from the subclass handler are printed and swallowed, so onError itself does
        // not throw.
        try {
            onBusinessError(e)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

    protected open fun onSuccess(t: T?) {
    }

    protected open fun onBusinessError(e: Throwable) {
    }

    /**
     * 提示错误信息
     */
    private fun showToast(msg: String?) {
        if (needShowToast) {
            ToastUtils.showShort(msg)
        }
    }
}
