package cn.lorleto.core.login

/** A WeChat payment ended unpaid. */
class WxPayFailEvent
