package cn.lorleto.core.data

/**
 * One store filter: key is the request parameter, values the choices, radio whether only one
 * may be picked. conditions is built on the device from values.
 */
data class ScreenFilter(
    val key: String?,
    val title: String?,
    val radio: Boolean = false,
    val values: List<String>,
    var conditions: ArrayList<ScreenItem>? = null
) {
    fun getScreenKey(): String? = key

    fun getScreenTitle(): String = title ?: ""
}
