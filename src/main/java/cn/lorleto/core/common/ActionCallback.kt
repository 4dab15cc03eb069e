package cn.lorleto.core.common

/**
 * 操作回调接口
 */
interface ActionCallback {
    /**
     * 执行回调逻辑
     */
    fun perform()
}
