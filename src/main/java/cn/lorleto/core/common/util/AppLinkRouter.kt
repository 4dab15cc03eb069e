package cn.lorleto.core.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.lorleto.core.common.webview.CustomFullScreenWebViewActivity
import cn.lorleto.core.common.webview.RedirectWebViewActivity
import cn.lorleto.core.trade.code.ScanQrCodeOnlineActivity
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.Store
import cn.lorleto.core.trade.recharge.RechargeActivity
import cn.lorleto.core.trade.order.online.OnlineOrderDetailActivity
import cn.lorleto.core.yulecard.YuLeCardActivity
import com.app.uicomponent.AppContextHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The app's router: web pages, system settings and the app's own version.
 */
object AppLinkRouter {

    /** The versionName of the installed app, "" when unknown. */
    fun getVersionName(): String {
        val context = AppContextHolder.getApplicationContext() ?: return ""
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Opens a web page in the app: full screen (campaigns, the points page) or with a title bar, which
     * shows the page's own title. marketing marks a marketing page, which opens the same way.
     */
    fun openWebUrl(context: Context?, url: String?, title: String? = null, fullScreen: Boolean = false, marketing: Boolean = false) {
        if (context == null || url.isNullOrEmpty()) return
        if (fullScreen) CustomFullScreenWebViewActivity.start(context, url) else RedirectWebViewActivity.start(context, url)
    }

    // Settings and update screens: agreement pages, the hotline, the download page, this build's version.
    fun openUrl(context: Context?, url: String?, title: String?, fullScreen: Boolean) =
        openWebUrl(context, url, title, fullScreen)

    // The home page's agreements and notices.
    fun openWebPage(context: Context?, url: String?, title: String?, fullScreen: Boolean) = openWebUrl(context, url, title, fullScreen)

    fun openInAppWebPage(context: Context?, url: String?, title: String?, fullScreen: Boolean) = openWebUrl(context, url, title, fullScreen)

    /** Outside the app, in the system's browser. */
    fun openUrlInBrowser(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
    }

    /** Calls the number (the caller holds CALL_PHONE). */
    fun dialPhone(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }

    @get:JvmName("versionNameValue")
    val versionName: String
        get() = getVersionName()

    /** The versionCode of the installed app, 0 when unknown. */
    val versionCode: Int
        get() {
            val context = AppContextHolder.getApplicationContext() ?: return 0
            @Suppress("DEPRECATION")
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }

    /** This app's page in the system settings, where permissions are granted. */
    fun openAppSettings(context: Context?) {
        if (context == null) return
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
    }

    /** The go-online page of the client a scanned PC code names (clientIp also stands as the last argument). */
    fun scanQrCodeOnline(context: Context?, qrCode: String, commonCode: String, clientNo: String, clientIp: String) {
        ScanQrCodeOnlineActivity.start(context, qrCode, commonCode, clientNo, clientIp, false)
    }

    /** The same page after a face check: the member goes online there without tapping. */
    fun startFromFaceScanQrCodeOnlineActivity(context: Context?, qrCode: String, commonCode: String, clientNo: String, clientIp: String) {
        ScanQrCodeOnlineActivity.start(context, qrCode, commonCode, clientNo, clientIp, true)
    }

    /** Ticks 0 to count, period seconds apart, on the main thread. */
    fun countdownWithPeriod(count: Long, period: Long): Observable<Long> =
        Observable.interval(0, period, TimeUnit.SECONDS).take(count + 1).observeOn(AndroidSchedulers.mainThread())

    /** 138****0000; null stays null. */
    fun maskMobile(mobile: String?): String? {
        if (mobile == null || mobile.length < 7) return mobile
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length - 4)
    }

    /** *三 for a name of two characters, 张*三 for longer ones. */
    fun maskName(name: String?): String {
        if (name.isNullOrEmpty()) return ""
        return if (name.length <= 2) "*" + name.substring(name.length - 1)
        else name.substring(0, 1) + "*".repeat(name.length - 2) + name.substring(name.length - 1)
    }

    /** The first and last four characters, the rest as *. */
    fun maskIdCard(idCard: String?): String {
        if (idCard.isNullOrEmpty() || idCard.length <= 8) return idCard ?: ""
        return idCard.substring(0, 4) + "*".repeat(idCard.length - 8) + idCard.substring(idCard.length - 4)
    }

    /** A reservation's detail. */
    fun openOnlineOrder(context: Context?, order: OnlineOrderInfo) {
        OnlineOrderDetailActivity.Launcher.start(context, order)
    }

    /** A reservation's detail, under the name the home card and the online page use. */
    fun openReservationOrder(context: Context?, order: OnlineOrderInfo) = openOnlineOrder(context, order)

    /** The member cards' page; newCard marks the new kind of card. */
    fun startMemberCardPage(context: Context?, newCard: Boolean, fromHome: Boolean, fromCoupon: Boolean, fromWeb: Boolean, url: String, title: String) {
        YuLeCardActivity.start(context, newCard)
    }

    /** Ticks 0 to seconds, a second apart, on the main thread: a countdown's seconds gone. */
    fun countdownDuration(seconds: Long): Observable<Long> = countdownWithPeriod(seconds, 1)

    /** Ticks 0 to 60, a second apart, on the main thread: the wait before another SMS code. */
    fun verificationCodeCountdown(): Observable<Long> = countdownWithPeriod(60, 1)

    /**
     * The recharge page; the coupon, when given, is chosen there, in the store given or else the first one.
     * fromWallet tells that the wallet opened it; the page is the same.
     */
    fun openRecharge(context: Context?, fromWallet: Boolean = false, coupon: Coupon? = null, store: Store? = null) =
        RechargeActivity.start(context, coupon, store)

    /** openRecharge under the names the coupon list and the web pages use. */
    fun openRechargeSelect(context: Context?, fromWallet: Boolean, coupon: Coupon?, store: Store? = null) =
        openRecharge(context, fromWallet, coupon, store)

    fun startRecharge(context: Context?) = openRecharge(context)

    /** The member cards' page, under the name the coupon list uses. */
    fun openYuLeCard(context: Context?, newCard: Boolean, fromHome: Boolean, fromCoupon: Boolean, fromWeb: Boolean, url: String, title: String) =
        startMemberCardPage(context, newCard, fromHome, fromCoupon, fromWeb, url, title)
}
