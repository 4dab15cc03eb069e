package cn.lorleto.core.common.util

object TextSpanUtils {
    /** The text broken into lines of width characters at the most. */
    fun splitByWidth(text: String, width: Int): String = text.chunked(width).joinToString("\n")

    /** True when each number is one more than the one before it (and for fewer than two numbers). */
    fun isConsecutive(numbers: IntArray): Boolean = (1 until numbers.size).all { numbers[it] == numbers[it - 1] + 1 }
}
