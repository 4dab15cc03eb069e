/*
 * Orders traces newest first: acceptTime is parsed as yyyy-MM-dd HH:mm:ss and the dates are
 * compared in reverse, so a 10:00 trace sorts before a 09:00 one.
 */
package cn.lorleto.core.trade

import cn.lorleto.core.data.MallTransportTrace
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Locale

class TraceTimeComparator : Comparator<MallTransportTrace> {
    override fun compare(o1: MallTransportTrace?, o2: MallTransportTrace?): Int {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        val date1 = format.parse(o1!!.acceptTime)
        val date2 = format.parse(o2!!.acceptTime)
        return date2.compareTo(date1)
    }
}
