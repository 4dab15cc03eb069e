package cn.lorleto.core.data

/**
 * WillGet is a finished task whose points are not yet taken.
 */
enum class PointTaskStatus(val status: Int) {
    NotFinished(0),
    WillGet(1),
    Finished(2),
    Invalid(3);

    companion object {
        fun stateOf(status: Int?): PointTaskStatus = values().firstOrNull { it.status == status } ?: Invalid
    }
}
