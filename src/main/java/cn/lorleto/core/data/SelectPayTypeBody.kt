/*
 * The pay ways the server offers, as [SelectPayType] items.
 */
package cn.lorleto.core.data

data class SelectPayTypeBody(
    val items: List<SelectPayType>?
)
