package cn.lorleto.core.data

/**
 * Selection state of a goods line in an after-sales application; None cannot be applied for.
 */
enum class ApplyGoodsState(val state: Int) {
    None(0),
    Idle(1),
    Selected(2)
}
