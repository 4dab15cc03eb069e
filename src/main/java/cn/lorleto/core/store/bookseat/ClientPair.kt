package cn.lorleto.core.store.bookseat

import cn.lorleto.core.data.Client

/**
 * The one or two seats of a room, drawn side by side.
 */
data class ClientPair(val leftClient: Client?, val rightClient: Client?)
