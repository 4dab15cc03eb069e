/*
 * Holds one store's basic info as an Android Parcelable and turns its raw, nullable fields into
 * display text and numbers. writeToParcel and CREATOR.createFromParcel move the fields in the same
 * fixed order, so any change to one must be made in the other. The getters fill empty fields with
 * fixed fallbacks and parse the coordinates for getShowDistance. getStoreStatus builds the status
 * line by joining shopStatus, getStoreWeekTime and getStoreDayTime.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.common.util.GeoUtils
import cn.lorleto.core.common.util.TextSpanUtils

/**
 * storeName 店名 showStatus 营业中（1 为营业中） shopStatus 营业状态
 * lng 经度 lat 纬度 storeTel 电话
 */
data class StoreBaseInfo(
    val storeName: String?,
    val storeAddress: String?,
    val storeCategory: String?,
    val commonCode: String?,
    val shopStatus: String?,
    val showStatus: Int?,
    val openTimeStart: String?,
    val openTimeEnd: String?,
    val openTimeWeek: List<String>?,
    val lng: String?,
    val lat: String?,
    val storeTel: String?
) : Parcelable {

    /**
     * Android uses this creator to rebuild instances and arrays of them from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<StoreBaseInfo> {
        override fun createFromParcel(parcel: Parcel): StoreBaseInfo {
            // Values are read in exactly the order writeToParcel wrote them; a mismatch would
            // shift every later field.
            return StoreBaseInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                // a leading 0 marks a null showStatus, otherwise the value follows
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<StoreBaseInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storeName)
        parcel.writeString(storeAddress)
        parcel.writeString(storeCategory)
        parcel.writeString(commonCode)
        parcel.writeString(shopStatus)
        // Parcel has no nullable int, so a 0/1 flag comes first: showStatus 1 is written as 1 then
        // 1, and null as a single 0, which matches the reader's check.
        if (showStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(showStatus)
        }
        parcel.writeString(openTimeStart)
        parcel.writeString(openTimeEnd)
        // writeStringList keeps a null list distinct from an empty one, and createStringArrayList
        // reads it back the same way.
        parcel.writeStringList(openTimeWeek)
        parcel.writeString(lng)
        parcel.writeString(lat)
        parcel.writeString(storeTel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Maps each Chinese weekday name to 1..7, with 周一 as 1 and 周日 as 7, skipping unknown names,
     * then lets TextSpanUtils.isConsecutive judge the numbers. For example, 周一, 周二, 周三 becomes 1,
     * 2, 3. A null or empty list gives false.
     */
    private fun isWeekTimeContinues(openTimeWeek: List<String>?): Boolean {
        return if (openTimeWeek.isNullOrEmpty()) {
            false
        } else {
            val weekArr = mutableListOf<Int>()
            openTimeWeek.forEach {
                when (it) {
                    "周一" -> {
                        weekArr.add(1)
                    }
                    "周二" -> {
                        weekArr.add(2)
                    }
                    "周三" -> {
                        weekArr.add(3)
                    }
                    "周四" -> {
                        weekArr.add(4)
                    }
                    "周五" -> {
                        weekArr.add(5)
                    }
                    "周六" -> {
                        weekArr.add(6)
                    }
                    "周日" -> {
                        weekArr.add(7)
                    }
                    else -> {
                    }
                }
            }
            TextSpanUtils.isConsecutive(weekArr.toIntArray())
        }
    }

    // 所在位置跟门店的直线距离
    fun getShowDistance(
        sourceLat: Double,
        sourceLng: Double
    ):String {
        // Uses the parsed coordinates, so a missing or unparsable lat or lng falls back to the
        // fixed defaults and still yields a distance.
        return GeoUtils.formatDistanceBetween(sourceLat,sourceLng,getStoreLatitude(),getStoreLongitude())
    }

    fun getStoreAddressInfo(): String {
        return if (storeAddress.isNullOrEmpty()) {
            "示例市示例区示例路1号"
        } else {
            storeAddress
        }
    }

    fun getStoreCategoryInfo(): String? {
        return storeCategory
    }

    fun getStoreCommonCode(): String {
        return commonCode ?: ""
    }

    /**
     * 24小时 is chosen only for the exact pair 00:00 and 24:00. Otherwise start and end are joined
     * with a dash, for example 09:00-21:00营业.
     */
    fun getStoreDayTime(): String {
            val dayTimeStart = openTimeStart
            return StringBuilder().apply {
                append("")
                if (dayTimeStart == "00:00" && openTimeEnd == "24:00") {
                    append("24小时")
                } else {
                    append(openTimeStart)
                    append("-")
                    append(openTimeEnd)
                }
                append("营业")
            }.toString()
    }

    /**
     * Falls back to the same fixed value when lat is empty or not a number. The string getter
     * below returns lat unparsed, so for text like abc the two getters disagree.
     */
    fun getStoreLatitude(): Double {
        val latitude = if (lat.isNullOrEmpty()) {
            31.232336044311523
        } else {
            lat.toDoubleOrNull() ?: 31.232336044311523
        }
        return latitude
    }

    fun getStoreLatitudeString(): String {
        return if (lat.isNullOrEmpty()) {
            "31.232336044311523"
        } else {
            lat
        }
    }

    fun getStoreLongitude(): Double {
        val longitude = if (lng.isNullOrEmpty()) {
            121.4708480834961
        } else {
            lng.toDoubleOrNull() ?: 121.4708480834961
        }
        return longitude
    }

    fun getStoreLongitudeString(): String {
        return if (lng.isNullOrEmpty()) {
            "121.4708480834961"
        } else {
            lng
        }
    }

    /**
     * Only null falls back to the fixed number; an empty string is returned as is.
     */
    fun getStoreMobile(): String {
        return storeTel ?: "4000000000"
    }

    fun getStoreNameValue(): String {
        return if (storeName.isNullOrEmpty()) {
            "示例门店"
        } else {
            storeName
        }
    }

    /**
     * True whenever shopStatus is null, whatever showStatus holds; otherwise only showStatus 1
     * gives true.
     */
    fun getStoreShowStatus(): Boolean {
        return shopStatus == null || showStatus == 1
    }

    /**
     * Stays empty unless shopStatus has text. Then it reads like 营业中 | 周一到周五09:00-21:00营业, with no
     * separator between the week and day parts.
     */
    fun getStoreStatus(): String {
        return StringBuilder().apply {
            append("")
            if (!shopStatus.isNullOrEmpty()) {
                append(shopStatus)
                append(" | ")
                append(getStoreWeekTime())
                append(getStoreDayTime())
            }
        }.toString()
    }

    /**
     * A single day prints alone. A run the consecutive check accepts prints the first and last
     * entries in list order with 到 between them, for example 周一到周五. Anything else lists every day
     * joined by the Chinese comma.
     */
    fun getStoreWeekTime(): String {
        return StringBuilder().apply {
            append("")
            if (!openTimeWeek.isNullOrEmpty()) {
                val openTimeWeekSize = openTimeWeek.size
                if (openTimeWeekSize == 1) {
                    append(openTimeWeek[0])
                } else if (isWeekTimeContinues(openTimeWeek)) {
                    append(openTimeWeek[0])
                    append("到")
                    append(openTimeWeek[openTimeWeekSize - 1])
                } else {
                    var index = 0
                    openTimeWeek.forEach {
                        append(it)
                        if (index != openTimeWeek.size - 1) {
                            append("，")
                        }
                        index++
                    }
                }
            }
        }.toString()
    }

    fun hadStoreLocationInfo(): Boolean {
        return !lng.isNullOrEmpty() && !lat.isNullOrEmpty()
    }

    /**
     * Navigation also needs a non-empty address, whereas hadStoreLocationInfo checks only the
     * coordinates.
     */
    fun hadStoreNavigationInfo(): Boolean {
        return !lng.isNullOrEmpty() && !lat.isNullOrEmpty() && !storeAddress.isNullOrEmpty()
    }
}
