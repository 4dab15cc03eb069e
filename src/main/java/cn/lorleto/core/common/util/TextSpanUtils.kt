package cn.lorleto.core.common.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.graphics.Color
import android.graphics.Typeface
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.widget.TextView

object TextSpanUtils {
    /** True when each number is one more than the one before it (and for fewer than two numbers). */
    fun isConsecutive(numbers: IntArray): Boolean = (1 until numbers.size).all { numbers[it] == numbers[it - 1] + 1 }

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

    /**
     * The text in color, with highlight (looked for from start on) in highlightColor, bold when asked;
     * a null text clears the view.
     */
    fun setColoredTextWithBold(text: String?, color: String, start: Int, highlight: String?, highlightColor: String,
                               bold: Boolean, textView: TextView) {
        val span = SpannableString(text.orEmpty())
        span.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val at = if (highlight.isNullOrEmpty()) -1 else span.indexOf(highlight, start.coerceIn(0, span.length))
        if (at >= 0) {
            val end = at + highlight!!.length
            span.setSpan(ForegroundColorSpan(Color.parseColor(highlightColor)), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (bold) span.setSpan(StyleSpan(Typeface.BOLD), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = span
    }

    /** The drawable as a tag in front of the text. */
    fun setTextWithDrawableIcon(text: String, drawableRes: Int, textView: TextView) {
        val span = SpannableString("  $text")
        span.setSpan(ImageSpan(textView.context, drawableRes, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
    }

    /** setTextWithDrawableIcon under the name the recharge activities use. */
    fun setTextWithLeadingIcon(context: Context?, text: String, iconRes: Int, textView: TextView) =
        setTextWithDrawableIcon(text, iconRes, textView)
}
