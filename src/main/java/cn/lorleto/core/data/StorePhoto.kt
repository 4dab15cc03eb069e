package cn.lorleto.core.data

/**
 * One photo of the album page: which album it is in and its place there.
 */
data class StorePhoto(
    val albumPosition: Int,
    val albumName: String,
    val photoPosition: Int,
    val photoDes: String,
    val photoImageUrl: String
)
