/*
 * Holds the free seat-holding times and the flags for one seat order, turns them into display
 * text, and passes itself between components as a Parcelable. In each display getter the
 * bad-behaviour flag is checked first and overrides every other case. After that, each getter
 * checks its own flag or zero case before formatting minutes through DateUtil. writeToParcel and
 * CREATOR must keep the same field order, because the parcel carries values only, with no field
 * names.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

import cn.lorleto.core.R

import cn.lorleto.core.common.util.DateUtil
import com.app.uicomponent.util.ResourceHelper2

data class ConfirmSeatOrderInfo(
    val cardType: Int?,
    val isBadBehaviour: Boolean,
    val enjoyedDefaultFreeTime: Boolean,
    val enjoyedYulekaFreeTime: Boolean,
    val defaultFreeTime: Int = 0,
    val yulekaExtraTime: Int = 0,
    val seatFreeTime: Int = 0,
    val maxFreeTime: Int = 120
) : Parcelable {
    fun getMaxFreeShowTime(): String = DateUtil.formatTime(maxFreeTime.toLong())

    fun getMaxFreeTimeValue(): Int = maxFreeTime

    fun getYuLeCardFreeTimeValue(): Int = yulekaExtraTime

    // Card types that count as a YuLe card
    fun hadYuLeCard() = when (cardType) {
        2012, 2013, 2014, 2021001 -> {
            true
        }
        else -> {
            false
        }
    }

    fun hadBadBehaviour() = isBadBehaviour

    fun getDefaultFreeTimeValue(): Int = defaultFreeTime

    /**
     * Branch order matters: with isBadBehaviour and enjoyedDefaultFreeTime both true, the
     * behaviour text wins over the cant-enjoy text.
     */
    fun getDefaultFreeShowTime(): String = when {
        isBadBehaviour -> {
            ResourceHelper2.getString(R.string.select_hold_seat_behaviour)
        }
        enjoyedDefaultFreeTime -> {
            ResourceHelper2.getString(R.string.select_hold_seat_cant_enjoy)
        }
        // A zero or negative value gives a fixed zero-minute text and never reaches formatTime.
        defaultFreeTime <= 0 -> {
            "0分钟"
        }
        else -> DateUtil.formatTime(defaultFreeTime.toLong())
    }

    fun getTotalFreeTime(): Int = seatFreeTime

    /**
     * Shows seatFreeTime alone, not the sum of the default and card times. A value of 0 or less
     * gives the cant-enjoy total text rather than a zero-minute text.
     */
    fun getTotalFreeShowTime(): String = if (isBadBehaviour) {
        ResourceHelper2.getString(R.string.select_hold_seat_behaviour_total)
    } else if (seatFreeTime <= 0) {
        ResourceHelper2.getString(R.string.select_hold_seat_cant_enjoy_total)
    } else {
        DateUtil.formatTime(seatFreeTime.toLong())
    }

    fun getYuLeCardFreeShowTime(): String = if (isBadBehaviour) {
        ResourceHelper2.getString(R.string.select_hold_seat_behaviour)
    } else if (cardType == 2012 || cardType == 2013 || cardType == 2014 || cardType == 2021001) {
        when {
            enjoyedYulekaFreeTime -> {
                ResourceHelper2.getString(R.string.select_hold_seat_cant_enjoy)
            }
            yulekaExtraTime <= 0 -> {
                "0分钟"
            }
            else -> DateUtil.formatTime(yulekaExtraTime.toLong())
        }
    } else {
        ResourceHelper2.getString(R.string.select_hold_seat_none_yule_card)
    }

    override fun describeContents() = 0
    /**
     * Booleans are written as 1 or 0, and createFromParcel reads any nonzero value back as true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A presence flag precedes the card type, which is only written when present
        if (cardType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(cardType)
        }
        out.writeInt(if (isBadBehaviour) 1 else 0)
        out.writeInt(if (enjoyedDefaultFreeTime) 1 else 0)
        out.writeInt(if (enjoyedYulekaFreeTime) 1 else 0)
        out.writeInt(defaultFreeTime)
        out.writeInt(yulekaExtraTime)
        out.writeInt(seatFreeTime)
        out.writeInt(maxFreeTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmSeatOrderInfo> = object : Parcelable.Creator<ConfirmSeatOrderInfo> {
            override fun createFromParcel(parcel: Parcel): ConfirmSeatOrderInfo {
                return ConfirmSeatOrderInfo(
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readInt()
                    },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ConfirmSeatOrderInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
