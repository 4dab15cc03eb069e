package cn.lorleto.core.data

/**
 * A photo album of a store: its photo URLs and the URL of its cover. The positions index the
 * flat list of all albums' photos and are set on the device.
 */
data class StoreAlbum(
    val name: String?,
    val preview: String?,
    val url: List<String>?
) {
    private var firstPosition: Int = 0
    private var previewPosition: Int = 0

    val albumFirstPosition: Int
        get() = firstPosition

    fun getAlbumName(): String = name ?: ""

    fun setAlbumFirstPosition(position: Int) {
        firstPosition = position
    }

    fun setAlbumPreviewPosition(position: Int) {
        previewPosition = position
    }
}
