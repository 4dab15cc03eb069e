/*
 * Hosts a single in-app WebView page that callers open through the companion launch methods, which
 * pass the URL and an optional POST body as Intent extras. initView reads those extras, builds the
 * WebView in code, applies its settings, and then either POSTs the body or loads the URL with a
 * plain GET. The WebViewClient and WebChromeClient send progress, completion and error events as
 * messages to mHandler, which drives the progress bar. Page file pickers store the page's callback
 * in uploadFile or uploadFiles and launch a system chooser; onActivityResult later answers that
 * callback with a file Uri or null.
 */
package cn.lorleto.core.common.webview

import android.app.Activity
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
import android.widget.ProgressBar
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.FileUtils
import cn.lorleto.core.common.util.ToastUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.File

class FeedBackWebViewActivity : BaseActivity() {

    /**
     * Both launch methods return silently on a null context, so no activity starts and no error is
     * raised.
     */
    companion object UrlLauncher {

        private const val KEY_URL = "url"

        private const val KEY_POST_DATA = "post_data"

        fun launch(context: Context?, url: String) {
            if (context == null) {
                return
            }
            Intent(context, FeedBackWebViewActivity::class.java)
                .apply {
                    putExtra(KEY_URL, url)
                }.also(context::startActivity)
        }

        /**
         * Same as launch, but also passes a body; initView POSTs it only when the URL matches its
         * hard-coded prefix, and for any other URL the body is ignored and a GET is made.
         */
        fun launchWithPostData(context: Context?, url: String, postData: String) {
            if (context == null) {
                return
            }
            Intent(context, FeedBackWebViewActivity::class.java)
                .apply {
                    putExtra(KEY_URL, url)
                    putExtra(KEY_POST_DATA, postData)
                }
                .also(context::startActivity)
        }

        /**
         * Message codes for mHandler: a progress update, a finished load and a failed load; only
         * the first two change the progress bar.
         */
        const val MSG_WEBVIEW_LOADING = 0x0
        const val MSG_WEBVIEW_LOADOVER = 0x1
        const val MSG_WEBVIEW_LOADERROR = 0x2
        /**
         * Request code that ties the chooser started in startFileChooser to its answer in
         * onActivityResult.
         */
        const val FILECHOOSER_RESULTCODE = 10000
        const val MIXED_CONTENT_COMPATIBILITY_MODE = 2
    }

    /**
     * Set from the launch extra in initView, so reading it before then throws.
     */
    private lateinit var url: String

    private var webview: WebView? = null

    /**
     * Pending page callbacks: the single-Uri form comes from the openFileChooser paths and the
     * array form from onShowFileChooser; each is set to null once it has been answered.
     */
    private var uploadFile: ValueCallback<Uri>? = null
    private var uploadFiles: ValueCallback<Array<Uri>>? = null

    /**
     * Runs on the looper of the thread that creates the activity. A loading message must carry an
     * Int in obj; the bar is shown while progress is below 100 and is left as it is at 100 until
     * the load-over message hides it.
     */
    internal var mHandler: Handler = object : Handler(Looper.myLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_WEBVIEW_LOADING -> findViewById<ProgressBar>(R.id.progress_bar).run {
                    progress = msg.obj as Int
                    if (progress < 100) visibility = View.VISIBLE
                }
                MSG_WEBVIEW_LOADOVER -> {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }
            }
            super.handleMessage(msg)
        }
    }

    private val client: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            mHandler.sendEmptyMessage(MSG_WEBVIEW_LOADOVER)
            super.onPageFinished(view, url)
        }

        // Older error callback: stops the load and blanks the view before posting the failure
        // message.
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            view.stopLoading()
            view.clearView()
            mHandler.sendEmptyMessage(MSG_WEBVIEW_LOADERROR)
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        // URLs with the weixin scheme are handed to an outside app in a new task; every other
        // non-null URL is loaded again in this same WebView. Returning true marks the navigation
        // as handled here, while a null URL returns false so the WebView proceeds on its own.
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (url == null) {
                return false
            }
            if (url.startsWith("weixin://")) {
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also { view.context.startActivity(it) }
                return true
            }
            view.loadUrl(url)
            return true
        }

        // Only failures of the main document stop and clear the page; errors for subresources such
        // as images pass through unchanged.
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                view.stopLoading()
                view.clearView()
                mHandler.sendEmptyMessage(MSG_WEBVIEW_LOADERROR)
            }
            super.onReceivedError(view, request, error)
        }
    }

    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        // The earlier callback is answered with null before the new one is stored, so a page still
        // waiting on an older picker is released rather than left pending.
        fun openLegacyFileChooser(uploadMsg: ValueCallback<Uri>) {
            uploadFile?.onReceiveValue(null)
            uploadFile = uploadMsg
            startFileChooser("")
        }

        fun openLegacyFileChooser(uploadMsg: ValueCallback<Uri>, acceptTypes: String) {
            uploadFile?.onReceiveValue(null)
            uploadFile = uploadMsg
            startFileChooser(acceptTypes)
        }

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            return super.onJsConfirm(view, url, message, result)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Drops any progress message that is queued but not yet handled, so only the newest
            // value reaches the bar; for example, 30 and then 60 arriving quickly delivers just
            // 60.
            mHandler.removeMessages(MSG_WEBVIEW_LOADING)
            Message().apply {
                what = MSG_WEBVIEW_LOADING
                obj = newProgress
            }.also(mHandler::sendMessage)
        }

        override fun onReceivedTitle(view: WebView?, t: String) {
            super.onReceivedTitle(view, t)
            setPageTitle(t)
        }

        override fun onShowFileChooser(
            view: WebView?,
            uploadMsgs: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            uploadFiles?.onReceiveValue(null)
            uploadFiles = uploadMsgs
            val acceptType = fileChooserParams?.acceptTypes
            if (acceptType.isNullOrEmpty()) {
                startFileChooser("")
            } else {
                startFileChooser(acceptType[0])
            }
            return true
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            uploadFile?.onReceiveValue(null)
            uploadFile = uploadMsg
            startFileChooser(acceptType)
        }
    }

    /**
     * Null or empty makes initView fall through to a plain GET.
     */
    private var postData: String? = ""

    /**
     * Returns early if initView has not yet created the WebView. Turns on JavaScript, DOM storage,
     * file access and geolocation, and appends a fixed token to the existing user agent string.
     */
    private fun configureWebView() {
        webview?:return
        webview!!.let {
            it.setWebViewClient(client)
            it.webChromeClient = chromeClient
            it.view?.isClickable = true
            it.settings?.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                allowFileAccess = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                setSupportZoom(true)
                builtInZoomControls = false
                useWideViewPort = true
                setSupportMultipleWindows(false)
                // 自适应屏幕
                loadWithOverviewMode = true
                setAppCacheEnabled(true)
                domStorageEnabled = true
                setGeolocationEnabled(true)
                // 最大缓存
                setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
                // 插件
                pluginState = WebSettings.PluginState.ON_DEMAND
                cacheMode = WebSettings.LOAD_DEFAULT
                // Keeps text scaling at 100 percent whatever the system font size is.
                textZoom = 100
                blockNetworkImage = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = MIXED_CONTENT_COMPATIBILITY_MODE
                }
                // 用户代理
                userAgentString = "$userAgentString wywk/"
            }
        }
    }

    /**
     * The comparison is strict: a file of exactly 5,242,880 bytes is rejected, and one byte less
     * passes.
     */
    private fun isFileSizeAllowed(file: File): Boolean {
        // 5M
        return file.length() < 5 * 1024 * 1024L
    }

    private fun startFileChooser(acceptType: String?) {
        Intent(Intent.ACTION_GET_CONTENT)
            .apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = if (TextUtils.isEmpty(acceptType)) "*/*" else acceptType
            }
            .also { startActivityForResult(Intent.createChooser(it, "File Chooser"), FILECHOOSER_RESULTCODE) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initData() {

    }

    @Suppress("DEPRECATION")
    override fun initView() {
        url = intent.getStringExtra(KEY_URL)
        postData = intent.getStringExtra(KEY_POST_DATA)
        // Built with the application context and then placed in the layout's root frame;
        // configureWebView needs this instance to exist first.
        webview = WebView(application)
        findViewById<FrameLayout>(R.id.layout_webview_root).addView(webview)
        configureWebView()
        // A POST is made only when the URL begins with the hard-coded support prefix and a
        // non-empty body was passed; the body is sent as UTF-8 bytes from toByteArray.
        if (url.startsWith("https://support.qq.com/product/100217") && !postData.isNullOrEmpty()) {
            webview?.let {
                val data = postData!!.toByteArray()
                it.postUrl(url, data)
                // Each real load is also reported to the analytics helper with the same URL and
                // data.
                SensorsDataAutoTrackHelper.postUrl2(it, url, data)
            }
            // The return keeps the GET path below from loading the page a second time.
            return
        }
        webview?.let {
            it.loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(it, url)
        }
    }

    /**
     * A cancelled pick, a null Intent or a missing data Uri answers the pending callback with
     * null. Otherwise FileUtils turns the content Uri into a filesystem path, and the callback
     * gets a file Uri for that path, or null plus a toast when the file is 5 MiB or larger. After
     * the answer the field is set to null so the next picker starts fresh.
     */
    @SuppressWarnings("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (uploadFile != null) {
                var result: Uri? = null
                var path: String? = null
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.data
                }
                if (result == null) {
                    uploadFile?.onReceiveValue(null)
                    uploadFile = null
                    return
                }
                path = FileUtils.getPathFromUri(this, result)
                if (path.isNullOrEmpty()) {
                    uploadFile?.onReceiveValue(null)
                    uploadFile = null
                    return
                }
                // The page receives a file Uri rebuilt from the resolved path, not the Uri the
                // picker returned.
                result = Uri.fromFile(File(path))
                if (isFileSizeAllowed(File(path))) {
                    uploadFile?.onReceiveValue(result)
                } else {
                    uploadFile?.onReceiveValue(null)
                    ToastUtils.showToast("上传文件不能超过5M")
                }
                uploadFile = null
            }
            if (uploadFiles != null) {
                var result: Uri? = null
                var path: String? = null
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.data
                }
                if (result == null) {
                    uploadFiles?.onReceiveValue(null)
                    uploadFiles = null
                    return
                }
                path = FileUtils.getPathFromUri(this, result)
                if (path.isNullOrEmpty()) {
                    uploadFiles?.onReceiveValue(null)
                    uploadFiles = null
                    return
                }
                result = Uri.fromFile(File(path))
                if (isFileSizeAllowed(File(path))) {
                    // The array always holds exactly one Uri, because only intent.data is read.
                    uploadFiles?.onReceiveValue(arrayOf(result))
                } else {
                    uploadFiles?.onReceiveValue(null)
                    ToastUtils.showToast("上传文件不能超过5M")
                }
                uploadFiles = null
            }
        }
    }

    /**
     * Back walks the WebView history first and leaves the activity only when there is no earlier
     * page.
     */
    override fun onBackPressed() {
        if (webview != null && webview!!.canGoBack()) {
            webview!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Queued handler messages are removed first so none of them touch the views after destroy. The
     * WebView is detached from its parent before it is stopped, cleared and destroyed, and any
     * throwable from destroy is caught so that teardown runs to the end.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        if (webview != null) {
            val parent = webview!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview!!.stopLoading()
            webview!!.settings?.javaScriptEnabled = false
            webview!!.clearHistory()
            webview!!.clearView()
            webview!!.removeAllViews()
            try {
                webview!!.destroy()
            } catch (t: Throwable) {
            }
        }
    }
}
