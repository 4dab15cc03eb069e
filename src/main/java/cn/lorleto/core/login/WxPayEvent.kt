package cn.lorleto.core.login

/** A WeChat payment ended paid. */
class WxPayEvent
