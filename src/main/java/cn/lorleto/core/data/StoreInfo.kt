/*
 * Holds one store's details and turns them into display values, with each getter reading through
 * the optional StoreBaseInfo or StoreService and falling back to a fixed default when that part is
 * null. Service labels become a list of names, and online labels become StoreFunction entries
 * whose seat-booking tip depends on onlineRate. Parcelling writes fields in a fixed order, and the
 * Parcel constructor must read them back in that same order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.GeoUtils
import com.app.uicomponent.util.ResourceHelper2

data class StoreInfo(
    val storeBaseInfo: StoreBaseInfo?,
    val storeService: StoreService?,
    val storeMainPhoto: String?,
    val albumMainPhoto: List<String>?,
    val albumSize: Int = 0,
    val onlineRate: Double = 0.0,
    val distance: Double?,
    val collectedFlag: Boolean? = false
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a 0 flag means the value after
     * it was never written, so that read is skipped and null is used.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null
        else StoreBaseInfo.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null
        else StoreService.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt(),
        parcel.readDouble(),
        if (parcel.readInt() == 0) null
        else parcel.readDouble(),
        if (parcel.readInt() == 0) null
        else parcel.readInt() != 0
    )

    fun getStorePhotoList(): List<String>? = albumMainPhoto
    /**
     * Falls back to a fixed string when storeBaseInfo is null, so callers always get non-null
     * text; the getters below follow the same pattern.
     */
    fun getStoreNameValue(): String = storeBaseInfo?.getStoreNameValue() ?: "示例门店"
    fun getStoreAddressInfo(): String =
        storeBaseInfo?.getStoreAddressInfo() ?: "示例市示例区示例路1号"

    fun getStoreMobile(): String = storeBaseInfo?.getStoreMobile() ?: "4000000000"

    /**
     * These fallback coordinates also feed getShowDistance when storeBaseInfo is null.
     */
    fun getStoreLatitude(): Double = storeBaseInfo?.getStoreLatitude() ?: 31.232336044311523
    fun getStoreLongitude(): Double = storeBaseInfo?.getStoreLongitude() ?: 121.4708480834961
    fun getStoreLatitudeString(): String = storeBaseInfo?.getStoreLatitudeString()
        ?: "31.232336044311523"

    fun getStoreLongitudeString(): String = storeBaseInfo?.getStoreLongitudeString()
        ?: "121.4708480834961"

    /**
     * Game and video labels each add one summary entry whatever their count, while common labels
     * are copied one by one; e.g. two game labels plus common labels [A, B] give three entries,
     * and null labels give an empty list.
     */
    fun getStoreServiceList(): List<String>? {
        val resultList = mutableListOf<String>()
        val gameLabels = storeService?.serviceLabel?.gameLabels
        val videoLabels = storeService?.serviceLabel?.videoLabels
        val commonLabels = storeService?.serviceLabel?.commonLabels
        if (gameLabels.isNullOrEmpty().not()) {
            resultList.add("游戏特权")
        }
        if (videoLabels.isNullOrEmpty().not()) {
            resultList.add("视频会员")
        }
        if (commonLabels.isNullOrEmpty().not()) {
            // The non-null assertion holds because the check above rules out null.
            resultList.addAll(commonLabels!!)
        }
        return resultList
    }

    fun getStoreFunctionList(): List<StoreFunction>? {
        return initFunctionList(storeService?.serviceLabel?.onlineLabels)
    }

    /**
     * Keeps labelList's order, adds one entry per matching label including repeats, and skips
     * labels that match no branch; null or empty input gives an empty list.
     */
    private fun initFunctionList(labelList: List<String>?): List<StoreFunction>? {
        val resultList = mutableListOf<StoreFunction>()
        if (labelList.isNullOrEmpty().not()) {
            labelList?.forEach {
                when (it) {
                    "充值" -> {
                        resultList.add(StoreFunction(2, "充值", ""))
                    }
                    "点餐" -> {
                        resultList.add(StoreFunction(4, "点餐", ""))
                    }
                    "订座" -> {
                        // 按上座率给订座功能附加提示
                        if (onlineRate > 0.9) {
                            resultList.add(StoreFunction(1, "订座",
                                    ResourceHelper2.getString(R.string.tip_book_seat_hot)))
                        } else if (onlineRate > 0.7) {
                            resultList.add(StoreFunction(1, "订座",
                                    ResourceHelper2.getString(R.string.tip_book_seat_nervous)))
                        } else {
                            resultList.add(StoreFunction(1, "订座",
                            ""))
                        }
                    }
                    "扫码上机" -> {
                        resultList.add(StoreFunction(3, "扫码上机", ""))
                    }
                }
            }
        }
        return resultList
    }

    fun getStoreStatus(): String {
        return storeBaseInfo?.getStoreStatus() ?: ""
    }

    fun getStoreCommonCode(): String {
        return storeBaseInfo?.getStoreCommonCode() ?: ""
    }

    fun getTargetDistance(): String {
        val result = GeoUtils.formatDistance(this.distance)
        // An empty result from GeoUtils.formatDistance selects the no-distance tip instead of the
        // formatted text.
        return if (result.isNotEmpty()) {
            ResourceHelper2.getFormattedString(R.string.home_store_distance, result)
        } else {
            ResourceHelper2.getString(R.string.tip_store_no_distance)
        }
    }

    /**
     * Reads the store's coordinates through the getters, so a missing storeBaseInfo measures
     * against the fallback coordinates.
     */
    fun getShowDistance(sourceLat: Double, sourceLng: Double) : String {
        return GeoUtils.formatDistanceBetween(sourceLat, sourceLng,
                getStoreLatitude(), getStoreLongitude())
    }

    fun getStoreCategory(): String? {
        return storeBaseInfo?.getStoreCategoryInfo()
    }

    fun getIsCollected(): Boolean {
        return collectedFlag ?: false
    }

    fun hadStoreNavigationInfo(): Boolean {
        return storeBaseInfo?.hadStoreNavigationInfo() ?: false
    }

    fun hadStoreLocationInfo(): Boolean {
        return storeBaseInfo?.hadStoreLocationInfo() ?: false
    }

    /**
     * Each nullable nested object, distance and collectedFlag gets a 1 or 0 presence flag first;
     * storeMainPhoto and albumMainPhoto rely on Parcel's own null handling. Any order change must
     * be mirrored in the Parcel constructor.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (this.storeBaseInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.storeBaseInfo.writeToParcel(out, flags)
        }
        if (this.storeService == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.storeService.writeToParcel(out, flags)
        }
        out.writeString(this.storeMainPhoto)
        out.writeStringList(this.albumMainPhoto)
        out.writeInt(this.albumSize)
        out.writeDouble(this.onlineRate)
        if (this.distance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(this.distance!!)
        }
        if (this.collectedFlag == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The boolean is stored as an int, which the constructor turns back with != 0.
            out.writeInt(if (this.collectedFlag) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StoreInfo> {

            override fun createFromParcel(source: Parcel): StoreInfo =
                StoreInfo(source)

            override fun newArray(size: Int): Array<StoreInfo?> =
                arrayOfNulls(size)
        }
    }
}
