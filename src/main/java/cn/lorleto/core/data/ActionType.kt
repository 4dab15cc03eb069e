package cn.lorleto.core.data

/**
 * What a mall entry opens: a category, an in-app action link, a web page or a goods page.
 */
enum class ActionType(val type: Int) {
    CategoryItem(1),
    Activity(2),
    WebView(3),
    GoodDetail(4);

    companion object {
        fun stateOf(type: Int?): ActionType = values().firstOrNull { it.type == type } ?: Activity
    }
}
