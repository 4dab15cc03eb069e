/*
 * Carries the seat-holding settings for a store and user, is Parcelable so it can travel between
 * screens, and answers UI questions through getters that turn each nullable field into a concrete
 * value. Null counts fall back to 30 for free time, 6 for remaining orders and 0 otherwise; null
 * flags read as false, and null tip text falls back to a string resource.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HoldSeatParameter(
        val chargingMode: Int?,// 是否开启计费模式
        val seatFreeTime: Int?,// 固定占座时间
        val defaultFreeTime : Int? = 0,//默认占座时间
        val yulekaExtraTime: Int? = 0,// 玉乐卡额外的时间
        val badBehaviour: Boolean? = false,//是否有不好的占座行为
        val seatingOrder: List<HoldSeatOrder>?,
        val limitSeatNum: Int? = 0,//限制的占座数量
        val remainingSeatNum: Int? = 6,//当前用户剩余的可下单数量
        val supportReorder: Boolean?, //店铺是否支持重新下单
        val unsupportTips: String?//不支持时的提示文字
) : Parcelable {

    /**
     * 是否有不好的占座行为 如果有则提示用户
     */
    fun checkBadHoldBehavior(): Boolean {
        return badBehaviour
                ?: false
    }

    /**
     * 目前始终返回 false
     */
    fun checkBadBehavior(): Boolean {
        return false
    }

    /**
     * 是否开启智能计费
     */
    fun isOpenChargingMode(): Boolean {
        // Only the value 1 enables charging; null, 0 or any other number reads as off.
        return chargingMode != null && chargingMode == 1
    }

    /**
     * 是否有已经的下单店铺
     */
    fun isHadOrder(): Boolean {
        return seatingOrder?.isNotEmpty() ?: false
    }

    /**
     * 当前占位是否超过限制
     */
    fun isLimitOrder(): Boolean {
        // Uses a fixed threshold of two existing orders and does not consult limitSeatNum.
        return seatingOrder != null && seatingOrder.size >= 2
    }

    /**
     * 用于界面显示已经下单店铺的名字
     */
    fun getBookingStoreName(): String? {
        // A name is returned only when exactly one order exists; a null list, an empty list or two
        // or more orders yield an empty string, so this never returns null.
        return if (seatingOrder != null && 1 == seatingOrder.size) seatingOrder[0].storeName else ""
    }

    /**
     * 当前用户可以选择的数量，默认 6
     */
    fun getCanSelectNum(): Int {
        return remainingSeatNum
                ?: 6
    }

    /**
     * 占座限制提醒
     */
    fun getUserBehaviorTip(): String {
        // Shares unsupportTips with getStoreUnSupportTip; only the fallback resource differs.
        return unsupportTips ?: ResourceHelper2.getString(R.string.dialog_content_booking_behavior_tip)
    }

    /**
     * 剩余可下单数量是否为 0
     */
    fun isLimitNum(): Boolean {
        // A null count is not treated as a limit, matching getCanSelectNum's fallback of 6.
        return if (remainingSeatNum != null) {
            remainingSeatNum == 0
        } else {
            false
        }

    }

    /**
     * 用于界面显示当前所选店铺的占座时长
     */
    fun getFreeTime(): Int {
        return seatFreeTime
                ?: 30
    }

    /**
     * 默认占座时间，为空时返回 0
     */
    fun getDefaultFreeTime(): Int {
        return defaultFreeTime
                ?: 0
    }

    /**
     * 玉乐卡额外的占座时长，为空时返回 0
     */
    fun getYuleFreeTime(): Int {
        return yulekaExtraTime
                ?: 0
    }

    /**
     * 限制 当前店铺是否支持 重新下单 不支持的话需要给一个提醒
     */
    fun getStoreSupportReorder(): Boolean {
        return supportReorder ?: false
    }

    /**
     * 当前店铺不支持重新下单提醒文字
     */
    fun getStoreUnSupportTip(): String {
        return unsupportTips ?: ResourceHelper2.getString(R.string.dialog_content_booking_unsupport_tip)
    }
}
