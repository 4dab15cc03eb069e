/*
 * An after-sales reason to pick from, with its selection flag.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RejectedReason(
    val reason: String,
    val selected: Boolean = false
) : Parcelable
