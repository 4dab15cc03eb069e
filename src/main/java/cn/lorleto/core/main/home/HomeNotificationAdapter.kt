/*
 * Binds each HomeNotification into a row of a marquee list, choosing the tag and the text by the
 * notification type. Both content areas are hidden first and then shown again only for the type
 * that uses them. Coupon rows get the coupon name on an orange tag and a content line whose value
 * part can be colored. Task rows get a red tag and a three-part sentence in the task container,
 * using one set of strings for uncompleted tasks and their reward, or another set for expired
 * tasks and the points not gained. Other types only get both content areas hidden.
 */
package cn.lorleto.core.main.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.HomeNotification
import cn.lorleto.core.data.HomeNotificationType

import com.app.uicomponent.util.ResourceHelper2
import com.xj.marqueeview.base.CommonAdapter
import com.xj.marqueeview.base.ViewHolder

class HomeNotificationAdapter(context: Context?, datas: MutableList<HomeNotification>?) : CommonAdapter<HomeNotification>(context, R.layout.item_home_notification, datas) {
    override fun convert(viewHolder: ViewHolder, item: HomeNotification, position: Int) {
        val tvName = viewHolder.getView<TextView>(R.id.tv_notification_name)
        val tvContent = viewHolder.getView<TextView>(R.id.tv_notification_content)
        val tvTaskContainer: ViewGroup = viewHolder.getView<LinearLayoutCompat>(R.id.layout_notification_content)
        val tvStart = viewHolder.getView<TextView>(R.id.tv_notification_start)
        val tvCenter = viewHolder.getView<TextView>(R.id.tv_notification_center)
        val tvEnd = viewHolder.getView<TextView>(R.id.tv_notification_end)

        // Rows are reused, so visibility left over from an earlier item is reset before the item's
        // type decides what to show again.
        tvContent.visibility = View.GONE
        tvTaskContainer.visibility = View.GONE

        if (item.notificationType == HomeNotificationType.Coupon) {
            tvName.text = item.getCouponShowName(true)
            tvName.background = ResourceHelper2.getDrawable(R.drawable.shape_orange_tag)

            tvContent.visibility = View.VISIBLE

            if (item.needShowCouponValue()) {
                val content = item.couponShowContent
                // The offset passed on is two past the first "张"; if the content has no "张",
                // indexOf returns -1 and the offset becomes 1.
                val startIndex = content.indexOf("张", startIndex = 0, ignoreCase = false)
                TextSpanUtils.setColoredTextWithBold(
                        content,
                        "#333333",
                        startIndex + 2,
                        item.couponShowValue,
                        "#FFA300",
                        false,
                        tvContent)
            } else {
                tvContent.text = item.couponShowContent
            }
        } else if (item.notificationType == HomeNotificationType.Task) {
            tvName.text = ResourceHelper2.getString(R.string.text_title_notification_task)
            tvName.background = ResourceHelper2.getDrawable(R.drawable.shape_notification_red_tag)

            // Both branches show the task container; they differ only in which strings fill its
            // three parts.
            if (item.needShowTaskCount()) {
                tvTaskContainer.visibility = View.VISIBLE
                // The start part takes the number of uncompleted tasks, and the center part takes
                // the value given for them.
                tvStart.text = ResourceHelper2.getFormattedString(R.string.text_tip_notification_task_start, item.taskUnCompleteTaskNum)
                tvCenter.text = ResourceHelper2.getFormattedString(R.string.text_tip_notification_task_center, item.taskGiveValue)
                tvEnd.text = ResourceHelper2.getString(R.string.text_tip_notification_task_end)
            } else {
                tvTaskContainer.visibility = View.VISIBLE
                tvStart.text = ResourceHelper2.getString(R.string.text_tip_notification_expired_task_start)
                // The expired variant puts the points not gained in the center part.
                tvCenter.text = ResourceHelper2.getFormattedString(R.string.text_tip_notification_expired_task_center, item.taskNotGetPoint)
                tvEnd.text = ResourceHelper2.getString(R.string.text_tip_notification_expired_task_end)
            }
        }
    }

}
