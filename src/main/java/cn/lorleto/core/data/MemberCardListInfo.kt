/*
 * Holds a list of member card purchases, and the list may be null.
 */
package cn.lorleto.core.data

data class MemberCardListInfo(
    val list: List<MemberCardOrder>?
)
