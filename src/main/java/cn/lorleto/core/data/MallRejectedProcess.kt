package cn.lorleto.core.data

/**
 * One step of an after-sales application; the list flags are set on the device.
 */
data class MallRejectedProcess(
    val title: String?,
    val desc: String?,
    val createTime: String?,
    var listHeader: Boolean = false,
    var listFooter: Boolean = false
) : Comparable<MallRejectedProcess> {
    val isListHeader: Boolean
        get() = listHeader
    val isListFooter: Boolean
        get() = listFooter

    /** Newest first: createTime reads "yyyy-MM-dd HH:mm:ss", which sorts as text. */
    override fun compareTo(other: MallRejectedProcess): Int = (other.createTime ?: "").compareTo(createTime ?: "")
}
