package cn.lorleto.core.common.util

import android.text.InputFilter

object TextFilterUtils {
    /** Drops emoji (characters outside the basic plane and pictographic symbols) from typed text. */
    fun emojiFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var i = start
        while (i < end) {
            val c = Character.codePointAt(source, i)
            if (!Character.isSupplementaryCodePoint(c) && Character.getType(c) != Character.OTHER_SYMBOL.toInt()) {
                kept.appendCodePoint(c)
            }
            i += Character.charCount(c)
        }
        if (kept.length == end - start) null else kept
    }
}
