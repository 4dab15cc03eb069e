package cn.lorleto.core.data

/**
 * Pay parameters of a meal order: the Alipay order string, or the WeChat request object.
 */
data class MealPrePayResultInfo(
    val payData: Any?
)
