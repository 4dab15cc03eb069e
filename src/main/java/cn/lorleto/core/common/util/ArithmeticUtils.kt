/*
 * Does decimal arithmetic and formatting. Double arguments become BigDecimal through their
 * toString text, so add(0.1, 0.2) gives 0.3 rather than 0.30000000000000004. String arguments must
 * be valid BigDecimal text, or the constructor throws NumberFormatException. Division and rounding
 * take a scale and a BigDecimal rounding mode, and the shorter overloads default to half-up, with
 * two places for division.
 */
package cn.lorleto.core.common.util

import java.math.BigDecimal
import java.text.DecimalFormat

object ArithmeticUtils {
    private val defaultDivScale = 2

    fun add(d1: Double, d2: Double): Double {
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        return b1.add(b2).toDouble()
    }

    fun addStrings(v1: String, v2: String): String {
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(v2)
        return b1.add(b2).toString()
    }

    /**
     * With JvmOverloads, Java callers may leave out scale and get two decimal places.
     */
    @JvmOverloads
    fun divideScale(d1: Double, d2: Double, scale: Int = defaultDivScale): Double {
        return divideRounded(d1, d2, scale, BigDecimal.ROUND_HALF_UP)
    }

    /**
     * For example, 10.0 / 3.0 at scale 2 with half-up gives 3.33; a zero divisor makes
     * BigDecimal.divide throw ArithmeticException.
     */
    fun divideRounded(d1: Double, d2: Double, scale: Int, roundMode: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException(
                "The scale must be a positive integer or zero"
            )
        }
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        return b1.divide(b2, scale, roundMode).toDouble()
    }

    @JvmOverloads
    fun divideStringsScale(v1: String, v2: String, scale: Int = defaultDivScale): String {
        return divideStringsRounded(v1, v2, scale, BigDecimal.ROUND_HALF_UP)
    }

    /**
     * The text keeps the requested scale, so "1" / "4" at scale 3 returns "0.250" rather than
     * "0.25".
     */
    fun divideStringsRounded(v1: String, v2: String, scale: Int, roundMode: Int): String {
        if (scale < 0) {
            throw IllegalArgumentException(
                "The scale must be a positive integer or zero"
            )
        }
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(v2)
        return b1.divide(b2, scale, roundMode).toString()
    }

    /**
     * A whole value prints with no decimals, so 5.0 gives "5", and any other value gets exactly
     * two places, so 2.5 gives "2.50". The whole-number test runs before rounding, so 2.999 gives
     * "3.00". DecimalFormat() takes the default locale's symbols, so the separator may be a comma.
     */
    fun formatTwoDecimals(num: Double?): String {
        return when {
            num == null -> "0"
            Math.round(num) - num == 0.0 -> {
                num.toLong().toString()
            }
            else -> {
                val df4 = DecimalFormat()
                df4.applyPattern("0.00")
                df4.format(num)
            }
        }
    }

    /**
     * Always two places, so 3.0 gives "3.00".
     */
    fun formatFixedTwoDecimals(num: Double?): String {
        if (num == null) return "0.00"

        val df4 = DecimalFormat()
        df4.applyPattern("0.00")
        return df4.format(num)
    }

    /**
     * The pattern drops trailing zeros and the leading zero, so 2.50 gives "2.5", 3.0 gives "3"
     * and 0.5 gives ".5".
     */
    fun formatMaxTwoDecimals(num: Double?): String {
        if (num == null) return "0"

        val df4 = DecimalFormat()
        df4.applyPattern("#.##")
        return df4.format(num)
    }

    fun multiply(d1: Double, d2: Double): Double {
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        return b1.multiply(b2).toDouble()
    }

    /**
     * d1 is used as given; only d2 passes through its string form.
     */
    fun multiply(d1: BigDecimal, d2: Double): Double = d1.multiply(BigDecimal(d2.toString())).toDouble()

    fun multiplyStrings(v1: String, v2: String): String {
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(v2)
        return b1.multiply(b2).toString()
    }

    /**
     * Working from the decimal text, 2.345 at scale 2 becomes 2.35 under half-up.
     */
    fun roundScale(d1: Double, scale: Int): Double {
        return roundScaleMode(d1, scale, BigDecimal.ROUND_HALF_UP)
    }

    fun roundScaleMode(d1: Double, scale: Int, roundMode: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must " +
                    "be a positive integer or zero")
        }
        return BigDecimal(d1.toString()).setScale(scale,
            roundMode).toDouble()
    }

    fun roundString(v: String, scale: Int): String {
        return roundStringMode(v, scale, BigDecimal.ROUND_HALF_UP)
    }

    /**
     * The result keeps the scale as text, so "1.5" at scale 3 gives "1.500".
     */
    fun roundStringMode(v: String, scale: Int, roundMode: Int): String {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must " +
                    "be a positive integer or zero")
        }
        val b = BigDecimal(v)
        return b.setScale(scale, roundMode).toString()
    }

    /**
     * Same rules as formatTwoDecimals with one place: 7.0 gives "7" and 2.26 gives "2.3".
     */
    fun formatOneDecimal(num: Double?): String {
        return when {
            num == null -> "0"
            Math.round(num) - num == 0.0 -> {
                num.toLong().toString()
            }
            else -> {
                val df4 = DecimalFormat()
                df4.applyPattern("0.0")
                df4.format(num)
            }
        }
    }

    fun subtractStrings(v1: String, v2: String): String {
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(v2)
        return b1.subtract(b2).toString()
    }

    fun subtract(d1: Double, d2: Double): Double {
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        return b1.subtract(b2).toDouble()
    }
}
