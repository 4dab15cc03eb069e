/*
 * Keeps the in-memory seat booking selection behind one lazily created instance. It holds two
 * separate collections: a flat list of selected clients matched by IP, and per-room groups of
 * clients matched by room name. Each method changes only one of the two, so callers must keep them
 * in step. Capacity checks compare either collection's size against seatCanHoldNum.
 */
package cn.lorleto.core.store.bookseat

import android.text.TextUtils
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.SelectedClientData

class BookSeatRepository {

    companion object {
        val CAN_HOLD_MAX = 6

        val instance: BookSeatRepository by lazy {
            InstanceHolder.INSTANCE
        }
    }

    private object InstanceHolder {
        val INSTANCE = BookSeatRepository()
    }

    /**
     * One entry per room name, each with a non-empty client list, because removeClientFromRooms
     * drops a room once it becomes empty.
     */
    val selectedClientData = mutableListOf<SelectedClientData>()
    val selectedClientList = mutableListOf<Client>()

    /**
     * Shared limit for both capacity checks and both max getters, which return it unchanged.
     */
    var seatCanHoldNum: Int = CAN_HOLD_MAX
    var seatDisplayHeight: Int = 0

    val maxSeatCount: Int
        get() {
            return seatCanHoldNum
        }

    val maxRoomSeatCount: Int
        get() {
            return seatCanHoldNum
        }


    fun clearSelectedRooms() {
        selectedClientData.clear()
    }

    fun clearSelectedClients() {
        selectedClientList.clear()
    }

    fun removeClientFromRooms(client: Client) {
        val iterator = selectedClientData.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            for (roomClient in item.clients) {
                // At most one matching client is removed per room, and every room is scanned.
                if (client.isSameClientNo(roomClient.seatClientNo)) {
                    item.clients.remove(roomClient)
                    if (item.clients.size == 0) {
                        iterator.remove()
                    }
                    // Leaving the loop right after the removal keeps it from going on over a list
                    // it has just changed.
                    break
                }
            }
        }
    }

    fun removeClientByIp(ip : String)
    {
        selectedClientList.forEachIndexed { index, it ->
            if(it.isSameClientIp(ip))
            {
                // Only the first client with this IP is removed, and returning at once stops the
                // iteration over the changed list.
                selectedClientList.removeAt(index)
                return
            }
        }
    }

    fun updateClientByIp(ip : String,roomName : String?,price : Int?)
    {
        // Every client with this IP is updated, not just the first.
        selectedClientList.forEach{ it ->
            if(it.isSameClientIp(ip))
            {
                it.updateClientRoomName(roomName)
                it.updateClientPrice(price)
            }
        }
    }

    fun addClient(client: Client) {
        for (item in selectedClientList) {
            // A client whose IP is already present is ignored, so IPs stay unique in the list.
            if (item.isSameClientIp(client.getSeatClientIp())) {
                return
            }
        }

        selectedClientList.add(client)
    }

    fun addClientToArea(realAreaName: String, client: Client) {
        for (itemData in selectedClientData) {
            // TextUtils.equals treats two null names as equal, so clients without a room name
            // share one group.
            if (TextUtils.equals(itemData.roomName, realAreaName)) {
                itemData.clients.add(client)
                return
            }
        }

        selectedClientData.add(SelectedClientData(realAreaName, arrayListOf(client)))
    }

    fun hasSelectedClients(): Boolean {
        return selectedClientList.isNotEmpty()
    }

    fun hasSeatsLeftForClients(): Boolean {
        // With the default limit of 6, five selected clients gives true and six gives false.
        if (selectedClientList.size < seatCanHoldNum) {
            return true
        } else {
            return false
        }
    }

    fun hasSeatsLeftInRooms(): Boolean {

        var count = 0
        // Counts clients across all rooms. For example, rooms holding 2 and 4 clients total 6,
        // which is not below 6, so the result is false.
        for (item in selectedClientData) {
            count += item.clients.size
        }
        if (count < seatCanHoldNum) {
            return true
        } else {
            return false
        }
    }


    fun hasClientNo(clientNo: String): Boolean {
        for (item in selectedClientList) {
            if (item.isSameClientNo(clientNo)) {
                return true
            }
        }
        return false
    }

    fun hasClientNoInRooms(clientNo: String): Boolean {
        for (room in selectedClientData) {
            for (client in room.clients) {
                if (client.isSameClientNo(clientNo)) {
                    return true
                }
            }
        }
        return false
    }

}
