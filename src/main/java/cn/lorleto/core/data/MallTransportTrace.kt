package cn.lorleto.core.data

/**
 * One logistics step. action starts with 1 (shipped), 2 (in transit) or 3 (signed for);
 * acceptTime reads "yyyy-MM-dd HH:mm:ss". title and the list flags are set on the device.
 */
data class MallTransportTrace(
    val acceptTime: String?,
    val acceptStation: String?,
    val location: String?,
    val action: String,
    var title: String? = null,
    var listHeader: Boolean = false,
    var listFooter: Boolean = false
) {
    val isListHeader: Boolean
        get() = listHeader

    val isListFooter: Boolean
        get() = listFooter
}
