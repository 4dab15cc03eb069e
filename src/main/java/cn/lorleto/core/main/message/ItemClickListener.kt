package cn.lorleto.core.main.message

import cn.lorleto.core.data.MessageRecord

interface ItemClickListener {
    /**
     * A message was tapped: detailUrl is its follow-up link; inValidActivity is true for an activity
     * that has ended.
     */
    fun onNotificationClick(detailUrl: String?, inValidActivity: Boolean, record: MessageRecord,
                            fromBanner: Boolean, isQuestion: Boolean)
}
