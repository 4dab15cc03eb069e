package cn.lorleto.core.login

/** Posted on EventBus by WeChat's pay callback screen when WeChat reports the order paid. */
class WxPayEvent
