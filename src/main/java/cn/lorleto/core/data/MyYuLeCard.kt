/*
 * Holds one purchased card, with its buy and expiry timestamps, an optional store code and its
 * detail entries, and passes it between components as an Android Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, and each detail entry is
 * delegated to YuLeCardDetail. The getters build display strings from resources, and isValid
 * checks the current clock against the stored range.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import cn.lorleto.core.R
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.LogUtil2
import com.app.uicomponent.util.ResourceHelper2
import java.util.Date

data class MyYuLeCard(
        val cardType: String, //卡类型编码
        val cardName: String, //卡名称
        val cardNo: String, //卡号
        val buyDate: Long, //购买时间
        val endDate: Long, //到期时间
        val commonCode: String?, //门店编号
        val detail: ArrayList<YuLeCardDetail>


) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MyYuLeCard> = object : Parcelable.Creator<MyYuLeCard> {
            override fun createFromParcel(parcel: Parcel): MyYuLeCard {
                // These three strings come from non-null properties, so the !! depends on the read
                // order matching writeToParcel.
                val cardType = parcel.readString()!!
                val cardName = parcel.readString()!!
                val cardNo = parcel.readString()!!
                val buyDate = parcel.readLong()
                val endDate = parcel.readLong()
                val commonCode = parcel.readString()
                // This is the count written by writeToParcel. For example, 2 means the next two
                // YuLeCardDetail records are read in sequence.
                val size = parcel.readInt()
                val detail = ArrayList<YuLeCardDetail>(size)
                for (i in 0 until size) {
                    detail.add(YuLeCardDetail.CREATOR.createFromParcel(parcel))
                }
                return MyYuLeCard(cardType, cardName, cardNo, buyDate, endDate, commonCode, detail)
            }

            override fun newArray(size: Int): Array<MyYuLeCard?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun getBeginDate(): String {
        return String.format(ResourceHelper2.getFormattedString(R.string.card_begin_time, DateUtil.formatDate(buyDate)))
    }

    fun getBuyStore(): String {
        // A null or empty store code falls back to the fixed label.
        return if (TextUtils.isEmpty(commonCode)) {
            String.format(ResourceHelper2.getFormattedString(R.string.card_buy_from_store, "线下门店"))
        } else {
            String.format(ResourceHelper2.getFormattedString(R.string.card_buy_from_store, commonCode!!))
        }
    }

    fun isValid(): Boolean {
        var currentTime = Date().time
        LogUtil2.e("debug", "current" + "Time is = $currentTime buyDate = $buyDate endDate = $endDate")
        // Both bounds are inclusive, in epoch milliseconds. With endDate 2000, a current time of
        // 2000 is still valid but 2001 is not.
        return currentTime <= endDate && buyDate <= currentTime
    }

    fun getEndDate(): String {
        return String.format(ResourceHelper2.getFormattedString(R.string.card_end_time, DateUtil.formatDate(endDate)))
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cardType)
        out.writeString(cardName)
        out.writeString(cardNo)
        out.writeLong(buyDate)
        out.writeLong(endDate)
        out.writeString(commonCode)
        // The size goes first so createFromParcel knows how many entries to read back.
        out.writeInt(detail.size)
        detail.forEach {
            it.writeToParcel(out, flags)
        }
    }
}
