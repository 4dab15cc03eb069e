package cn.lorleto.core.common.util

import cn.lorleto.core.data.MallTransportTrace

/** Logistics steps by stage: the first character of their action (1 shipped, 2 in transit, 3 signed for). */
object TransportTraceGrouper {

    fun groupByFirstChar(traces: List<MallTransportTrace>): Map<String, List<MallTransportTrace>> =
        traces.groupBy { it.action.take(1) }
}
