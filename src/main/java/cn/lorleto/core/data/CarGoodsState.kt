package cn.lorleto.core.data

/**
 * State of a cart line: Disable is taken off the shelf, None is sold out and InValid is limited
 * to other members.
 */
enum class CarGoodsState(val state: Int) {
    Idle(0),
    Selected(1),
    Disable(2),
    None(3),
    InValid(4);

    companion object {
        fun stateOf(state: Int?): CarGoodsState = values().firstOrNull { it.state == state } ?: Idle
    }
}
