package cn.lorleto.core.main.message

/**
 * Asks MainFragment to select the tab at tabIndex (one of MainFragment's *_INDEX values).
 */
class MainTabEvent(val tabIndex: Int)
