/*
 * Holds a named area's clients and rooms as one list item of type 4 and groups them two by two for
 * seat display. buildSeatPairs pairs the flat client list in order. buildRoomSeatPairs builds
 * pairs from each room's own clients instead.
 */
package cn.lorleto.core.store.bookseat

import cn.lorleto.core.data.Client
import cn.lorleto.core.data.Room

data class SeatGroupCouple(
    val realAreaName: String,
    var clients: MutableList<Client>,
    val rooms: MutableList<Room>
) : BookSeatItem() {

    override fun getItemType(): Int {
        return 4
    }

    /**
     * Returns an empty list when there are no clients. Five clients give (0,1), (2,3), (4,null).
     */
    fun buildSeatPairs(): MutableList<ClientPair> {
        val pairs = mutableListOf<ClientPair>()

        val size = clients.size
        if (size % 2 == 0) {
            val each = clients.iterator()

            // Each pass calls next() twice, which the even size allows.
            while (each.hasNext()) {
                pairs.add(ClientPair(each.next(), each.next()))
            }
        } else {
            // pair up all but the last client, which gets a seat of its own
            for (i in 0 until (size - 1) step 2) {
                pairs.add(ClientPair(clients[i], clients[i + 1]))
            }

            pairs.add(ClientPair(clients[(size - 1)], null))
        }
        return pairs
    }

    fun buildRoomSeatPairs(): List<ClientPair> {
        val items = mutableListOf<ClientPair>()
        for (room in rooms) {
            // A room whose client list is null or empty adds nothing. Copying into roomClients
            // keeps the room's own list untouched.
            if (!room.clients.isNullOrEmpty()) {
                val roomClients = mutableListOf<Client>()
                roomClients.addAll(room.clients!!)

                // Only rooms with one or two clients yield a pair. A room with three or more adds
                // nothing.
                when (roomClients.size) {
                    1 -> {
                        items += ClientPair(roomClients[0], null)
                    }
                    2 -> {
                        items += ClientPair(roomClients[0], roomClients[1])
                    }
                }
                roomClients.clear()
            }
        }

        return items
    }

}
