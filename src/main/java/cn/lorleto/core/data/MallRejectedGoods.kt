package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A goods line of an after-sales application. The count still open is goodsCount less the
 * finished and pending applications; the selected count and the [ApplyGoodsState] are kept on
 * the device only.
 */
@Parcelize
data class MallRejectedGoods(
    val productId: Int?,
    val productName: String?,
    val productPic: String?,
    val productSku: String?,
    val goodPrice: Double?,
    val productScore: Int = 0,
    val goodsCount: Int?,
    val hadApplyCount: Int?,
    val applyCount: Int = 0,
    val applyFinishCount: Int = 0
) : Parcelable {
    @IgnoredOnParcel
    private var selectedCount: Int = 0

    @IgnoredOnParcel
    private var selectState: Int = ApplyGoodsState.Idle.state

    val isNeedAmount: Boolean
        get() = (goodPrice ?: 0.0) > 0.0

    val isEnable: Boolean
        get() = selectState != ApplyGoodsState.None.state

    fun getCanApplyCount(): Int = maxOf((goodsCount ?: 0) - applyFinishCount - applyCount, 0)

    fun canApply(): Boolean = getCanApplyCount() > 0

    fun getSelectApplyCount(): Int = selectedCount

    fun setSelectApplyCount(count: Int) {
        selectedCount = count
    }

    fun hadSelected(): Boolean = selectState == ApplyGoodsState.Selected.state

    fun setGoodsSelectState(state: Int) {
        selectState = state
    }
}
