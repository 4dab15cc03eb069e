package cn.lorleto.core.data

/**
 * A newer app version; mustUpdate forces the upgrade.
 */
data class UpdateModel(
    val androidDownloadUrl: String?,
    val fileName: String?,
    val updateDesc: String?,
    val mustUpdate: Boolean?
) {
    fun needMustUpdate(): Boolean = mustUpdate == true
}
