package cn.lorleto.core.common.util

/**
 * Checks of mainland ID card numbers.
 */
object IdCardUtils {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /** 18 characters: 17 digits and the check character (a digit or X) that they give. */
    fun isValid(idCard: String?): Boolean {
        if (idCard == null || !idCard.matches(Regex("\\d{17}[\\dXx]"))) {
            return false
        }
        var sum = 0
        for (i in 0 until 17) {
            sum += (idCard[i] - '0') * WEIGHTS[i]
        }
        return CHECK_CODES[sum % 11] == idCard[17].uppercaseChar()
    }
}
