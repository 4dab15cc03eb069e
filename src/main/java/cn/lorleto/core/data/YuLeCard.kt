package cn.lorleto.core.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A YuLe card on sale; type is its card type code, toDate the end of the member's own card in
 * milliseconds when alreadyOwned.
 */
data class YuLeCard(
    val type: String?,
    val alreadyOwned: Boolean?,
    val toDate: Long?
) {
    /** "有效期至 yyyy-MM-dd", or empty without toDate. */
    val endDate: String
        get() = toDate?.let { "有效期至 " + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(it)) } ?: ""
}
