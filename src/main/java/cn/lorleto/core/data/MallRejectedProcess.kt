package cn.lorleto.core.data

/**
 * One step of an after-sales application; the list flags are set on the device.
 */
data class MallRejectedProcess(
    val title: String?,
    val desc: String?,
    val createTime: String?,
    var isListHeader: Boolean = false,
    var isListFooter: Boolean = false
)
