package cn.lorleto.core.main.message

import cn.lorleto.core.data.MessageRecord
import com.app.uicomponent.recycleview.entity.ItemEntity

/**
 * A row of the message tab.
 */
abstract class MessageItem : ItemEntity

/** A message that was sent to the member. */
class MessageRecordItem(val record: MessageRecord) : MessageItem() {
    override fun getItemType(): Int = TYPE_RECORD

    companion object {
        const val TYPE_RECORD = 1
    }
}
