/*
 * Exposes a set of bridge methods that JavaScript running in an Android WebView can call, and
 * forwards each call to the JsBridgeCallback given at construction. Most methods log their
 * argument and pass it on unchanged. The three jump methods differ: two split a path string at
 * "?", and one parses a JSON payload, before calling handleJumpUrl. WebView invokes
 * @JavascriptInterface methods on its own background thread rather than the UI thread, so the
 * callback receives every call on that thread.
 */
package cn.lorleto.core.data.jsapi

import android.text.TextUtils
import android.webkit.JavascriptInterface
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.webview.JsBridgeCallback
import com.google.gson.reflect.TypeToken

class JsCallNativeAPI(listener: JsBridgeCallback) {

    /**
     * Assigned once in init and never replaced, so every bridge call reaches the same callback
     * instance.
     */
    private var onInterceptJSListener: JsBridgeCallback

    init {
        onInterceptJSListener = listener
    }

    // region functions
    // JS调用原生方法

    /**
     * 接受JS传递的分享数据，路径为空时使用首页路径
     */
    @JavascriptInterface
    fun share(activityShareDesc: String, activitySharePic: String, activitySharePath: String) {
        LogUtil2.e("debug", "share title is: $activityShareDesc imageUrl is: $activitySharePic path is: $activitySharePath")
        // Only a zero-length string falls back to the index page; a path of spaces is passed
        // through as given.
        val fixedPath = if(activitySharePath.isEmpty()){
            "/pages/index/index"
        } else {
            activitySharePath
        }
        onInterceptJSListener.share(activityShareDesc, activitySharePic, fixedPath)
    }

    /**
     * 统计
     */
    @JavascriptInterface
    fun trackEvent(eventKey: String) {
        onInterceptJSListener.reportEvent(eventKey)
    }

    /**
     * 原生跳转
     */
    @JavascriptInterface
    fun nativeJump(jumpPath: String) {
        // Kotlin's substringBefore and substringAfter split at the first "?", so "a/b?x=1&y=2"
        // gives url "a/b" and param "x=1&y=2". With no "?", both return the whole input, so "a/b"
        // gives url "a/b" and param "a/b".
        val url = jumpPath.substringBefore("?")
        val param = jumpPath.substringAfter("?")
        LogUtil2.e("debug","native jump url = $url param = $param")
        onInterceptJSListener.handleJumpUrl(url, param)
    }

    /**
     * 原生跳转
     */
    @JavascriptInterface
    fun nativeJumpDiff(jumpPath: String) {
        // Splits the path the same way as nativeJump and reaches the same handleJumpUrl; only the
        // log text differs.
        val url = jumpPath.substringBefore("?")
        val param = jumpPath.substringAfter("?")
        LogUtil2.e("debug","native jump diff url = $url param = $param")
        onInterceptJSListener.handleJumpUrl(url, param)
    }

    /**
     * 原生跳转
     * jumpPath 为包含 jumpPage 和 jumpPageParam 的 JSON
     */
    @JavascriptInterface
    fun nativeJumpPage(jumpPath: String) {
        var jumpInfoData : JsCallBackJumpPageBean? = null
        // A null or empty payload skips parsing and leaves jumpInfoData null. The call below then
        // receives a null url and an empty param.
        if (!TextUtils.isEmpty(jumpPath)) {
            // The anonymous TypeToken subclass captures the bean type so JsonUtil2 can build the
            // object from the JSON.
            val type = object : TypeToken<JsCallBackJumpPageBean>() {}.type
            jumpInfoData = JsonUtil2.fromJson<JsCallBackJumpPageBean>(jumpPath, type)
        }
        // The url stays nullable and is passed as is. param falls back to "" when the bean or its
        // field is missing.
        val url = jumpInfoData?.jumpPage
        val param = jumpInfoData?.jumpPageParam ?: ""
        LogUtil2.e("debug","native jump page = $url param = $param")
        onInterceptJSListener.handleJumpUrl(url, param)
    }

    /**
     * 获取分享的类型
     */
    @JavascriptInterface
    fun nativeShareByType(param: String) {
        LogUtil2.e("debug","nativeShareByType param = $param")
        onInterceptJSListener.nativeShareByType(param)
    }

    /**
     * 检查订单状态
     */
    @JavascriptInterface
    fun checkOrderStatus(param: String) {
        onInterceptJSListener.checkOrderStatus(param)
    }

    /**
     * 点击跳转支付
     */
    @JavascriptInterface
    fun nativePay(param: String) {
        LogUtil2.e("debug","nativePay param = $param")
        onInterceptJSListener.prePay(param)
    }

    /**
     * 点击跳转分享
     */
    @JavascriptInterface
    fun nativeShare(param: String) {
        LogUtil2.e("debug","nativeShare param = $param")
        onInterceptJSListener.nativeShare(param)
    }

    /**
     * 原生返回
     */
    @JavascriptInterface
    fun nativeBack(param: String) {
        LogUtil2.e("debug","nativeBack param = $param")
        // The argument is only logged; nativeBack takes no parameters.
        onInterceptJSListener.nativeBack()
    }

    /**
     *获取App的版本信息
     */
    @JavascriptInterface
    fun getAppVersion(param: String) {
        LogUtil2.e("debug","getAppVersion param = $param")
        onInterceptJSListener.getAppVersion(param)
    }

    /**
     *获取定位信息
     */
    @JavascriptInterface
    fun getLocationInfo(param: String) {
        LogUtil2.e("debug","getLocationInfo param = $param")
        onInterceptJSListener.getLocationInfo(param)
    }

    /**
     * 获取用户的邀请信息
     */
    @JavascriptInterface
    fun getUserInviteInfo(param: String) {
        LogUtil2.e("debug","getUserInviteInfo param = $param")
        onInterceptJSListener.getUserInviteInfo(param)
    }

    /**
     * 获取用户的登陆状态
     */
    @JavascriptInterface
    fun getUserLoginInfo(param: String) {
        LogUtil2.e("debug","getUserLoginInfo param = $param")
        onInterceptJSListener.getUserLoginInfo(param)
    }

    /**
     * 状态栏的样式
     */
    @JavascriptInterface
    fun setStatusBarStyle(param: String) {
        LogUtil2.e("debug","setStatusBarStyle param = $param")
        onInterceptJSListener.setStatusBarStyle(param)
    }

    /**
     * 状态栏信息
     */
    @JavascriptInterface
    fun getStatusBarInfo(param: String) {
        LogUtil2.e("debug","getStatusBarInfo param = $param")
        onInterceptJSListener.getStatusBarInfo(param)
    }

    /**
     * 开始一个新的webview
     */
    @JavascriptInterface
    fun openNewWebView(param: String) {
        LogUtil2.e("debug","openNewWebView param = $param")
        onInterceptJSListener.openNewWebView(param)
    }

    // endregion

    companion object {


        /**
         * The "javascript:" scheme prefix makes WebView.loadUrl run the rest of the URL as script.
         */
        const val JS_FUNCTION_START = "javascript:"
        const val JS_FUNCTION_ONRESUM = "pageShow"
        const val JS_FUNCTION_ONPAUSE = "pageHide"
    }


}
