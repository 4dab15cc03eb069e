/*
 * Holds one points task as a parcelable record whose nullable server fields are read through
 * getters that substitute empty strings, zero or BigDecimal.ZERO, while the button status, button
 * name, title and visibility flag stay mutable so a list can update a task in place.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

@Parcelize
data class PointTaskItem(
    val taskId: String?,
    var taskName: String?,
    val taskType: String,
    val taskSubTitle: String?,
    val picUrl: String?,
    val description: String?,
    val reward: String?,
    var btnName: String?,
    var btnStatus: String?,
    val progress: PointTaskProgress?,
    val showSetting: PointTaskShow?,
    var isNeedShow: Boolean = true
) : Parcelable {

    fun getTaskShowSetting() = showSetting

    /**
     * Stores the status as its decimal text, the same form getPointTaskStatus parses back with
     * toInt.
     */
    fun updatePointTaskStatus(status: Int) {
        btnStatus = status.toString()
    }

    fun updatePointTaskStatusName(name: String?) {
        btnName = name
    }

    fun needShowProgress() = progress != null

    /**
     * Checks the same description text that getTaskRule returns, so a rule exists only when that
     * text is non-empty.
     */
    fun hadRule() = !description.isNullOrEmpty()

    fun updateItemIsNeedShow(isShow: Boolean) {
        this.isNeedShow = isShow
    }

    fun getPointTaskId(): String {
        return taskId.orEmpty()
    }

    fun getPointTaskTitle(): String {
        return taskName.orEmpty()
    }

    fun getPointTaskType(): PointTaskType {
        return PointTaskType.typeOf(taskType)
    }

    fun getPointTaskSubTitle(): String {
        return taskSubTitle.orEmpty()
    }

    fun getPointTaskLogo(): String {
        return picUrl.orEmpty()
    }

    fun getPointTaskStatus(): PointTaskStatus {
        // A null btnStatus passes null to stateOf rather than a number.
        return PointTaskStatus.stateOf(btnStatus?.toInt())
    }

    fun getPointTaskLogoUrl(): String {
        return picUrl.orEmpty()
    }

    fun getProgressText(): String {
        return progress?.progressString.orEmpty()
    }

    fun getProgressType(): String {
        return progress?.progressType.orEmpty()
    }

    /**
     * These count getters return 0 when progress is null, which needShowProgress reports as false.
     */
    fun getProgressCurrentCount(): Int {
        return progress?.progressCurrentCount ?: 0
    }

    fun getProgressCurrentCountDouble(): BigDecimal {
        return progress?.progressCurrentCountDouble ?: BigDecimal.ZERO
    }

    fun getProgressTargetCount(): Int {
        return progress?.progressTargetCount ?: 0
    }

    fun getProgressTargetCountDouble(): BigDecimal {
        return progress?.progressTargetCountDouble ?: BigDecimal.ZERO
    }

    fun getTaskRule(): String {
        return description.orEmpty()
    }

    fun getTaskReward(): String {
        // A null reward is formatted as an empty string argument into the reward template.
        return ResourceHelper2.getFormattedString(R.string.format_reward_point, reward.orEmpty())
    }

    fun getIsNeedShowItem(): Boolean = isNeedShow

    fun getButtonText(): String {
        return btnName.orEmpty()
    }

}
