package cn.lorleto.core.data

/** WeChat pay request parameters of a prepaid order, under the name the meal order uses. */
typealias WeChatPrePayResponse3 = WeChatPrePayResponse
