package cn.lorleto.core.common.util

/**
 * 回调
 */
interface Callback {
    /**
     * 执行回调
     */
    fun execute()
}
