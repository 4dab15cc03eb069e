package cn.lorleto.core.common.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.core.content.ContextCompat

object TextSpanUtils {
    /** True when each number is one more than the one before it (and for fewer than two numbers). */
    fun isConsecutive(numbers: IntArray): Boolean = (1 until numbers.size).all { numbers[it] == numbers[it - 1] + 1 }

    /** The text after a small picture (a tag). */
    fun setTextWithDrawableIcon(text: String, icon: Int, textView: TextView) {
        val drawable = ContextCompat.getDrawable(textView.context, icon) ?: return run { textView.text = text }
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = SpannableString("  $text")
        span.setSpan(ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
    }

    /** The digits (and decimal points) in bigSp, all else (currency, "+", labels) in smallSp. */
    fun setTwoSizeText(text: String, bigSp: Int, smallSp: Int, textView: TextView) {
        val span = SpannableString(text)
        text.forEachIndexed { i, c ->
            val size = if (c.isDigit() || c == '.') bigSp else smallSp
            span.setSpan(AbsoluteSizeSpan(size, true), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = span
    }

    /** The text broken into lines of at most width characters. */
    fun splitByWidth(text: String?, width: Int): String = text.orEmpty().chunked(width).joinToString("\n")
}
