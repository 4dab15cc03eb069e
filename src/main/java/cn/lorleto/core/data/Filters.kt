/*
 * Holds the list of screen filters; the list may be null.
 */
package cn.lorleto.core.data

data class Filters(
    val filters: List<ScreenFilter>?
)
