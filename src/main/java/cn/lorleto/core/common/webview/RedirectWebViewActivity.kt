/*
 * Hosts a Tencent X5 WebView that loads a URL from the intent and serves as the native side of a
 * JavaScript bridge. start() puts the URL and a close-button flag into the intent; initView()
 * reads them, and initWebView() builds, configures and loads the view. Page progress, load end and
 * title updates go from the WebView clients and the bridge into mHandler, which updates the
 * progress bar and toolbar on its looper. Bridge calls either open native screens by matching
 * app-scheme paths in handleJumpUrl, or answer the page by calling a named JavaScript callback
 * through answerPage.
 */
package cn.lorleto.core.common.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.ShareUtil
import cn.lorleto.core.common.util.StringUtil
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.jsapi.JsCallNativeAPI
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.main.message.MainTabEvent
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.point.PointTaskActivity
import cn.lorleto.core.setting.WalletActivity
import cn.lorleto.core.setting.authcard.NoAuthCardActivity
import cn.lorleto.core.trade.coupon.CouponListActivity

import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.umeng.socialize.media.UMImage

import kotlinx.android.synthetic.main.activity_redirect_webview.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import app.analytics.AnalyticsReporter

/**
 * 处理webview重定向跳转
 */
class RedirectWebViewActivity : BaseActivity(), JsBridgeCallback {
    /**
     * Start URL from the intent, kept after navigation: handleJumpUrl reads actId from it and
     * isOwnPage compares the current page's host against its host.
     */
    private var webUrl: String? = null

    /**
     * Created lazily in initWebView and reused. onDestroy tears it down.
     */
    private var webview: WebView? = null

    /**
     * When true the close button shows from the start. Otherwise shouldOverrideUrlLoading can
     * still reveal it later.
     */
    private var isNeedClose = false
    private var isNeedShare = false

    /**
     * Written by the "Myhome/sw" route and read by mHandler when it handles
     * MSG_WEBVIEW_HOME_UPDATE_UI, so the toolbar gets the value current at delivery time.
     */
    private var webViewTitle: String = ""

    /**
     * Filled from the start URL's actId parameter on the first handleJumpUrl call with it empty,
     * then reused.
     */
    private var activityId: String = ""

    /**
     * Every http(s) URL loaded through shouldOverrideUrlLoading, kept in first-seen order. A
     * repeat means the page looped back, and that shows the close button.
     */
    private var loadHistoryUrls = ArrayList<String>()

    /**
     * Replaced in initView by the id from UserManager2 when that id is non-empty.
     */
    private var wxProgrameId: String = "YOUR_WECHAT_MINI_PROGRAM_ID"

    /**
     * Bound to the looper of the thread that builds the activity, so views are touched only there
     * no matter which thread the clients or bridge post from.
     */
    internal var mHandler: Handler = object : Handler(Looper.myLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Shows the bar only while progress is below 100. For example 45 sets the value
                // and shows it, while 100 only sets the value, and MSG_WEBVIEW_LOADOVER hides it.
                MSG_WEBVIEW_LOADING -> progress_bar.run { progress = msg.obj as Int; if (progress < 100) visibility = View.VISIBLE }
                MSG_WEBVIEW_LOADOVER -> progress_bar.visibility = View.GONE
                MSG_WEBVIEW_HOME_UPDATE_UI -> setToolbarTitle(webViewTitle)
            }
            super.handleMessage(msg)
        }
    }

    override fun reportEvent(param: String) {
        // 埋点分析
        trackEvent(param)
    }

    /**
     * 上报服务端时间戳
     */
    private fun trackEvent(event: String) {
        // The event carries the time read here as the event_time parameter alongside the event
        // name from the page.
        val serverTime = DateUtil.getCurrentTime()
        val params = HashMap<String, String>()
        params.put("event_time", serverTime)
        AnalyticsReporter.reportEventWithParams(this, event, params)
    }

    /**
     * 分享微信小程序
     */
    override fun share(title: String, imageUrl: String, path: String) {
        // 变成微信小程序分享
        ShareUtil.shareMiniProgram(this,
                "https://share.app.example/h5/vipcenter/index.html",
                title,
                title,
                UMImage(this, imageUrl),
                path,
                wxProgrameId,
                null)
                .share()
    }

    /**
     * Builds the WebView with the application context and configures it only on the first call. A
     * null or empty URL leaves the view empty and loads nothing.
     */
    private fun initWebView(url: String?) {
        if (webview == null) {
            webview = WebView(application)
            layout_webview_root.addView(webview)
            configWebView()
        }
        LogUtil2.e("debug", "initWebView() url is = $url")
        if (url == null || url.isEmpty()) {
            return
        }
        webview?.run {
            loadUrl(url)
        }
    }


    private fun configWebView() {
        webview?.run {
            // Both clients are fields declared further down. They are set here at call time, which
            // is after construction, so they are already initialised.
            webViewClient = client
            webChromeClient = chromeClient

            view?.isClickable = true

            val settings: WebSettings? = settings
            settings?.javaScriptEnabled = true// 设置支持js
            settings?.javaScriptCanOpenWindowsAutomatically = true

            settings?.allowFileAccess = true // 设置可以访问文件
            settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 支持内容重新布局
            settings?.setSupportZoom(true) // 支持缩放
            settings?.builtInZoomControls = false // 设置显示缩放按钮
            settings?.useWideViewPort = true
            settings?.setSupportMultipleWindows(false)
            settings?.loadWithOverviewMode = true

            settings?.setAppCacheEnabled(true)
            settings?.domStorageEnabled = true
            settings?.setGeolocationEnabled(true)// 支持地理位置

            settings?.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
            settings?.pluginState = WebSettings.PluginState.ON_DEMAND
            settings?.cacheMode = WebSettings.LOAD_DEFAULT
            settings?.textZoom = 100
            settings?.blockNetworkImage = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings?.mixedContentMode = MIXED_CONTENT_COMPATIBILITY_MODE
            }

            // Appends " app/" to the default agent so pages can tell they run inside the app.
            val userAgentString = settings?.userAgentString + " app/"

            settings?.userAgentString = userAgentString

            // Exposes the bridge to page scripts as window.appObject. JsCallNativeAPI receives
            // this activity as its JsBridgeCallback.
            addJavascriptInterface(JsCallNativeAPI(this@RedirectWebViewActivity), "appObject")
        }
    }

    override fun initView() {
        // The close flag defaults to false when the extra is missing.
        webUrl = intent.getStringExtra(KEY_URL)

        isNeedClose = intent.getBooleanExtra(KEY_NEED_CLOSE, false)

        wxProgrameId = if (TextUtils.isEmpty(UserManager2.lazyInstance.wechatProId)) {
            "YOUR_WECHAT_MINI_PROGRAM_ID"
        } else {
            UserManager2.lazyInstance.wechatProId
        }

        if (isNeedClose) {
            btn_close.visibility = View.VISIBLE
        } else {
            btn_close.visibility = View.GONE
        }
        btn_close.setOnClickListener {
            finish()
        }

        if (!webUrl.isNullOrEmpty()) {
            // Only an exact "1" counts. For example ?needShare=1 gives true, and ?needShare=true
            // gives false.
            isNeedShare = ("1" == StringUtil.getValueByName(webUrl, "needShare"))
        }

        btn_share.setOnClickListener {
            webview?.run {
                // Hands sharing to the page's own shareApi() function. The page can then call back
                // into share() through the bridge.
                loadUrl("javascript:shareApi()")
            }
        }

        initWebView(webUrl)
    }

    override fun handleJumpUrl(path: String?, param: String) {
        // Parses actId once and caches it, so later calls reuse the value even after the page
        // navigates.
        if (activityId == null || activityId.isEmpty()) {
            activityId = if (!webUrl.isNullOrEmpty()) {
                StringUtil.getValueByName(webUrl, "actId")
            } else {
                ""
            }
        }
        LogUtil2.e("debug", "jump enter get activityId = $activityId")
        // Paths not listed here are ignored. Most routes first check isBindCard and send users
        // without a bound card to NoAuthCardActivity instead.
        when (path) {
            "wangyoo://my/coupon" -> {
                // 跳转到我的消费优惠券列表
                if (UserManager2.lazyInstance.isBindCard) {
                    CouponListActivity.start(this@RedirectWebViewActivity)
                } else {
                    NoAuthCardActivity.start(this@RedirectWebViewActivity)
                }
            }
            "wangyoo://recharge" -> {
                // 跳转到充值
                if (UserManager2.lazyInstance.isBindCard) {
                    AppLinkRouter.openRecharge(this@RedirectWebViewActivity)
                } else {
                    NoAuthCardActivity.start(this@RedirectWebViewActivity)
                }
            }
            "wangyoo://vipCity" -> {
                //跳转到星会员主页面
                if (UserManager2.lazyInstance.isBindCard) {
                    AppLinkRouter.openYuLeCard(this@RedirectWebViewActivity, UserManager2.lazyInstance.isStarNewMemberCard, false, false, true, "", "")
                } else {
                    NoAuthCardActivity.start(this@RedirectWebViewActivity)
                }
            }
            "wangyoo://mall/home" -> {
                // Posts tab index 0 before starting MainActivity, so a subscriber that is already
                // registered receives it. The activity then closes itself.
                EventBus.getDefault().post(MainTabEvent(0))
                MainActivity.start(this@RedirectWebViewActivity)
                finish()
            }
            "wangyoo://my/wallet/balance" -> {
                if (UserManager2.lazyInstance.isBindCard) {
                    WalletActivity.launch(this@RedirectWebViewActivity, WalletActivity.accountPageId)
                } else {
                    NoAuthCardActivity.start(this@RedirectWebViewActivity)
                }
            }
            //积分城跳转
            "wangyoo://creditCity" -> {
                if (UserManager2.lazyInstance.isBindCard) {
                    PointTaskActivity.start(this@RedirectWebViewActivity)
                } else {
                    NoAuthCardActivity.start(this@RedirectWebViewActivity)
                }
            }
            "wangyoo://app/home" -> {
                // 跳转到首页
                MainActivity.start(this@RedirectWebViewActivity)
                // Unlike mall/home, no tab event is posted, so the main screen keeps its current
                // tab.
                finish()
            }
            "wangyoo://mall/goodsDetail" -> {
                // 跳转到商品详情
                val goodsId = StringUtil.getValueByName(param, "goodsId")
                // A missing or empty goodsId opens nothing. A present one is expected to be a
                // decimal integer, because toInt() is applied to it.
                if (goodsId != null && goodsId.isNotEmpty()) {
                    MallGoodsDetailActivity.start(this@RedirectWebViewActivity,
                            MallGoods(goodsId.toInt(), 0, "", "", "", 0.0, 0.0, 0, 0, 1, 1))
                }
            }
            "wangyoo://Myhome/sw" -> {
                val title = StringUtil.getValueByName(param, "title")
                // The title is not set directly. It goes through mHandler, which applies it on its
                // looper.
                webViewTitle = title
                mHandler?.sendEmptyMessage(MSG_WEBVIEW_HOME_UPDATE_UI)
            }
            "wangyoo://H5Activity/ChildPage/sw" -> {
                mHandler?.sendEmptyMessage(MSG_WEBVIEW_CHILD_UPDATE_UI)
            }
        }
    }

    override fun nativeShareByType(param: String) {}

    override fun checkOrderStatus(param: String) {}

    override fun prePay(param: String) {}

    override fun nativeShare(param: String) {
    }

    /** Answers the page: its function callback gets the value. */
    private fun answerPage(callback: String, value: String) = runOnUiThread {
        // JSONObject.quote turns the value into a JS string literal. For example ab"c is sent as
        // callback("ab\"c"), so JSON payloads reach the page as strings it must parse.
        webview?.loadUrl(JsCallNativeAPI.JS_FUNCTION_START + callback + "(" + JSONObject.quote(value) + ")")
    }

    /**
     * param is the name of the page's callback, not data. The same holds for the other answering
     * methods.
     */
    override fun getAppVersion(param: String) = answerPage(param, AppLinkRouter.versionName)

    /** The page shown is on the host the app opened this view with, not one that a link led elsewhere. */
    private fun isOwnPage() = Uri.parse(webview?.url ?: "").host == Uri.parse(webUrl ?: "").host

    /**
     * Checks the host on the UI thread so the WebView's current URL is read there. The nested
     * answerPage call then runs immediately.
     */
    override fun getLocationInfo(param: String) = runOnUiThread {
        if (isOwnPage()) answerPage(param, JsonUtil2.toJson(UserManager2.lazyInstance.location))
    }

    override fun getUserInviteInfo(param: String) {}

    override fun getUserLoginInfo(param: String) = runOnUiThread {
        // Only pages on the start URL's host get this. A null token is sent as an empty string.
        // The object is stringified, so the page receives e.g.
        // "{\"isLogin\":true,\"token\":\"\",\"userId\":...}".
        if (isOwnPage()) answerPage(param, JSONObject()
            .put("isLogin", UserManager2.lazyInstance.isLoggedIn())
            .put("token", UserManager2.lazyInstance.getToken() ?: "")
            .put("userId", UserManager2.lazyInstance.getUserId()).toString())
    }

    /** "dark": light text on a dark page; else dark text. */
    override fun setStatusBarStyle(param: String) {
        runOnUiThread {
            if (param == "dark") QMUIStatusBarHelper.setStatusBarDarkMode(this) else QMUIStatusBarHelper.setStatusBarLightMode(this)
        }
    }

    override fun nativeBack() {
        finish()
    }

    override fun getStatusBarInfo(param: String) =
        answerPage(param, JSONObject().put("height", QMUIStatusBarHelper.getStatusbarHeight(this)).toString())

    override fun openNewWebView(param: String) = runOnUiThread {
        // param is used as the URL of a new instance of this activity, opened without the close
        // button.
        if (isOwnPage()) start(this, param)
    }

    override fun onBackPressed() {
        // Steps back through the page history first. The activity closes only when there is
        // nothing left to go back to.
        if (webview != null && webview!!.canGoBack()) {
            webview!!.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        mHandler?.run {
            // Drops all pending progress and title messages so none reaches views after
            // destruction.
            removeCallbacksAndMessages(null)
        }

        webview?.let {
            // Detaches the view before destroying it. Then it stops loading, disables JS and
            // clears it, and any throwable from destroy() is swallowed.
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }

            it.stopLoading()

            it.settings?.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()

            try {
                it.destroy()
            } catch (ex: Throwable) {
            }
        }
    }

    /***************************************************************************
     * 以下为webview 的相关配置
     */
    private val client = object : WebViewClient() {

        override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            webView.stopLoading()
            webView.clearView()
            mHandler?.sendEmptyMessage(MSG_WEBVIEW_LOADERROR)
            super.onReceivedError(webView, errorCode, description, failingUrl)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            mHandler?.sendEmptyMessage(MSG_WEBVIEW_LOADOVER)
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (!TextUtils.isEmpty(url)) {
                // These two prefixes return false, so the WebView loads them itself, without
                // history tracking.
                if (url.startsWith("https://careers.app.example/") || url.startsWith("https://careers-m.app.example/")) {
                    return false
                }
                // 非http(s)链接(电话、应用链接等)交由外部应用打开
                if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) {
                    // Hands tel:, app links and other non-http(s) schemes to the system. If no app
                    // takes them, the exception is swallowed, and true always keeps the WebView
                    // from loading them.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                    }
                    return true
                }
                // For example A, then B, then A again: the third load finds A recorded and shows
                // the close button, so a redirect loop can still be left.
                if (loadHistoryUrls.contains(url)) {
                    btn_close.visibility = View.VISIBLE
                } else {
                    loadHistoryUrls.add(url)
                }
                view.loadUrl(url)
            } else {
                // An empty URL is passed on to loadUrl unchanged.
                view.loadUrl(url)
            }
            return true
        }

        override fun onReceivedError(webView: WebView, webResourceRequest: WebResourceRequest, webResourceError: WebResourceError) {
            // Only main-frame failures blank the page. A failing image or script leaves the loaded
            // page as it is.
            if (webResourceRequest.isForMainFrame) {
                webView.stopLoading()
                webView.clearView()
                mHandler?.sendEmptyMessage(MSG_WEBVIEW_LOADERROR)
            }
            super.onReceivedError(webView, webResourceRequest, webResourceError)
        }
    }


    private val chromeClient = object : WebChromeClient() {

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return super.onJsConfirm(view, url, message, result)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            mHandler?.run {
                // Removes pending progress messages before sending, so the bar gets the latest
                // value. For example a queued 30 followed by 60 delivers only 60.
                removeMessages(MSG_WEBVIEW_LOADING)
                sendMessage(Message().apply {
                    what = MSG_WEBVIEW_LOADING
                    obj = newProgress
                })
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String) {
            super.onReceivedTitle(view, title)
            LogUtil2.e("debug", "title is: " + title)
            // Sets the toolbar from the page title directly. A later "Myhome/sw" route or a later
            // title replaces it.
            setToolbarTitle(title)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_redirect_webview
    }


    companion object {
        private const val KEY_URL = "url"
        private const val KEY_NEED_CLOSE = "need_close"

        /**
         * Message.what codes shared between the WebView clients, the bridge routes and mHandler.
         */
        const val MSG_WEBVIEW_LOADING = 0
        const val MSG_WEBVIEW_LOADOVER = 1
        const val MSG_WEBVIEW_LOADERROR = 2
        const val MSG_WEBVIEW_HOME_UPDATE_UI = 3
        const val MSG_WEBVIEW_CHILD_UPDATE_UI = 4

        /**
         * Used as the mixed-content mode in configWebView, and applied only on Lollipop and later.
         */
        const val MIXED_CONTENT_COMPATIBILITY_MODE = 2

        /**
         * Does nothing for a null context. needClose defaults to false, so the close button starts
         * hidden.
         */
        fun start(context: Context?, url: String, needClose: Boolean = false) {
            context?.let {
                val intent: Intent = Intent(it, RedirectWebViewActivity::class.java).apply {
                    putExtra(KEY_URL, url)
                    putExtra(KEY_NEED_CLOSE, needClose)
                }
                it.startActivity(intent)
            }
        }
    }
}
