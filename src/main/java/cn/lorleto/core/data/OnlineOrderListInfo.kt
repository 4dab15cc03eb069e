/*
 * Holds an order list with a business status code and message, and sorts that code into cases: 0
 * is success, and each code from 5002 to 5005 is tested by its own predicate.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OnlineOrderListInfo constructor(
    val bizCode: Int? = 0,
    val bizMsg: String? = "",
    val list: List<OnlineOrderInfo>?

) : Parcelable {

    /**
     * Turns a null message into an empty string, so callers can always show text.
     */
    fun getTipMessage(): String {
        return if (bizMsg == null) {
            ""
        } else {
            bizMsg
        }
    }

    fun isBizFailed(): Boolean {
        // A missing code counts as failure: null or 5002 both give true, and only an explicit 0
        // gives false.
        return bizCode == null || bizCode != 0
    }

    fun checkBadHoldBehavior(): Boolean {
        return bizCode != null && bizCode == 5002
    }

    fun isHadOrder(): Boolean {
        return bizCode != null && bizCode == 5003
    }

    fun isLimitNum(): Boolean {
        return bizCode != null && bizCode == 5004
    }

    fun isLimitOrder(): Boolean {
        return bizCode != null && bizCode == 5005
    }
}
