package cn.lorleto.core.manager.ali

import android.app.Activity
import com.alipay.sdk.app.AuthTask
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's calls into the Alipay SDK.
 */
object AliPayHelper {

    /** Alipay authorization with the server's auth string; the SDK's result map, on the main thread. */
    fun loginAuth(activity: Activity?, authInfo: String?): Flowable<Map<String, String>> =
        Flowable.fromCallable { AuthTask(activity).authV2(authInfo, true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
