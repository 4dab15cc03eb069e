package cn.lorleto.core.common.webview

/** What a full-screen page asks of the app through JavaScriptAPI (the page's appObject). */
interface WebViewActions {
    fun shareContent(title: String, imageUrl: String, path: String)
    fun handleNativeLink(link: String?, param: String)
    fun shareReward(shareType: Int)
}
