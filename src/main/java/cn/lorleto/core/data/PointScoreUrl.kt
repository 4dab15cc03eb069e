/*
 * Holds the points exchange page address, empty by default.
 */
package cn.lorleto.core.data

data class PointScoreUrl(
    val scoreExchangeUrl: String = ""
)
