package cn.lorleto.core.data

/**
 * A function offered on the store page; type is a [StoreFunctionType] code and functionTag a
 * short hint shown beside the name.
 */
data class StoreFunction(
    val type: Int,
    val functionName: String,
    val functionTag: String?
) {
    val functionType: StoreFunctionType
        get() = StoreFunctionType.stateOf(type)
}
