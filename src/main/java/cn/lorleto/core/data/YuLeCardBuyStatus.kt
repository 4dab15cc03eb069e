package cn.lorleto.core.data

/**
 * Whether the member may buy each card type asked about; tip tells why not, null when they may.
 */
data class YuLeCardBuyStatus(
    val items: List<Item>?
) {
    data class Item(val cardType: String?, val tip: String?)

    /** Null when the card type can be bought, else the reason; a type not answered can't be bought. */
    fun tipOf(cardType: String?): String? {
        val item = items?.firstOrNull { it.cardType == cardType } ?: return ""
        return item.tip
    }
}
