package cn.lorleto.core.login

/** Posted on EventBus by WeChat's pay callback screen when the payment failed or was cancelled. */
class WxPayFailEvent
