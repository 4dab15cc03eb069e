/*
 * Pay way codes; typeOf maps a null or unknown code to Wallet.
 */
package cn.lorleto.core.data

enum class PayType(val type: Int) {
    Wallet(1),
    WeChat(2),
    Alipay(3);

    companion object {
        fun typeOf(type: Int?): PayType = values().firstOrNull { it.type == type } ?: Wallet
    }
}
