package cn.lorleto.core.data

import java.text.DecimalFormat

/**
 * Balances of the member: amountCash is the total, storedValueCash the paid part and
 * storedValueGive the gift part. cardType is the YuLe card type code, point the points held.
 */
data class UserCenterCombine(
    val amountCash: Double?,
    val storedValueCash: Double?,
    val storedValueGive: Double?,
    val point: Int?,
    val cardType: Int?
) {
    val yuLeCardType: YuLeCardType
        get() = YuLeCardType.valueOf(cardType ?: YuLeCardType.UNKNOWN.type)

    val decimalFormatAmountCash: String
        get() = DecimalFormat("0.00").format(amountCash ?: 0.0)

    val decimalFormatStoredValueCash: String
        get() = DecimalFormat("0.00").format(storedValueCash ?: 0.0)

    val decimalFormatStoredValueGive: String
        get() = DecimalFormat("0.00").format(storedValueGive ?: 0.0)
}
