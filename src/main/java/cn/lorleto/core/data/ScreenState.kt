/*
 * Filter choice states; stateOf maps a null or unknown code to Idle.
 */
package cn.lorleto.core.data

enum class ScreenState(val state: Int) {
    Idle(0),
    Selected(1);

    companion object {
        fun stateOf(state: Int?): ScreenState = values().firstOrNull { it.state == state } ?: Idle
    }
}
