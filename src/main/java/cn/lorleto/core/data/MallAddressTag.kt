/*
 * An address tag label and whether it is currently picked, which can change in place.
 */
package cn.lorleto.core.data

data class MallAddressTag(
    val tagView: String?,
    var selected: Boolean = false
)
