/*
 * A transport company to pick from, with its selection flag.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransportCompany(
    val name: String?,
    val selected: Boolean = false
) : Parcelable
