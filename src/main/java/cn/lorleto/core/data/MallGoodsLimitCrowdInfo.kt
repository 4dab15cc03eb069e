/*
 * Holds a product's purchase-limit state and turns the limitType string into display text naming
 * the groups that may buy. Groups are found by substring matching on limitType. Two codes come
 * from MallGoodsDetailActivity.MallGoodsDetailCompanion, and four literal codes mark the yule-card
 * group. getLimitCrowdInfo and getLimitCrowdInfoMultiple join every matching group with commas;
 * they differ only in the string resources they use. getLimitCrowdInfoSingle returns one group.
 * The Parcel form is canBuy as an int, then limitType, then productId.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import com.app.uicomponent.util.ResourceHelper2

data class MallGoodsLimitCrowdInfo(
    val canBuy: Boolean =true,
    val limitType: String,
    val productId: Int
): Parcelable {

    /**
     * Groups are appended in a fixed order: offline VIP, online VIP, yule card. A comma is added
     * only when text is already present. If every group matches, the result is
     * "offline,online,yule"; if none matches, it is "".
     */
    fun getLimitCrowdInfo(): String {

        val resultBuffer = StringBuilder()

        val companion=  MallGoodsDetailActivity.MallGoodsDetailCompanion

        // 限购 - VIP会员（线下）
        if (limitType.contains(companion.vipOfflineCode())) {
            resultBuffer.append(ResourceHelper2.getString(R.string.mall_limit_member_vip_offline))
        }

        // 限购 - VIP会员（线上）
        if (limitType.contains(companion.vipOnlineCode())) {
            if (resultBuffer.isNotEmpty()) {
                resultBuffer.append(",")
            }
            resultBuffer.append(ResourceHelper2.getString(R.string.mall_limit_member_vip_online))
        }

        // 限购 - 游乐卡会员
        if (limitType.contains("2012") || limitType.contains("2013")
            || limitType.contains("2014") || limitType.contains("2021001")) {
            if (resultBuffer.isNotEmpty()) {
                resultBuffer.append(",")
            }
            resultBuffer.append(ResourceHelper2.getString(R.string.mall_limit_member_yule_card))
        }

        return resultBuffer.toString()
    }

    /**
     * Same checks and order as getLimitCrowdInfo, but the text comes from the home_ resources.
     */
    fun getLimitCrowdInfoMultiple(): String {

        val resultBuffer = StringBuilder()
        val companion=  MallGoodsDetailActivity.MallGoodsDetailCompanion

        // 限购 - VIP会员（线下）
        if (limitType.contains(companion.vipOfflineCode())) {
            resultBuffer.append(ResourceHelper2.getString(R.string.home_limit_member_vip_offline))
        }

        // 限购 - VIP会员（线上）
        if (limitType.contains(companion.vipOnlineCode())) {
            if (resultBuffer.isNotEmpty()) {
                resultBuffer.append(",")
            }
            resultBuffer.append(ResourceHelper2.getString(R.string.home_limit_member_vip_online))
        }

        // 限购 - 游乐卡会员
        if (limitType.contains("2012") || limitType.contains("2013")
            || limitType.contains("2014") || limitType.contains("2021001")) {
            if (resultBuffer.isNotEmpty()) {
                resultBuffer.append(",")
            }
            resultBuffer.append(ResourceHelper2.getString(R.string.home_limit_member_yule_card))
        }

        return resultBuffer.toString()
    }

    // 只返回一种限购人群：线下VIP优先，其次线上VIP，最后游乐卡会员
    fun getLimitCrowdInfoSingle(): String {

        val resultBuffer = StringBuilder("")
        val companion=  MallGoodsDetailActivity.MallGoodsDetailCompanion

        // 限购 - 游乐卡会员
        if (limitType.contains("2012") || limitType.contains("2013")
            || limitType.contains("2014") || limitType.contains("2021001")) {
            resultBuffer.append(ResourceHelper2.getString(R.string.home_limit_member_yule_card))
        }

        // 限购 - VIP会员（线上）
        if (limitType.contains(companion.vipOnlineCode())) {
            resultBuffer.setLength(0)
            resultBuffer.append(ResourceHelper2.getString(R.string.home_limit_member_vip_online))
        }

        // 限购 - VIP会员（线下）
        if (limitType.contains(companion.vipOfflineCode())) {
            resultBuffer.setLength(0)
            resultBuffer.append(ResourceHelper2.getString(R.string.home_limit_member_vip_offline))
        }

        return resultBuffer.toString()
    }

    /**
     * Reports a limit only when canBuy is false, so the default of canBuy = true means no limit.
     */
    fun hadLimitBuy():Boolean {
        return !canBuy
    }

    /**
     * Uses the same four-code test as the yule-card branches above, so changes to those codes must
     * be made in every copy.
     */
    fun hadLimitYuLe() : Boolean{

        // 限购 - 游乐卡会员
        return (limitType.contains("2012") || limitType.contains("2013")
            || limitType.contains("2014") || limitType.contains("2021001"))
    }

    companion object CREATOR : Parcelable.Creator<MallGoodsLimitCrowdInfo> {
        override fun createFromParcel(parcel: Parcel): MallGoodsLimitCrowdInfo {
            // writeToParcel stores canBuy as 1 or 0, and any nonzero value is read back as true.
            val canBuy =  parcel.readInt() !=0
            val limitType = parcel.readString()!!
            val productId = parcel.readInt()

            return MallGoodsLimitCrowdInfo(canBuy,limitType,productId)
        }

        override fun newArray(size: Int): Array<MallGoodsLimitCrowdInfo?> {
            return kotlin.arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeInt(if( canBuy ) 1 else 0)
        parcel?.writeString(limitType)
        parcel?.writeInt(productId)
    }

}
