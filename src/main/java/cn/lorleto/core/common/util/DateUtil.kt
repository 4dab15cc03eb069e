package cn.lorleto.core.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates and times as the server writes them ("yyyy-MM-dd HH:mm:ss", the server's clock) and as the app
 * shows them.
 */
object DateUtil {

    /** The server's time text in milliseconds; 0 when it can't be read. */
    fun parseTime(text: String?): Long = ServerClockInstance.parseToMillis(text)

    /** Now, as the server writes times. */
    fun getCurrentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    /** parseTime under its other names. */
    fun parseToMillis(text: String?): Long = parseTime(text)

    fun toMillis(text: String?): Long = parseTime(text)

    /** A date and time to the minute ("yyyy-MM-dd HH:mm", seconds may follow) in milliseconds; 0 when unreadable. */
    fun dateToMillis(text: String?): Long = try {
        if (text.isNullOrEmpty()) 0 else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text)?.time ?: 0
    } catch (e: java.text.ParseException) {
        0
    }

    /** A moment as "yyyy.MM.dd"; "" for none. */
    fun formatDate(millis: Long?): String = format(millis, "yyyy.MM.dd")

    /** The server's time text as "yyyy.MM.dd"; "" for none. */
    fun formatDate(text: String?): String = if (text.isNullOrEmpty()) "" else formatDate(parseTime(text))

    /** A moment as "yyyy-MM-dd"; "" for none. */
    fun formatDateYmd(millis: Long?): String = format(millis, "yyyy-MM-dd")

    private fun format(millis: Long?, pattern: String): String =
        if (millis == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    /** A moment as "MM-dd HH:mm"; "" for none. */
    fun formatClock(millis: Long?): String = format(millis, "MM-dd HH:mm")

    /** Two moments as "MM-dd HH:mm-HH:mm"; "" when either is missing. */
    fun formatTimeRange(begin: Long?, end: Long?): String =
        if (begin == null || end == null) "" else formatClock(begin) + "-" + format(end, "HH:mm")

    /** Minutes as "2小时5分钟", "2小时" or "5分钟". */
    fun formatDuration(minutes: Long): String {
        val hours = minutes / 60
        val rest = minutes % 60
        return when {
            hours == 0L -> "${rest}分钟"
            rest == 0L -> "${hours}小时"
            else -> "${hours}小时${rest}分钟"
        }
    }

    /** Minutes of free seat time, as formatDuration. */
    fun formatTime(minutes: Long): String = formatDuration(minutes)

    /** Minutes of use, as formatDuration; none counts as 0. */
    fun formatUseTimeCN(minutes: Long?): String = formatDuration(minutes ?: 0)

    /** Minutes of use as "HH:mm"; none counts as 0. */
    fun formatUseTime(minutes: Long?): String = String.format(Locale.CHINA, "%02d:%02d", (minutes ?: 0) / 60, (minutes ?: 0) % 60)

    object ServerClockInstance {
        private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"

        /** The server's time text (or a date, yyyy-MM-dd) in milliseconds; 0 when it can't be read. */
        fun parseToMillis(text: String?): Long {
            if (text.isNullOrEmpty()) return 0
            return try {
                SimpleDateFormat(if (text.length > 10) SERVER_PATTERN else "yyyy-MM-dd", Locale.CHINA).parse(text)?.time ?: 0
            } catch (e: java.text.ParseException) {
                0
            }
        }

        /** A moment as "yyyy-MM-dd HH:mm". */
        fun formatTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))

        /** A moment as "yyyy-MM-dd". */
        fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

        /** A moment's month as "yyyy年MM月". */
        fun formatMonthOfTime(millis: Long): String = SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(Date(millis))

        /** The month of a "yyyy-MM-dd" date as "yyyy年MM月"; the text as it is when it can't be read. */
        fun formatMonth(date: String): String = try {
            formatMonthOfTime(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date)!!.time)
        } catch (e: java.text.ParseException) {
            date
        }
    }
}
