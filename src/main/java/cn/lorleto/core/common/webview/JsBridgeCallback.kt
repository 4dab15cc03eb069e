package cn.lorleto.core.common.webview

/** What a web page asks of the app through JsCallNativeAPI (the page's appObject). */
interface JsBridgeCallback {
    fun share(title: String, imageUrl: String, path: String)
    fun reportEvent(param: String)
    fun handleJumpUrl(path: String?, param: String)
    fun nativeShareByType(param: String)
    fun checkOrderStatus(param: String)
    fun prePay(param: String)
    fun nativeShare(param: String)
    fun nativeBack()
    fun getAppVersion(param: String)
    fun getLocationInfo(param: String)
    fun getUserInviteInfo(param: String)
    fun getUserLoginInfo(param: String)
    fun setStatusBarStyle(param: String)
    fun getStatusBarInfo(param: String)
    fun openNewWebView(param: String)
}
