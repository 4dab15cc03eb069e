package cn.lorleto.core.store.ordermeals

/**
 * The meal order under way: the store it is for and how many of each SKU its cart holds, kept as the
 * server answers; limitNum is the most goods a cart holds.
 */
class MealOrderManager private constructor() {
    var commonCode: String = ""
    var storeName: String = ""
    var address: String = ""
    var limitNum: Int = 0

    private val counts = LinkedHashMap<String, Int>()

    fun addGoods(skuCode: String, count: Int) {
        counts[skuCode] = (counts[skuCode] ?: 0) + count
    }

    /** Takes count of the SKU away; none left takes it out. */
    fun updateCount(skuCode: String, count: Int) {
        val left = (counts[skuCode] ?: 0) - count
        if (left > 0) counts[skuCode] = left else counts.remove(skuCode)
    }

    fun countOf(skuCode: String): Int = counts[skuCode] ?: 0

    fun totalCount(): Int = counts.values.sum()

    fun clear() = counts.clear()

    fun canAddGoods(): Boolean = totalCount() < limitNum

    /** How many more goods the cart takes. */
    fun getSelectableCount(): Int = limitNum - totalCount()

    companion object {
        val instance = MealOrderManager()

        fun get() = instance
    }
}
