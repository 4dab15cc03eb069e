/*
 * Holds one client's room, online state, price, address, display numbers and lock and focus flags
 * as mutable fields. Its getters replace null or empty fields with fallbacks. It copies itself
 * into and out of a Parcel one field at a time. writeToParcel and CREATOR.createFromParcel must
 * keep the same field order, and each nullable Int is preceded by a presence flag.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2

data class Client(
    var roomCode: String? = "", //客户端der房间code
    var roomName: String?,//客户端der房间code对应der房间名称
    var clientState: Int? = 0,//客户端der在线状态
    var clientNo: String,//客户端der唯一编号
    var clientPrice: Int?,//客户端der当前价格
    var clientIp: String? = "",//客户端der标识ip
    val clientNoView: String? = "",//客户端der服务器分配的编号
    val displayName: String? = "",//客户端显示编号
    var status: Int? = 0,//客户端的锁定状态
    var isFocused: Boolean = false,//客户端的选中状态
) : Parcelable {
    fun getCurrentClientState() = ClientState.stateOf(clientState)

    fun setCurrentClientState(state: Int) {
        clientState = state
    }

    fun getCurrentClientStatus() = ClientStatus.stateOf(status)

    fun setCurrentClientStatus(clientStatus: Int) {
        status = clientStatus
    }

    val seatClientNo: String get() = clientNo

    fun getSeatClientIp() = clientIp ?: ""

    /**
     * Uses roomName if it is non-empty, otherwise roomCode if that is non-empty, otherwise an
     * empty string. For example, roomName "" and roomCode "A1" give "A1". The trailing ?: "" is
     * there because the var properties are not smart-cast to non-null.
     */
    fun getClientRoomName(): String {
        return if (roomName.isNullOrEmpty()) {
            if (roomCode.isNullOrEmpty()) {
                ""
            } else {
                roomCode
            }
        } else {
            roomName
        } ?: ""
    }

    fun getClientPriceValue(): Int {
        return clientPrice ?: 0
    }

    /**
     * A null price gives the error string. Otherwise the price is turned into decimal text and
     * placed into the price format resource, so 25 is passed as "25".
     */
    fun getShowClientPrice(): String {
        return clientPrice?.let {
            ResourceHelper2.getFormattedString(R.string.select_hold_seat_format_price, it.toString())
        } ?: ResourceHelper2.getString(R.string.select_hold_seat_price_error)
    }

    /**
     * displayName replaces clientNo only when displayName is neither null nor empty.
     */
    val clientShowNo: String
        get() {
        return if (displayName.isNullOrEmpty()) {
            clientNo
        } else {
            displayName
        }
    }

    fun isSameClientNo(no: String): Boolean {
        return this.clientNo == no
    }

    /**
     * This is plain equality, so a null ip matches only a null clientIp and not an empty one.
     */
    fun isSameClientIp(ip: String?) = this.clientIp == ip

    fun isCurrentClientFocus() = this.isFocused

    fun setCurrentClientFocus(isFocused: Boolean) {
        this.isFocused = isFocused
    }


    fun updateClientPrice(price: Int?) {
        this.clientPrice = price
    }

    fun updateClientRoomName(name: String?) {
        this.roomName = name
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.roomCode)
        parcel.writeString(this.roomName)
        // A nullable Int is written as 0 alone when it is null, or as 1 followed by the value. For
        // example, a clientPrice of 25 writes 1 and then 25.
        if (this.clientState == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.clientState!!)
        }
        parcel.writeString(this.clientNo)
        if (this.clientPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.clientPrice!!)
        }
        parcel.writeString(this.clientIp)
        parcel.writeString(this.clientNoView)
        parcel.writeString(this.displayName)

        if (this.status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.status!!)
        }

        // The Boolean is stored as an Int, 1 for true and 0 for false.
        parcel.writeInt(if (isFocused) {
            1
        } else 0)
    }

    companion object CREATOR : Parcelable.Creator<Client> {
        override fun createFromParcel(parcel: Parcel): Client {
            // The arguments are read in constructor order. Each readInt() == 0 check reads the
            // presence flag before the value, so the reads must match the write order exactly.
            // clientNo is asserted non-null here.
            return Client(parcel.readString()
                , parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Client?> {
            return arrayOfNulls(size)
        }
    }

}
