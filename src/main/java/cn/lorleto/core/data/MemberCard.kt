/*
 * Holds a member card's images, agreement text, rights list, prices, term, rebuy limit and status
 * code, and lets Android pass it between components through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. The rights list goes as a
 * count followed by each entry, and the nullable sale price goes as a 0/1 flag followed by the
 * value only when present. getMemberCardTotalPrice passes totalValue to
 * ArithmeticUtils.formatTwoDecimals, and getCardStatus looks up a MemberCardStatus from the raw
 * status code.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.common.util.ArithmeticUtils

data class MemberCard(
    val typeCode: String,
    var name: String,
    val bgPic: String,
    val cardPic: String,
    val detailPic: String,
    val agreementTitle: String,
    val agreementContent: String,
    val items: List<@JvmSuppressWildcards MemberCardRight>,
    val appPageUrl: String,
    val salePrice: Double?,
    val totalValue: Double,
    val validTerm: Int,
    val goodsCode: String?,
    val rebuyLimit: Int,
    val status: Int
) : Parcelable {

    val agreementTitleValue: String
        get() = agreementTitle

    fun getMemberCardTotalPrice(): String = ArithmeticUtils.formatTwoDecimals(totalValue)

    fun getCardStatus(): MemberCardStatus = MemberCardStatus.stateOf(status)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberCard> = object : Parcelable.Creator<MemberCard> {
            // Reads fields in exactly the order writeToParcel writes them, so reordering either
            // side shifts every later value; the !! calls throw if a null string was written for
            // those fields.
            override fun createFromParcel(parcel: Parcel): MemberCard = MemberCard(
                typeCode = parcel.readString()!!,
                name = parcel.readString()!!,
                bgPic = parcel.readString()!!,
                cardPic = parcel.readString()!!,
                detailPic = parcel.readString()!!,
                agreementTitle = parcel.readString()!!,
                agreementContent = parcel.readString()!!,
                items = parcel.readInt().let { itemsSize ->
                    ArrayList<MemberCardRight>(itemsSize).apply {
                        // The count read just before sets how many rights are read; for example, a
                        // count of 2 reads two MemberCardRight entries in a row.
                        for (i in 0 until itemsSize) {
                            add(MemberCardRight.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                appPageUrl = parcel.readString()!!,
                salePrice = parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                totalValue = parcel.readDouble(),
                validTerm = parcel.readInt(),
                goodsCode = parcel.readString(),
                rebuyLimit = parcel.readInt(),
                status = parcel.readInt()
            )

            override fun newArray(size: Int): Array<MemberCard?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(typeCode)
        dest.writeString(name)
        dest.writeString(bgPic)
        dest.writeString(cardPic)
        dest.writeString(detailPic)
        dest.writeString(agreementTitle)
        dest.writeString(agreementContent)
        // The size goes first so the reader knows how many rights entries follow.
        dest.writeInt(items.size)
        for (entry in items) {
            entry.writeToParcel(dest, flags)
        }
        dest.writeString(appPageUrl)
        // Writes 0 for null, or 1 followed by the value, matching the flag check in
        // createFromParcel.
        if (salePrice == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(salePrice)
        }
        dest.writeDouble(totalValue)
        dest.writeInt(validTerm)
        // goodsCode may be null, so createFromParcel reads it back without !!.
        dest.writeString(goodsCode)
        dest.writeInt(rebuyLimit)
        dest.writeInt(status)
    }
}
