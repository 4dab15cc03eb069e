/*
 * Task repeat kinds by server string; a null or unmatched string maps to Unknown.
 */
package cn.lorleto.core.data

enum class PointTaskType(val type: String) {
    Daily("DAILY"),
    Once("ONCE"),
    Unknown("");

    companion object {
        fun typeOf(type: String?): PointTaskType = values().firstOrNull { it.type == type } ?: Unknown
    }
}
