/*
 * Passes calls from page script to WebViewActions after reshaping their string arguments: a
 * default share path, a link split at its first "?", an integer reward type.
 */
package cn.lorleto.core.data.jsapi

import android.webkit.JavascriptInterface
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.webview.WebViewActions

/** The full-screen page's appObject: its share, its app links and its share reward. */
class JavaScriptAPI(private val actions: WebViewActions) {

    /** 分享小程序，路径为空时使用首页路径 */
    @JavascriptInterface
    fun share(shareDesc: String, sharePic: String, sharePath: String) {
        actions.shareContent(shareDesc, sharePic, if (sharePath.isEmpty()) "/pages/index/index" else sharePath)
    }

    /** 原生跳转: "wangyoo://…?param" */
    @JavascriptInterface
    fun nativeJump(jumpPath: String) {
        LogUtil2.e("debug", "native jump = $jumpPath")
        // "a/b?x=1" gives "a/b" and "x=1"; without "?" the whole string is the path and the query
        // is empty.
        actions.handleNativeLink(jumpPath.substringBefore("?"), jumpPath.substringAfter("?", ""))
    }

    /** 分享奖励 */
    @JavascriptInterface
    fun shareReward(shareType: String) {
        // A non-numeric shareType such as "abc" becomes 0.
        actions.shareReward(shareType.toIntOrNull() ?: 0)
    }
}
