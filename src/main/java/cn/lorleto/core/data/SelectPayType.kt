package cn.lorleto.core.data

/**
 * A pay way the server offers: payType is a [PayType] code, paymentType a [PaymentType] code.
 * hadUsed marks the way the member used last time; it is set on the device.
 */
data class SelectPayType(
    val payType: Int,
    val paymentType: Int,
    var selected: Boolean = false,
    var hadUsed: Boolean = false
) {
    /** Same flag as [selected]; the list adapters write it through this name. */
    var isSelected: Boolean
        @JvmName("isItemSelected") get() = selected
        @JvmName("setItemSelected") set(value) {
            selected = value
        }
}
