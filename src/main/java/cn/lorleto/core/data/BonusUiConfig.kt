package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// writeToParcel, describeContents and CREATOR are generated from the class annotation
@Parcelize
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
