package cn.lorleto.core.manager.ali

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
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

    /** Pays an order string in the app through the Alipay SDK; the SDK's result map, on the main thread. */
    fun pay(activity: Activity?, orderInfo: String?): Flowable<Map<String, String>> =
        Flowable.fromCallable { PayTask(activity).payV2(orderInfo, true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun checkAliPayInstalled(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage(ALIPAY_PACKAGE) != null

    /** Opens a payment gateway's link in the Alipay app. */
    fun openAlipayUrl(context: Context, url: String?) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(ALIPAY_PACKAGE))
    }

    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"
}
