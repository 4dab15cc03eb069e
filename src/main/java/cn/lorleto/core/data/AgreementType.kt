/*
 * Maps an agreement code to a constant; an unknown or null code gives Unknown.
 */
package cn.lorleto.core.data

enum class AgreementType(val type: Int) {
    Unknown(0),
    Service(1),
    Privacy(2),
    Member(3);

    companion object {
        fun typeOf(type: Int?): AgreementType = values().firstOrNull { it.type == type } ?: Unknown
    }
}
