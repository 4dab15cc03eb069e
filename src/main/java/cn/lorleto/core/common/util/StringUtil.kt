package cn.lorleto.core.common.util

import android.net.Uri

object StringUtil {

    /** The value of the query parameter name in a link or in a bare query ("a=1&b=2"); "" when it has none. */
    fun getValueByName(url: String?, name: String): String {
        if (url.isNullOrEmpty()) return ""
        val query = if (url.contains("?")) url.substringAfter("?") else url
        return Uri.parse("?$query").getQueryParameter(name) ?: ""
    }
}
