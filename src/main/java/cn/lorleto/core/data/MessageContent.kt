package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One labelled line of a message body.
 */
@Parcelize
data class MessageContent(
    val key: String?,
    val value: String?
) : Parcelable
