package cn.lorleto.core.data

/**
 * Direction of a point record: IN is earned, OUT is spent.
 */
enum class CostType {
    IN,
    OUT
}
