/*
 * Holds one user agreement and carries it between components through an Android Parcel. Each
 * nullable integer is written as a 0/1 presence flag, followed by the value when present.
 * createFromParcel reads the fields back in exactly the order writeToParcel wrote them, so the two
 * methods must change together.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class Agreement(
    val id: Int,
    /**
     * 不同意按钮动作
     */
    var disagreeAction: Int? = 0,
    /**
     * 该协议提交给用户的同意or不同意按钮动作
     * 1 同意
     * 0 不同意
     */
    var action: Int? = 0,
    val equip: String,
    /**
     * 协议名称
     */
    val name: String,
    /**
     * 协议跳转的地址
     */
    val url: String,
    val version: String,
    /**
     * 是否为首次成为会员才需要弹出的协议弹窗 首次为1
     */
    val first: Int? = 0,
    val type: Int,
) : Parcelable {

    fun getAgreementName() = name

    fun getAgreementDirectUrl() = url

    /**
     * Only a value of exactly 1 marks a first-time-member agreement; null and every other value
     * give false.
     */
    fun getIsFirstMember() = first != null && first == 1

    fun getAgreementType(): AgreementType = AgreementType.typeOf(type)

    fun setAgreeAction(agree: Boolean) {
        // True stores 1 and false stores 0, matching the codes documented on action.
        action = if (agree) 1 else 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        if (disagreeAction == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is needed because var properties cannot be smart-cast. For example, a null
            // action writes a single 0, while an action of 1 writes 1 and then 1.
            dest.writeInt(disagreeAction!!)
        }
        if (action == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(action!!)
        }
        dest.writeString(equip)
        dest.writeString(name)
        dest.writeString(url)
        dest.writeString(version)
        if (first == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(first)
        }
        dest.writeInt(type)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel looks up
     * when recreating instances.
     */
    companion object CREATOR : Parcelable.Creator<Agreement> {
        override fun createFromParcel(parcel: Parcel): Agreement {
            // Arguments follow the write order: id, two flagged ints, four strings, a flagged
            // first, then type. A flag of 0 becomes null.
            return Agreement(
                parcel.readInt(), if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }, if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<Agreement?> {
            return arrayOfNulls(size)
        }
    }

}
