/*
 * A store notice: its text and its icon address.
 */
package cn.lorleto.core.data

data class StoreAnnounces(
    val content: String?,
    val iconUrl: String?
)
