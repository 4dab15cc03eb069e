/*
 * Models one element of a seat layout graph, such as a seat or a room, with its position, size,
 * rotation, border settings and optional client, and makes it Parcelable. The category that drives
 * display text and child generation is parsed from elementCode through SeatElementType; the
 * elementType field is only carried along. Room elements produce child elements (a no-smoking
 * icon, border bars, a title strip) whose coordinates are computed from this element's pointX,
 * pointY, width and height, so those must be final before the child methods are called. Client
 * members delegate to clientInfo and fall back to defaults or do nothing when it is null.
 * writeToParcel and CREATOR must keep the same field order and null-flag scheme.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import com.app.uicomponent.util.DensityUtil

/**
 * As a data class, equals, hashCode and copy use every constructor field, including the mutable
 * position, size and clientNum, so moving or resizing an element changes its equality and hash.
 */
data class GraphElement(
    val id: Int,//表id
    val elementCode: String?,//元素编号，区域编号
    val elementType: Int?,//区域类型
    val displayName: String?,//区域显示名称
    var pointX: Int,//X坐标
    var pointY: Int,//Y坐标
    var width: Int,//宽度
    var height: Int,//高度
    val rotate: Int,//旋转角度
    val refEntityNo: String?,//绑定的外置客户端编号
    val noSmokingFlag: Int,//是否禁烟,1禁，0否
    val borderTop: Int,//上方边框类型，0不显示
    val borderRight: Int,
    val borderBottom: Int,
    val borderLeft: Int,
    val borderTopSite: Int,//上方边框位置，1靠前，2靠后，其他居中
    val borderRightSite: Int,
    val borderBottomSite: Int,
    val borderLeftSite: Int,
    val clientInfo: Client?,//终端信息
    var clientNum: Int? = 0,//包间终端数量
) : Parcelable {
    //由元素编号解析出的元素类型
    fun getElementType(): SeatElementType = SeatElementType.typeOf(elementCode)

    /**
     * Seats fall back to an empty string, private rooms fall back only when displayName is null
     * (an empty name is kept), and no-open areas fall back on null or empty; every other type
     * always shows the type description, ignoring displayName.
     */
    val elementDisplayName: String
        get() = when (SeatElementType.typeOf(elementCode)) {
            SeatElementType.Seat -> displayName ?: ""
            SeatElementType.PrivateRoom -> displayName
                ?: SeatElementType.getTypeDes(elementCode)

            SeatElementType.NoOpenArea -> if (displayName.isNullOrEmpty()) SeatElementType.getTypeDes(
                elementCode
            ) else displayName

            else -> SeatElementType.getTypeDes(elementCode)
        }

    /**
     * Private rooms return an empty string here because their name is drawn as a separate title
     * strip by addAreaNameChildElement.
     */
    val elementShowText: String
        get() = if (SeatElementType.typeOf(elementCode) == SeatElementType.PrivateRoom) "" else elementDisplayName

    /**
     * Only the exact values 0, 90, 180 and 270 map to a direction; anything else, such as -90 or
     * 360, is treated as North.
     */
    val elementOrientation: SeatOrientation
        get() = when (rotate) {
            0 -> SeatOrientation.North
            90 -> SeatOrientation.East
            180 -> SeatOrientation.South
            270 -> SeatOrientation.West
            else -> SeatOrientation.North
        }

    /**
     * This and the next three properties read and write the backing fields directly, so setting
     * elementWidth changes width and the end points derived from it.
     */
    var elementWidth: Int
        get() = width
        set(value) {
            width = value
        }

    var elementHeight: Int
        get() = height
        set(value) {
            height = value
        }


    var elementPointX: Int
        get() = pointX
        set(value) {
            pointX = value
        }

    var elementPointY: Int
        get() = pointY
        set(value) {
            pointY = value
        }

    /**
     * Right edge in the same units as pointX, e.g. pointX 100 and width 50 give 150.
     */
    val elementEndPointX: Int
        get() = pointX + width

    val elementEndPointY: Int
        get() = pointY + height


    //全房间
    val roomElementName: String
        get() = displayName ?: ""

    /**
     * A null clientNum reads as 0.
     */
    val roomElementClientNum: Int
        get() = clientNum ?: 0

    //终端
    val isCurrentClientFocus: Boolean
        get() = clientInfo?.isCurrentClientFocus() ?: false

    /**
     * With no clientInfo the left side is null, so the result is false.
     */
    val isIdleClient: Boolean
        get() = clientInfo?.getCurrentClientStatus() == ClientStatus.Idle

    val seatClientNo: String
        get() = clientInfo?.seatClientNo ?: ""

    val seatClientShowNo: String
        get() = clientInfo?.clientShowNo ?: ""

    /**
     * Does nothing when clientInfo is null; the same holds for setSeatClientStatus.
     */
    fun setCurrentClientFocus(focus: Boolean) {
        clientInfo?.setCurrentClientFocus(focus)
    }

    fun setSeatClientStatus(status: Int) {
        clientInfo?.setCurrentClientStatus(status)
    }

    /**
     * With no clientInfo the comparison is against null, so a non-null ip yields false.
     */
    fun isSameClientIp(ip: String): Boolean {
        return ip == clientInfo?.getSeatClientIp()
    }

    fun isSameClientNo(no: String): Boolean {
        return clientInfo?.isSameClientNo(no) ?: false
    }


    //全房间终端数量
    fun addRoomElementClientNum(num: Int) {
        // Assigns the count rather than adding to the existing value.
        this.clientNum = num
    }

    //包间的边框和禁烟标识
    fun addChildElementList(): List<GraphChildElement> {
        val list = ArrayList<GraphChildElement>()
        // Only private rooms, board game rooms and car rooms get children; any other type returns
        // an empty list.
        val currentElementType = getElementType()
        if (currentElementType == SeatElementType.PrivateRoom
            || currentElementType == SeatElementType.BoardGamesRoom
            || currentElementType == SeatElementType.CarRoom
        ) {
            //禁烟区
            val borderType = noSmokingFlag
            // The 16dp icon is centred on the top-right corner: x is the right edge minus half its
            // width and y is the top edge minus half its height.
            if (borderType == 1) {
                val width = DensityUtil.dp(16f)
                val height = DensityUtil.dp(16f)
                val x = elementPointX + elementWidth - width / 2
                val y = pointY - height / 2

                list.add(
                    GraphChildElement(
                        type = SeatChildElementType.NoSmoking.type,
                        x = x,
                        y = y,
                        width = width,
                        height = height
                    )
                )
            }
            // A non-zero border value both enables the bar and becomes the child's type.
            // Horizontal bars are 39dp by 5dp and straddle the edge, since y is the edge minus
            // half the bar height.
            if (borderTop != 0) {
                val width = DensityUtil.dp(39f)
                val height = DensityUtil.dp(5f)
                // Site 1 puts the bar 12dp from the left edge, site 2 puts its right end 12dp from
                // the right edge, and any other value centres it; e.g. with width 200 and a 39px
                // bar, the centred x is pointX + 80 after integer division.
                val x = when (borderTopSite) {
                    1 -> elementPointX + DensityUtil.dp(12f)
                    2 -> elementPointX + elementWidth - width - DensityUtil.dp(12f)
                    else -> elementPointX + (elementWidth - width) / 2
                }
                val y = pointY - height / 2

                list.add(
                    GraphChildElement(
                        type = borderTop,
                        x = x,
                        y = y,
                        width = width,
                        height = height
                    )
                )
            }
            if (borderBottom != 0) {
                //正常边框
                val width = DensityUtil.dp(39f)
                val height = DensityUtil.dp(5f)
                val x = when (borderBottomSite) {
                    1 -> elementPointX + DensityUtil.dp(12f)
                    2 -> elementPointX + elementWidth - width - DensityUtil.dp(12f)
                    else -> elementPointX + (elementWidth - width) / 2
                }
                // Same horizontal placement as the top bar, but y straddles the bottom edge at
                // pointY + height.
                val y = pointY + elementHeight - height / 2

                list.add(
                    GraphChildElement(
                        type = borderBottom,
                        x = x,
                        y = y,
                        width = width,
                        height = height,
                    )
                )
            }
            // Vertical bars swap the dimensions to 5dp by 39dp and straddle the left edge; the
            // site value now chooses the vertical position, measured 12dp from the top or bottom.
            if (borderLeft != 0) {
                //正常边框
                val width = DensityUtil.dp(5f)
                val height = DensityUtil.dp(39f)
                val x = pointX - width / 2
                val y = when (borderLeftSite) {
                    1 -> elementPointY + DensityUtil.dp(12f)
                    2 -> elementPointY + elementHeight - height - DensityUtil.dp(12f)
                    else -> elementPointY + (elementHeight - height) / 2
                }
                list.add(
                    GraphChildElement(
                        type = borderLeft,
                        x = x,
                        y = y,
                        width = width,
                        height = height
                    )
                )
            }
            if (borderRight != 0) {
                val width = DensityUtil.dp(5f)
                val height = DensityUtil.dp(39f)
                // Straddles the right edge at pointX + width, with vertical placement identical to
                // the left bar.
                val x = pointX + elementWidth - width / 2
                val y = when (borderRightSite) {
                    1 -> elementPointY + DensityUtil.dp(12f)
                    2 -> elementPointY + elementHeight - height - DensityUtil.dp(12f)
                    else -> elementPointY + (elementHeight - height) / 2
                }

                list.add(
                    GraphChildElement(
                        type = borderRight,
                        x = x,
                        y = y,
                        width = width,
                        height = height,
                    )
                )
            }
        }
        return list
    }

    //包间区域的标题
    fun addAreaNameChildElement(): GraphChildElement {
        // The title strip spans the element's full width and is 13dp tall; y = pointY - height
        // places it directly above the element, its bottom touching the top edge.
        val width = elementWidth
        val height = DensityUtil.dp(13f)

        //向上显示
        val x = pointX
        val y = pointY - height

        return GraphChildElement(
            type = SeatChildElementType.PrivateRomTitle.type,
            x = x,
            y = y,
            width = width,
            height = height,
            displayName = displayName
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable values are written as a 0 or 1 flag followed by the value only when the flag is 1;
     * createFromParcel reads the flag first, so field order and flags must match exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(elementCode)
        if (elementType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(elementType)
        }
        out.writeString(displayName)
        out.writeInt(pointX)
        out.writeInt(pointY)
        out.writeInt(width)
        out.writeInt(height)
        out.writeInt(rotate)
        out.writeString(refEntityNo)
        out.writeInt(noSmokingFlag)
        out.writeInt(borderTop)
        out.writeInt(borderRight)
        out.writeInt(borderBottom)
        out.writeInt(borderLeft)
        out.writeInt(borderTopSite)
        out.writeInt(borderRightSite)
        out.writeInt(borderBottomSite)
        out.writeInt(borderLeftSite)
        if (clientInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The client serialises itself in place, and Client.CREATOR reads it back from the
            // same position.
            clientInfo.writeToParcel(out, flags)
        }

        // Copied to a local because clientNum is a var property, which cannot be smart-cast to a
        // non-null Int.
        val clientNum = this.clientNum
        if (clientNum == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(clientNum)
        }
    }

    companion object CREATOR : Parcelable.Creator<GraphElement> {
        override fun createFromParcel(parcel: Parcel): GraphElement {
            // Arguments are read in constructor order, which matches the write order; a 0 flag
            // yields null without reading a value.
            return GraphElement(
                parcel.readInt(),
                parcel.readString(),
                if (0 == parcel.readInt()) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (0 == parcel.readInt()) null else Client.CREATOR.createFromParcel(parcel),
                if (0 == parcel.readInt()) null else parcel.readInt()
            )
        }

        /**
         * Returns an array of nulls of the requested size for Parcelable array creation.
         */
        override fun newArray(size: Int): Array<GraphElement?> {
            return arrayOfNulls(size)
        }
    }
}
