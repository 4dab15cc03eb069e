/*
 * Hosts a full-screen Tencent X5 WebView that loads the URL passed in the launching intent and
 * exposes a JavaScriptAPI bridge, built with this activity, to pages as "appObject". The
 * WebViewClient and WebChromeClient never touch views themselves. They post codes to mHandler,
 * which shows page progress and switches the title bar, margin and share button. handleNativeLink
 * posts to the same handler for its "/sw" links. initView must run first: it reads the URL extra,
 * resolves the mini program id, then lazily creates, configures and loads the WebView. onDestroy
 * empties the handler queue before tearing the WebView down.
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
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.YuLeCardType
import cn.lorleto.core.data.jsapi.JavaScriptAPI
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.ShareUtil
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.message.MainTabEvent
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.setting.WalletActivity
import cn.lorleto.core.setting.authcard.NoAuthCardActivity
import cn.lorleto.core.trade.coupon.CouponListActivity
import cn.lorleto.core.yulecard.YuLeCardActivity

import app.analytics.AnalyticsReporter
import com.app.uicomponent.util.ResourceHelper2
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import org.greenrobot.eventbus.EventBus

class CustomFullScreenWebViewActivity : BaseActivity(), WebViewActions {

    // 启动连接
    private var webUrl: String? = null

    /**
     * Null until initWebView creates it on the first initView call. onDestroy detaches and
     * destroys it.
     */
    private var webView: WebView? = null


    // 小程序ID
    private var wxProgramId = "YOUR_MINI_PROGRAM_ID"

    /**
     * Handed to ShareUtil in shareContent; each callback body is empty, so share outcomes are not
     * acted on here.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity, so each branch below changes
     * views on that thread whichever thread posted the code.
     */
    internal var mHandler: Handler = object : Handler(Looper.myLooper()) {
        override fun handleMessage(msg: Message) {
            // 判断Message 返回信息条件
            when (msg.what) {
                MSG_WEBVIEW_LOADING -> {
                    val progressBar = this@CustomFullScreenWebViewActivity.findViewById<ProgressBar>(R.id.progress_bar)
                    // obj must be the boxed Int that onProgressChanged puts there; any other
                    // payload fails this cast.
                    progressBar.progress = msg.obj as Int
                    // At 100 the visibility is left as it is; hiding the bar is left to
                    // MSG_WEBVIEW_LOADOVER from onPageFinished.
                    if (progressBar.progress < 100) progressBar.visibility = View.VISIBLE
                }
                MSG_WEBVIEW_LOADOVER -> {
                    val progressBar = this@CustomFullScreenWebViewActivity.findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar.visibility = View.GONE
                }
                // Prize page: titled bar with the dark back icon, top margin shown, share button
                // hidden but still taking its space.
                MSG_WEBVIEW_PRICE_UPDATE_UI -> {
                    updateTitleBar("我的奖品", true, ResourceHelper2.getColor(R.color.colorTransparent), R.drawable.ic_back)
                    findViewById<FrameLayout>(R.id.layout_top_margin).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.btn_share).visibility = View.INVISIBLE
                }
                MSG_WEBVIEW_INVITE_UPDATE_UI -> {
                    // 此处强制显示状态栏
                    updateTitleBar("邀请记录", true, ResourceHelper2.getColor(R.color.colorTransparent), R.drawable.ic_back)
                    findViewById<FrameLayout>(R.id.layout_top_margin).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.btn_share).visibility = View.INVISIBLE
                }
                // Restores the same state initView sets up: no title, white back icon, no top
                // margin, share button visible.
                MSG_WEBVIEW_HOME_UPDATE_UI -> {
                    updateTitleBar("", false, ResourceHelper2.getColor(R.color.colorTransparent), R.drawable.ic_back_white)
                    findViewById<FrameLayout>(R.id.layout_top_margin).visibility = View.GONE
                    findViewById<ImageButton>(R.id.btn_share).visibility = View.VISIBLE
                }
            }

            super.handleMessage(msg)
        }
    }

    private val client = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            mHandler.sendEmptyMessage(MSG_WEBVIEW_LOADOVER)

            super.onPageFinished(view, url)
        }

        override fun onReceivedError(webView: WebView, webResourceRequest: WebResourceRequest, webResourceError: WebResourceError) {
            // Only a main-frame failure stops and blanks the page; failed sub-resources such as
            // images just go to super.
            if (webResourceRequest.isForMainFrame) {
                webView.stopLoading()
                webView.clearView()
                mHandler.sendEmptyMessage(MSG_WEBVIEW_LOADERROR)
            }

            super.onReceivedError(webView, webResourceRequest, webResourceError)
        }

        // This older overload has no frame information, so every error it reports blanks the page.
        override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            webView.stopLoading()
            webView.clearView()
            mHandler.sendEmptyMessage(MSG_WEBVIEW_LOADERROR)

            super.onReceivedError(webView, errorCode, description, failingUrl)
        }

        // Always returns true, so the WebView never navigates by itself; http and https (any case)
        // are reloaded here, and other schemes such as "tel:123" go to an ACTION_VIEW intent,
        // where a missing handler's exception is swallowed.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (!TextUtils.isEmpty(url)) {
                // http(s)链接在当前webView加载，其余交由外部应用打开
                val uri = Uri.parse(url)
                if ("http".equals(uri.scheme, true) || "https".equals(uri.scheme, true)) {
                    view.loadUrl(url)
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: Exception) {
                    }
                }
            } else {
                // An empty or null URL is passed straight to loadUrl.
                view.loadUrl(url)
            }

            return true
        }
    }

    private val chromeClient = object : WebChromeClient() {
        override fun onJsAlert(view: WebView?, url: String?, message: String?,
                               result: JsResult?): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?,
                                 result: JsResult?): Boolean {
            return super.onJsConfirm(view, url, message, result)
        }

        // Older queued progress is dropped before posting, so a quick 30 then 60 leaves only 60
        // for the handler to apply.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            mHandler.removeMessages(MSG_WEBVIEW_LOADING)
            val msg = Message()
            msg.what = MSG_WEBVIEW_LOADING
            msg.obj = newProgress

            mHandler.sendMessage(msg)
        }

        override fun onReceivedTitle(view: WebView?, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    /**
     * 设置webView的加载链接
     *
     * @param url 需要加载的链接
     */
    private fun initWebView(url: String?) {
        // Built with the application context and added to layout_webview_root only once; later
        // calls just load the URL.
        if (null == webView) {
            webView = WebView(application)
            findViewById<FrameLayout>(R.id.layout_webview_root).addView(webView)
            configureWebView()
        }

        LogUtil2.e("debug", "initWebView() url is = " + url)

        // With a null or empty URL the WebView is created and configured, but nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView?.loadUrl(url)
        }
    }

    /**
     * Needs webView already assigned, which initWebView does before calling it; it also sets the
     * clients that feed mHandler and registers the JS bridge.
     */
    private fun configureWebView() {
        if (null != webView) {

            webView!!.setWebViewClient(client)
            webView!!.setWebChromeClient(chromeClient)
            webView!!.getView()?.setClickable(true)

            // 对WebView进行配置
            val settings = webView?.getSettings()
            // 如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
            settings?.setJavaScriptEnabled(true)
            // 设置JS是否可以自动打开窗口
            settings?.setJavaScriptCanOpenWindowsAutomatically(true)
            // 设置是否允许webView使用File协议
            settings?.setAllowFileAccess(true)
            // 设置网页布局类型：
            // 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
            // 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
            settings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
            // 设置是否支持缩放
            settings?.setSupportZoom(true)
            // 设置是否使用内置的缩放机制
            settings?.setBuiltInZoomControls(false)
            // 设置是否使用WebView推荐使用的窗口，使用html的"viewport"标签或者使用wideViewport
            settings?.setUseWideViewPort(true)
            // 设置是否应该支持多窗口。如果设置为true，主程序要实现onCreateWindow(WebView, boolean, boolean, Message)
            // 默认false
            settings?.setSupportMultipleWindows(false)
            // 设置WebView是否使用预览模式加载界面。
            settings?.setLoadWithOverviewMode(true)
            // 设置开启缓存
            settings?.setAppCacheEnabled(true)
            // 设置是否开启DOM存储API权限, 默认false
            settings?.setDomStorageEnabled(true)
            // 设置是否开启定位功能
            settings?.setGeolocationEnabled(true)
            // 设置缓存大小
            settings?.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
            // 设置插件加载方式。Flash等插件设置为按需加载ON_DEMAND
            settings?.setPluginState(WebSettings.PluginState.ON_DEMAND)
            // 设置WebView缓存的使用模式,根据cache-control决定是否从网络上取数据
            settings?.setCacheMode(WebSettings.LOAD_DEFAULT)
            // 设置字体大小
            settings?.setTextZoom(100)
            // 设置是否阻塞加载网络图片
            settings?.setBlockNetworkImage(false)
            // 设置混合加载
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings?.setMixedContentMode(MIXED_CONTENT_COMPATIBILITY_MODE)
            }
            val userAgent = settings?.userAgentString
            // Keeps the engine's default agent and appends " appclient/", e.g. "Mozilla/5.0 ...
            // appclient/".
            settings?.userAgentString = "$userAgent appclient/"
            // 注入JS
            webView!!.addJavascriptInterface(JavaScriptAPI(this), "appObject") // 接口需要手动
        }
    }

    /**
     * 上报统计事件
     */
    private fun trackEvent(event: String) {
        // Each report carries only the event name plus event_time from DateUtil.getCurrentTime().
        val properties = HashMap<String, String>()
        properties["event_time"] = DateUtil.getCurrentTime()

        AnalyticsReporter.reportEventWithParams(this, event, properties)
    }

    /**
     * 分享链接
     */
    override fun shareContent(title: String, imageUrl: String, path: String) {
        // The fixed page URL goes as the share's web link, title fills both title and description,
        // and path opens inside the mini program identified by wxProgramId.
        run {
            ShareUtil.shareMiniProgram(this,
                    "https://h5.example/vipcenter/index.html",
                    title, title,
                    UMImage(this, imageUrl), path,
                    wxProgramId, shareListener).share()
        }
    }

    override fun handleNativeLink(link: String?, param: String) {
        // Links are matched by exact string, so case or trailing differences fall through, and
        // unmatched links do nothing. Coupon, recharge, vipCity and wallet links open
        // NoAuthCardActivity when the user has no bound card.
        if ("wangyoo://my/coupon" == link) {
            // 优惠券
            if (UserManager2.lazyInstance.isBindCard) {
                CouponListActivity.start(this)
            } else {
                NoAuthCardActivity.start(this)
            }
        } else if ("wangyoo://recharge" == link) {
            // 充值
            if (UserManager2.lazyInstance.isBindCard) {
                AppLinkRouter.openRecharge(this)
            } else {
                NoAuthCardActivity.start(this)
            }
        } else if ("wangyoo://vipCity" == link) {
            // 跳转会员卡页面
            if (UserManager2.lazyInstance.isBindCard) {
                // Defaults to DIAMOND; param is compared with each type's number as text, e.g.
                // param equal to GOLD.type.toString() picks GOLD, and an unmatched or empty param
                // stays DIAMOND.
                var yuleCardType: Int = YuLeCardType.DIAMOND.type
                if (param == YuLeCardType.GOLD.type.toString()) {
                    yuleCardType = YuLeCardType.GOLD.type
                } else if (param == YuLeCardType.PLATINUM.type.toString()) {
                    yuleCardType = YuLeCardType.PLATINUM.type
                } else if (param == YuLeCardType.DIAMOND.type.toString()) {
                    yuleCardType = YuLeCardType.DIAMOND.type
                }
                YuLeCardActivity.startWithType(this, yuleCardType)
            } else {
                NoAuthCardActivity.start(this)
            }
        } else if ("wangyoo://mall/home" == link) {
            // 跳转首页
            EventBus.getDefault().post(MainTabEvent(1))
            // The MainTabEvent(1) posted just before this asks the main screen for that tab;
            // finish then removes this page from the back stack.
            MainActivity.start(this)
            finish()
        } else if ("wangyoo://my/wallet/balance" == link) {
            // 钱包余额
            if (UserManager2.lazyInstance.isBindCard) {
                WalletActivity.start(this, WalletActivity.getBalanceTab())
            } else {
                NoAuthCardActivity.start(this)
            }
        } else if ("wangyoo://Myprize" == link || "wangyoo://Myprize/rule" == link ||
                "wangyoo://reward1_Receivefree" == link || "wangyoo://prizeDraw" == link) {
        } else if ("wangyoo://Myprize/sw" == link) {
            // The "/sw" links only post a code, so the title bar change runs on mHandler's looper
            // rather than on the caller's thread.
            mHandler.sendEmptyMessage(MSG_WEBVIEW_PRICE_UPDATE_UI)
        } else if ("wangyoo://Myinvite/sw" == link) {
            mHandler.sendEmptyMessage(MSG_WEBVIEW_INVITE_UPDATE_UI)
        } else if ("wangyoo://Myhome/sw" == link) {
            mHandler.sendEmptyMessage(MSG_WEBVIEW_HOME_UPDATE_UI)
        }
    }

    override fun shareReward(shareType: Int) {
        LogUtil2.e("debug", "shareReward")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_fullscreen_webview
    }

    /**
     * Full-screen layout plus the translucent status bar set in initView let page content run
     * under the status bar.
     */
    override fun isFullScreen(): Boolean {
        return true
    }

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        initTitleBar("", true, false, ResourceHelper2.getColor(R.color.colorTransparent), R.drawable.ic_back_white)
        findViewById<FrameLayout>(R.id.layout_top_margin).visibility = View.GONE
        findViewById<ImageButton>(R.id.btn_share).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.btn_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Runs the page's own shareApi() function; before the WebView exists the null
                // check makes the tap do nothing.
                webView?.loadUrl("javascript:shareApi()")
            }
        })

        // Null if the activity was launched without the KEY_URL extra, which start and
        // startInNewTask always set.
        webUrl = intent.getStringExtra(KEY_URL)
        wxProgramId = if (!TextUtils.isEmpty(UserManager2.lazyInstance.wechatProId)) UserManager2.lazyInstance.wechatProId
        else "YOUR_MINI_PROGRAM_ID"

        initWebView(webUrl)
    }

    /**
     * 拦截用户点击Back键的行为
     */
    override fun onBackPressed() {
        // 判断webview 是否能够goBack
        val webView = webView
        if (null != webView) {
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        }
        // Reached only when there is no WebView or it has no history left.
        super.onBackPressed()
    }

    /**
     * 释放WebView占用的资源
     */
    protected override fun onDestroy() {
        super.onDestroy()


        // Cleared so no queued progress or title message reaches views after destroy.
        mHandler.removeCallbacksAndMessages(null)
        if (null != webView) {
            // Detached from its parent before destroy so the view tree no longer holds it.
            val parent = webView!!.getParent()
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView!!.stopLoading()
            webView!!.getSettings()?.setJavaScriptEnabled(false)
            webView!!.clearHistory()
            webView!!.clearView()
            webView!!.removeAllViews()

            try {
                // Any Throwable from destroy is swallowed so the teardown cannot crash the
                // activity.
                webView!!.destroy()
            } catch (ex: Throwable) {
            }

        }
    }

    companion object {
        /*
     Webview load message
     */
        const val MSG_WEBVIEW_LOADING = 0
        /**
         * Message what codes shared by the clients, handleNativeLink and mHandler's when branches.
         */
        const val MSG_WEBVIEW_LOADOVER = 1
        const val MSG_WEBVIEW_LOADERROR = 2
        const val MSG_WEBVIEW_PRICE_UPDATE_UI = 3
        const val MSG_WEBVIEW_INVITE_UPDATE_UI = 4
        const val MSG_WEBVIEW_HOME_UPDATE_UI = 5

        /**
         * Passed to setMixedContentMode on Lollipop and newer.
         */
        const val MIXED_CONTENT_COMPATIBILITY_MODE = 2

        /**
         * Extra key written by both start helpers and read back in initView.
         */
        private const val KEY_URL = "url"

        /**
         * A null context is ignored without starting anything.
         */
        fun start(context: Context?, url: String) {
            if (context == null) return
            val starter = Intent(context, CustomFullScreenWebViewActivity::class.java)
            starter.putExtra(KEY_URL, url)
            context.startActivity(starter)
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application,
         * start this screen.
         */
        fun startInNewTask(context: Context?, url: String) {
            if (context == null) return
            val starter = Intent(context, CustomFullScreenWebViewActivity::class.java)
            // 以新任务栈方式启动
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            starter.putExtra(KEY_URL, url)
            context.startActivity(starter)
        }
    }
}
