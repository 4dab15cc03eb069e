package cn.lorleto.core.common.util

/** The log under its other name. */
typealias LogUtils = LogUtil2
