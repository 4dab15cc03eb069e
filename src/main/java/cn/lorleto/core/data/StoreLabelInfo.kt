/*
 * Store labels: the label shown and its full content list.
 */
package cn.lorleto.core.data

data class StoreLabelInfo(
    val showLabel: String?,
    val labelContentList: List<String>?
)
