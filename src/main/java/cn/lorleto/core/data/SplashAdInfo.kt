/*
 * Holds a splash advertisement's settings and passes them between Android components as a
 * Parcelable. The accessors turn nullable fields into defaults. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order: plain ints and strings, the
 * string list, and then each nullable number or the ad list behind a 0/1 presence flag. Changing
 * one side without the other misaligns every later read.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class SplashAdInfo(
        val recordId: Int,
        val picture: String?,
        val topPic: String?,
        val bottomPic: String?,
        val showPics: List<String>?,
        val btnText: String?, //按钮文字
        val btnCountdown: Int?,
        val showStyle: Int, //展示样式
        val adList: List<Advertisement>?, //广告列表
        val showTime: Long?, //展示时间
        val popupBtnText: String?,
        val clickAction: Int = 0,
        val redirectUrl: String?
) : Parcelable {

    fun getAdId(): Int = recordId

    fun getAdBtnText(): String = btnText ?: ""

    fun getAdPopupBtnText(): String = popupBtnText ?: ""

    fun getAdShowStyle(): AdShowStyle = AdShowStyle.typeOf(showStyle)

    /**
     * Returns the button countdown, or 5 when btnCountdown is null; it reads btnCountdown, not
     * showTime.
     */
    fun getAdShowTime(): Int = btnCountdown ?: 5

    fun getAdPopupBtnAction(): Int = clickAction

    fun getAdJumpUrl(): String = redirectUrl ?: ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recordId)
        parcel.writeString(picture)
        parcel.writeString(topPic)
        parcel.writeString(bottomPic)
        parcel.writeStringList(showPics)
        parcel.writeString(btnText)
        // Parcel has no nullable int, so a 0 flag marks null and a 1 flag is followed by the
        // value.
        if (btnCountdown == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(btnCountdown)
        }
        parcel.writeInt(showStyle)
        if (adList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the entries so the reader loops exactly that many times; each
            // Advertisement writes its own fields inline.
            parcel.writeInt(adList.size)
            for (ad in adList) {
                ad.writeToParcel(parcel, flags)
            }
        }
        if (showTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(showTime)
        }
        parcel.writeString(popupBtnText)
        parcel.writeInt(clickAction)
        parcel.writeString(redirectUrl)
    }

    companion object CREATOR : Parcelable.Creator<SplashAdInfo> {
        override fun createFromParcel(parcel: Parcel): SplashAdInfo {
            val recordId = parcel.readInt()
            val picture = parcel.readString()
            val topPic = parcel.readString()
            val bottomPic = parcel.readString()
            val showPics = parcel.createStringArrayList()
            val btnText = parcel.readString()
            // For example, a written pair 1, 7 gives btnCountdown 7, while a lone 0 gives null and
            // the next int is read as showStyle.
            val btnCountdown = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val showStyle = parcel.readInt()
            val adList = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // The list is presized to the count and then filled by reading one Advertisement
                // per iteration from the same parcel position.
                ArrayList<Advertisement>(size).apply {
                    repeat(size) {
                        add(Advertisement.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val showTime = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            val popupBtnText = parcel.readString()
            val clickAction = parcel.readInt()
            val redirectUrl = parcel.readString()
            return SplashAdInfo(recordId, picture, topPic, bottomPic,
                    showPics, btnText, btnCountdown, showStyle, adList, showTime, popupBtnText, clickAction, redirectUrl)
        }

        override fun newArray(size: Int): Array<SplashAdInfo?> = arrayOfNulls(size)
    }
}
