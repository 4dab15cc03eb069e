/*
 * Binds each point task row with its logo, title, subtitle, reward, button text, button colour and
 * an optional progress area. Progress type "1" draws a bar from decimal counts. Progress type "2"
 * fills a horizontal list of per-step markers through PointDrinkStatusAdapter. The recommend flag
 * decides between collapsing items that should not be shown and hiding the divider line. Clicks on
 * the title and the status button are registered on the holder, so the host's child-click listener
 * can handle them.
 */
package cn.lorleto.core.point

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.PointTaskDrinkStatus
import cn.lorleto.core.data.PointTaskItem
import cn.lorleto.core.data.PointTaskStatus
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/**
 * When recommend is true, rows can be collapsed through getIsNeedShowItem. When it is false, the
 * divider line is hidden on every row instead.
 */
class PointTaskRecommendAdapter(private val recommend: Boolean, data: MutableList<PointTaskItem>?) : BaseRecyclerAdapter2<PointTaskItem, BaseViewHolder>(R.layout.item_point_task_recommend, data) {
    override fun convert(helper: BaseViewHolder, item: PointTaskItem) {
        val ivTaskImg = helper.getView<ImageView>(R.id.iv_task_img)
        val btnTaskStatus = helper.getView<Button>(R.id.btn_task_status)
        val txvTaskTitle = helper.getView<TextView>(R.id.txv_task_title)
        // Rows are recycled, so every optional section is hidden first and turned back on below
        // only for items that need it.
        helper.setVisible(R.id.layout_point_task_bottom, false)
        helper.setVisible(R.id.layout_progress, false)
        helper.setVisible(R.id.rv_progress, false)
        ImageLoader.display(helper.context, ivTaskImg, item.getPointTaskLogoUrl())
        helper.setText(R.id.txv_task_title, item.getPointTaskTitle())
        helper.setText(R.id.txv_task_des, item.getPointTaskSubTitle())
        helper.setText(R.id.txv_task_corn, item.getTaskReward())

        // A help icon at the right of the title marks tasks that have a rule. Clearing it
        // otherwise stops a recycled row from keeping an old icon.
        if (item.hadRule()) {
            txvTaskTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_point_rule_help, 0)
        } else {
            txvTaskTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        btnTaskStatus.text = item.getButtonText()
        // 需要展示进度条
        if (item.needShowProgress()) {
            LogUtil2.e("debug", "sub title = ${item.getPointTaskSubTitle()}")
            helper.setVisible(R.id.layout_point_task_bottom, true)
            // 判断 任务进度 的类别
            if (item.getProgressType() == "1") {
                helper.setVisible(R.id.layout_progress, true)
                helper.setText(R.id.txv_progress, item.getProgressText())
                // The bar takes integers, so both counts are scaled by 100 before truncating: 2.5
                // of 8 becomes 250 of 800. Both getters must return non-null here or the
                // assertions throw.
                val currentPro = ArithmeticUtils.multiply(item.getProgressCurrentCountDouble()!!, 100.0).toInt()
                val maxPro = ArithmeticUtils.multiply(item.getProgressTargetCountDouble()!!, 100.0).toInt()
                helper.setProgress(R.id.progress_task, currentPro, maxPro)
            } else if (item.getProgressType() == "2") {
                val data = ArrayList<PointTaskDrinkStatus>()
                val currentCount = item.getProgressCurrentCount()
                val maxCount = item.getProgressTargetCount()
                // One marker is built per target step, and it is filled for steps up to the
                // current count. A current count of 3 with a target of 5 gives three filled and
                // two empty markers. A target of zero or less leaves the list hidden.
                if (maxCount > 0) {
                    helper.setVisible(R.id.rv_progress, true)
                    if (maxCount > 0) {
                        for (i in 1..maxCount) {
                            if (i <= currentCount)
                                data.add(PointTaskDrinkStatus(true))
                            else {
                                data.add(PointTaskDrinkStatus(false))
                            }
                        }
                    }
                    val rvProgress = helper.getView<RecyclerView>(R.id.rv_progress)
                    // A new layout manager and adapter holding this row's markers are set on each
                    // bind.
                    rvProgress.layoutManager = LinearLayoutManager(helper.context, LinearLayoutManager.HORIZONTAL, false)
                    rvProgress.adapter = PointDrinkStatusAdapter(data)
                } else {
                    helper.setVisible(R.id.rv_progress, false)
                }
            }
        }
        // Unfinished and ready-to-claim tasks keep the button enabled, in blue and red. Finished
        // and invalid tasks show a disabled blue button.
        when (item.getPointTaskStatus()) {
            PointTaskStatus.NotFinished -> {
                btnTaskStatus.background = ResourceHelper2.getDrawable(R.drawable.bg_btn_blue_round)
                btnTaskStatus.isEnabled = true
            }

            PointTaskStatus.WillGet -> {
                btnTaskStatus.background = ResourceHelper2.getDrawable(R.drawable.bg_btn_red_round)
                btnTaskStatus.isEnabled = true
            }

            PointTaskStatus.Finished, PointTaskStatus.Invalid -> {
                btnTaskStatus.background = ResourceHelper2.getDrawable(R.drawable.bg_btn_blue_round)
                btnTaskStatus.isEnabled = false
            }
        }
        if (recommend) {
            if (item.getIsNeedShowItem()) {
                // Zero size plus GONE removes a hidden item without leaving a gap. Visible items
                // get their wrap-content size back, because the recycled view may have been
                // collapsed earlier.
                val layoutParams = helper.itemView!!.layoutParams as RecyclerView.LayoutParams
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
                helper.itemView!!.visibility = View.VISIBLE
            } else {
                val layoutParams = helper.itemView!!.layoutParams as RecyclerView.LayoutParams
                layoutParams.height = 0
                layoutParams.width = 0
                helper.itemView!!.visibility = View.GONE
            }
        } else {
            helper.setVisible(R.id.view_line_divider, false)
        }
        helper.addOnClickListener(R.id.txv_task_title)
        helper.addOnClickListener(R.id.btn_task_status)
    }
}
