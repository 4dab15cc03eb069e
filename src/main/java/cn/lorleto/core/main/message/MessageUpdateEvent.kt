package cn.lorleto.core.main.message

/**
 * Asks MainFragment to update the unread badge: with isPush the count is fetched again, else count is shown.
 */
class MessageUpdateEvent(val isPush: Boolean, val count: Int = 0)
