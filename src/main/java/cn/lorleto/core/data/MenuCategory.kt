package cn.lorleto.core.data

/**
 * Result of a server call whose fields the app does not read.
 */
class MenuCategory
