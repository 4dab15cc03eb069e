package cn.lorleto.core.data

import android.os.Parcelable
import n3.c_2

// writeToParcel, describeContents and CREATOR are generated from the class annotation
@c_2
data class BonusUiConfig(val bgImg: String?,
                         val popUpMask: String?,
                         val jumpBnt: String?,
                         val ticketBg: String?) : Parcelable {

    /**
     * Null or empty jumpBnt means no button; whitespace-only text still counts as one.
     */
    fun hadJumpBtn(): Boolean {
        return !jumpBnt.isNullOrEmpty()
    }
}
