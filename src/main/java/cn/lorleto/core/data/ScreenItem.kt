package cn.lorleto.core.data

/**
 * A choice of a store filter; screenState is a [ScreenState] code.
 */
data class ScreenItem(
    val screenView: String,
    var screenState: Int
) {
    fun getScreenKey(): String = screenView
}
