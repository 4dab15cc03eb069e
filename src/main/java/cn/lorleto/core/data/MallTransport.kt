package cn.lorleto.core.data

/**
 * Logistics of a parcel; state "0" is shipped, "1" and "2" in transit, "3" signed for.
 */
data class MallTransport(
    val shipperCode: String?,
    val logisticCode: String?,
    val state: String?,
    val traces: List<MallTransportTrace>?
)
