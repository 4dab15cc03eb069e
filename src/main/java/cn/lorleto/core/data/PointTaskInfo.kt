package cn.lorleto.core.data

/**
 * The member's points and the point tasks with their status.
 */
data class PointTaskInfo(
    val point: Int?,
    val taskList: List<PointTaskItem>?
)
