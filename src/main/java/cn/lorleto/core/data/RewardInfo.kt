/*
 * The points given for a questionnaire, made Parcelable by hand.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The points given for finishing a questionnaire.
 */
data class RewardInfo(
    val reward: Int?
) : Parcelable {

    /**
     * Null counts as 0, so only a positive reward gives true; 0 or -5 give false.
     */
    fun hadReward(): Boolean = (reward ?: 0) > 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a null reward, so it reads back as null.
        dest.writeValue(reward)
    }

    companion object CREATOR : Parcelable.Creator<RewardInfo> {
        override fun createFromParcel(parcel: Parcel): RewardInfo =
            RewardInfo(parcel.readValue(RewardInfo::class.java.classLoader) as Int?)

        override fun newArray(size: Int): Array<RewardInfo?> = arrayOfNulls(size)
    }
}
