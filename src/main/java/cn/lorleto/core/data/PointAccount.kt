package cn.lorleto.core.data

/**
 * Points of the member, with the points about to expire and when.
 */
data class PointAccount(
    val point: Int?,
    val expiredScore: Int?,
    val expiredTime: String?
)
