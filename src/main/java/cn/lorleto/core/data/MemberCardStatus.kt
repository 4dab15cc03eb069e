/*
 * Maps a sale status code to an enum value, and a null or unknown code gives OffSale.
 */
package cn.lorleto.core.data

enum class MemberCardStatus(val status: Int) {
    OffSale(0),
    OnSale(1);

    companion object {
        fun stateOf(status: Int?): MemberCardStatus = values().firstOrNull { it.status == status } ?: OffSale
    }
}
