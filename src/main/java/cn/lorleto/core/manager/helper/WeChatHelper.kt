package cn.lorleto.core.manager.helper

/** WeChat pay under the name the meal order uses. */
typealias WeChatHelper = WeChatPayHelper
