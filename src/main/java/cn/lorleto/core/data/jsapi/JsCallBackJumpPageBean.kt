package cn.lorleto.core.data.jsapi

/** nativeJumpPage's argument: the app link to open and its query. */
data class JsCallBackJumpPageBean(val jumpPage: String?, val jumpPageParam: String?)
