package cn.lorleto.core.trade.order.mall

/** The courier picked: its name, and "name|code" for the five the dialog knows ("" for another). */
interface OnSelectTransportListener {
    fun onTransportSelected(name: String, company: String)
}
