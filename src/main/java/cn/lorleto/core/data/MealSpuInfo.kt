/*
 * Holds one product unit (its category ids, a summary of its first active sku and its spec list)
 * and carries it between Android components as a Parcelable. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, with an int flag before the nullable price and
 * the nullable spec list. The display getters turn nullable fields into empty strings.
 * getGoodsSkuShow groups the spec values under their spec names, while getGoodsSkuGroup starts
 * from the first spec's values and their skus to build one labelled group per sku, taking data for
 * active skus from a list the caller passes in.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class MealSpuInfo(
    val id: Int,
    val categoryTopId: Int, // 一级分类ID
    val categoryParentId: Int,
    val categoryId: Int,
    val description: String?,
    val marketEnabled: Int,
    val spuName: String?,
    val firstActiveSkuCode: String?, // 第一个可用的sku_code
    val firstActiveSkuPrice: Double?, // 第一个可用的sku的price
    val firstActiveSkuThumbnail: String?,
    val firstActiveSpecValues: String?,
    val specList: List<MealGoodSpec>?
) : Parcelable {


    /**
     * Must mirror writeToParcel field for field, because Parcel has no field names and any change
     * in order misreads every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        // price
        if (parcel.readInt() == 0) {
            // A flag of 0 means writeToParcel found no price, so no double follows in the parcel.
            null
        } else {
            parcel.readDouble()
        },
        parcel.readString(),
        parcel.readString(),
        // spec list
        if (parcel.readInt() == 0) {
            null
        } else {
            // The element count is read first, then each MealGoodSpec is read in turn by its own
            // CREATOR from the same parcel position.
            arrayListOf<MealGoodSpec>().apply {
                repeat(parcel.readInt()) {
                    add(MealGoodSpec.CREATOR.createFromParcel(parcel))
                }
            }
        }
    )

    fun getGoodsName(): String {
        return spuName ?: ""
    }

    /**
     * Returns an empty string whatever firstActiveSkuPrice holds, so callers that show this text
     * display no price.
     */
    fun getGoodsShowPrice(): String {
        // 不显示价格
        return ""
    }

    /**
     * Like the other display getters, this maps a null field to an empty string so views never
     * receive null.
     */
    fun getGoodsShowImage(): String {
        return firstActiveSkuThumbnail ?: ""
    }

    fun getGoodsShowSkuName(): String {
        return firstActiveSpecValues ?: ""
    }

    fun getGoodsDefaultSkuCode(): String {
        return firstActiveSkuCode ?: ""
    }

    /**
     * Returns an empty list when specList is null or empty; specs whose valueList is null or empty
     * are skipped rather than shown as empty groups.
     */
    fun getGoodsSkuShow(): ArrayList<MealSkuShow> {
        val skuShowList = arrayListOf<MealSkuShow>()
        specList?.let {
            if (it.isNotEmpty()) {
                it.forEach { goodSpecInfo ->
                    goodSpecInfo.valueList?.let { valueList ->
                        if (valueList.isNotEmpty()) {
                            val valueShowList = arrayListOf<MealSkuItem>()
                            valueList.forEach { goodSpecValueInfo ->
                                val showItem = MealSkuItem(goodSpecValueInfo.specValue)
                                valueShowList.add(showItem)
                            }
                            // One group per spec, holding that spec's name and one item per value
                            // in list order.
                            val showGroup = MealSkuShow(goodSpecInfo.specName, valueShowList)
                            skuShowList.add(showGroup)
                        }
                    }
                }
            }
        }
        return skuShowList
    }

    /**
     * Only the first spec's values are used to enumerate skus, so a sku that appears under no
     * value of the first spec yields no group. A sku may produce no entry at all if it is active
     * and has no match in activeSkuList.
     */
    fun getGoodsSkuGroup(activeSkuList: List<MealGoodSkuInfo>?): ArrayList<MealSkuGroup> {
        val groupList = arrayListOf<MealSkuGroup>()

        // 通过Spec中的specValues列表构造出所有的Sku
        specList?.let {
            if (it.isNotEmpty()) { // 所有的spec 列表
                val firstSpecAllValueList = it[0] // 第一个spec的所有列表
                val firstSpecValuesList = firstSpecAllValueList.valueList
                val firstSpecValuesListSize = firstSpecValuesList?.size ?: 0
                // With no values in the first spec there is nothing to enumerate, and the result
                // stays empty.
                if (firstSpecValuesList != null && firstSpecValuesListSize > 0) {
                    // 使用每个value 拼接sku维度的展示名称
                    firstSpecValuesList.forEach { firstSpecOneValueInfo -> // 第一个spec中的一个specValue
                        val firstSpecValueName = firstSpecOneValueInfo.specValue
                        val firstSpecValueSkuList = firstSpecOneValueInfo.skuList
                        if (firstSpecValueSkuList != null && firstSpecValueSkuList.isNotEmpty()) {
                            firstSpecValueSkuList.forEach { firstSpecValueOneSku -> // 当前第一个spec下的一个sku
                                // 通过当前第一个specValue的一个sku_code去后续的spec的中找其他的specValue组合
                                val firstSpecValueOneSkuCode = firstSpecValueOneSku.skuCode
                                // Inactive skus get a label built here from the spec values, while
                                // active ones take their label and details from activeSkuList
                                // below.
                                if (!firstSpecValueOneSku.active) { // sku不可用
                                    val showSkuCombineBuilder = StringBuilder()
                                    showSkuCombineBuilder.append(firstSpecValueName)
                                    // first part done, now keep on with others
                                    val specListSize = it.size
                                    if (specListSize > 1) { // sku由两个及以上的spec组成
                                        // Example: specs Color [Red: skus A,B] and Size [S: A, M:
                                        // B] with A inactive gives Red, then /S, so the label is
                                        // Red/S.
                                        for (i in 1 until specListSize) {
                                            // 第i个spec
                                            val ithSpecInfo = it[i]
                                            val ithSpecValueList = ithSpecInfo.valueList
                                            if (ithSpecValueList != null && ithSpecValueList.isNotEmpty()) {
                                                // 判断当前sku code是否存在其中的每个specInfo的value 的Sku列表中
                                                var findFirstIthSku = false
                                                // The findFirstIthSku flag stops the search after
                                                // the first value of this spec whose sku list
                                                // matches, so each later spec adds at most one
                                                // segment; a spec with no match adds nothing and the
                                                // label is shorter.
                                                ithSpecValueList.forEach { ithSpecValueInfo ->
                                                    if (!findFirstIthSku) {
                                                        val ithSpecValueSkuList = ithSpecValueInfo.skuList
                                                        if (ithSpecValueSkuList != null && ithSpecValueSkuList.isNotEmpty()) {
                                                            var findFirstIthSkuCode = false
                                                            ithSpecValueSkuList.forEach { ithSpecValueSku ->
                                                                if (!findFirstIthSkuCode && ithSpecValueSku.isSameSkuGood(
                                                                        firstSpecValueOneSkuCode
                                                                    )
                                                                ) { // 找到
                                                                    // Both flags are set so the rest of this value's
                                                                    // skus and the remaining values of this spec are
                                                                    // ignored.
                                                                    findFirstIthSkuCode = true
                                                                    findFirstIthSku = true
                                                                    showSkuCombineBuilder.append("/")
                                                                    showSkuCombineBuilder.append(ithSpecValueInfo.specValue)
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The SkuModel is taken entirely from the first spec's sku,
                                    // including its false active state.
                                    val showSkuCombineString = showSkuCombineBuilder.toString()
                                    groupList.add(
                                        MealSkuGroup(
                                            showSkuCombineString,
                                            SkuModel(
                                                firstSpecValueOneSku.spuId,
                                                firstSpecValueOneSku.skuCode,
                                                firstSpecValueOneSku.skuThumbnail,
                                                firstSpecValueOneSku.price,
                                                firstSpecValueOneSku.active
                                            )
                                        )
                                    )
                                } else {
                                    // A null or empty activeSkuList means active skus produce no
                                    // group at all.
                                    if (activeSkuList != null && activeSkuList.isNotEmpty()) {
                                        for (activeOne in activeSkuList) {
                                            // Label, spuId, thumbnail and price come from the
                                            // matched active entry, but skuCode and active still
                                            // come from the first spec's sku.
                                            if (activeOne.isSameSkuGood(firstSpecValueOneSkuCode)) {
                                                groupList.add(
                                                    MealSkuGroup(
                                                        activeOne.specValues,
                                                        SkuModel(
                                                            activeOne.spuId,
                                                            firstSpecValueOneSkuCode,
                                                            activeOne.skuThumbnail,
                                                            activeOne.price,
                                                            firstSpecValueOneSku.active
                                                        )
                                                    )
                                                )
                                                // Only the first matching entry in activeSkuList is
                                                // used, so duplicates in that list never add a
                                                // second group.
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return groupList
    }

    /**
     * Field order here defines the parcel layout read by the Parcel constructor; both must change
     * together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            writeInt(categoryTopId)
            writeInt(categoryParentId)
            writeInt(categoryId)
            writeString(description)
            writeInt(marketEnabled)
            writeString(spuName)
            writeString(firstActiveSkuCode)
            // price
            if (firstActiveSkuPrice == null) {
                // 0 marks a missing price; the reader then skips readDouble.
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(firstActiveSkuPrice)
            }
            writeString(firstActiveSkuThumbnail)
            writeString(firstActiveSpecValues)
            // spec list
            if (specList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The size is written before the elements so the reader knows how many
                // MealGoodSpec entries to read back.
                writeInt(specList.size)
                specList.forEach {
                    // Each spec writes itself into the same parcel, continuing at the current
                    // position.
                    it.writeToParcel(out, flags)
                }
            }
        }
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks for a static field with that name to rebuild Parcelable
     * objects.
     */
    companion object CREATOR : Parcelable.Creator<MealSpuInfo> {
        override fun createFromParcel(parcel: Parcel): MealSpuInfo {
            return MealSpuInfo(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * expects for typed arrays.
         */
        override fun newArray(size: Int): Array<MealSpuInfo?> {
            return arrayOfNulls(size)
        }
    }
}
