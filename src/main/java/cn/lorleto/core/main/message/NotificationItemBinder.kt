/*
 * Binds one message record into an item_notification row. It fills the texts and the detail color,
 * shows the bottom action strip only when the record has button text, and shows an invalid badge
 * for invalid ACTIVITIES or INVESTIGATION content. It loads a rounded image when an image URL is
 * present. The whole row and the bottom strip both forward taps to the same ItemClickListener
 * callback. Each visibility decision sets the view in both outcomes, so a recycled holder does not
 * keep the state of an earlier record.
 */
package cn.lorleto.core.main.message

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil

class NotificationItemBinder(private var itemClickListener: ItemClickListener) : ItemBinder<MessageItem> {

    override fun getLayoutId(): Int = R.layout.item_notification

    override fun bindItem(holder: BaseViewHolder, item: MessageItem, position: Int) {
        // Smart-casts item so that item.record is reachable. Any other MessageItem subtype makes
        // this throw ClassCastException.
        item as MessageRecordItem

        // captured by the click listeners below
        var inValidActivity = false

        val record = item.record
        val divider: ImageView = holder.getView(R.id.bottom_divider_notification)
        val btn: Button = holder.getView(R.id.item_notification_btn_invalid)

        holder.setText(R.id.txv_notification_time, record.getMessageRecordTime())
        holder.setText(R.id.item_notification_title_tip, record.getMessageRecordContentTitle())
        holder.setText(R.id.item_notification_tv_description, record.getMessageRecordDes())
        holder.setText(R.id.item_notification_txv_detail, record.getMessageNotifyBtnText())
        // Color.parseColor throws IllegalArgumentException when the string is not a recognized
        // color, for example one that is not of the form #RRGGBB.
        holder.setTextColor(R.id.item_notification_txv_detail, Color.parseColor(record.getMessageOperatorColor()))
        // The divider goes INVISIBLE rather than GONE, so it keeps its layout space while the
        // bottom strip is hidden.
        if (record.getMessageNotifyBtnText().isNullOrEmpty()) {
            divider.visibility = View.INVISIBLE
            holder.setVisible(R.id.item_notification_bottom, false)
        } else {
            holder.setVisible(R.id.bottom_divider_notification, true)
            holder.setVisible(R.id.item_notification_bottom, true)
        }

        val contentType = record.getMessageContentType()
        val messageInvalid = record.getMessageActivityInvalid()

        // With the literal on the left, a null content type compares unequal instead of throwing,
        // and falls through to the final else.
        if ("ACTIVITIES" == contentType) {
            if (messageInvalid) {
                inValidActivity = true
                holder.setVisible(R.id.item_notification_btn_invalid, true)
                btn.setText(R.string.btn_activity_invalid)
            } else {
                inValidActivity = false
                holder.setVisible(R.id.item_notification_btn_invalid, false)
            }
        } else if ("INVESTIGATION" == contentType) {
            // This branch shows the badge but never sets inValidActivity to true. For example, an
            // invalid INVESTIGATION record reaches the listener with false, while an invalid
            // ACTIVITIES record reaches it with true.
            if (messageInvalid) {
                btn.setText(R.string.btn_investigation_invalid)
                holder.setVisible(R.id.item_notification_btn_invalid, true)
            } else {
                inValidActivity = false
                holder.setVisible(R.id.item_notification_btn_invalid, false)
            }
        } else {
            inValidActivity = false
            holder.setVisible(R.id.item_notification_btn_invalid, false)
        }


        val image: ImageView = holder.getView(R.id.item_notification_image)
        if (!record.getMessageRecordImage().isNullOrEmpty()) {
            image.visibility = View.VISIBLE
            // The corner radius is 8dp, converted to pixels for the current screen density.
            ImageLoader.loadRoundImage(image, record.getMessageRecordImage(), DensityUtil.dp2px(8F))
        } else {
            image.visibility = View.GONE
        }
        val contentLayout: ConstraintLayout = holder.getView(R.id.item_notification_root)
        // Binding replaces any listener left from a previous bind of this holder. The lambda reads
        // inValidActivity when the tap happens, which by then holds the value left at the end of
        // bindItem.
        contentLayout.setOnClickListener {
            itemClickListener.onNotificationClick(
                    record.getMessageRecordNotifyDetail(),
                    inValidActivity,
                    record,
                    fromBanner = false,
                    isQuestion = record.getMessageIsQuestion()
            )

        }
        val supportLayout: RelativeLayout = holder.getView(R.id.item_notification_bottom)
        // Makes the same call as the row listener, so tapping the action strip behaves exactly
        // like tapping the row.
        supportLayout.setOnClickListener {
            itemClickListener.onNotificationClick(
                    record.getMessageRecordNotifyDetail(),
                    inValidActivity,
                    record,
                    fromBanner = false,
                    isQuestion = record.getMessageIsQuestion()
            )
        }
    }
}
