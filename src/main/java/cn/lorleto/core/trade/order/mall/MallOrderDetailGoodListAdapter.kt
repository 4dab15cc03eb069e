/*
 * Binds each ordered goods row of a mall order detail: image, name, price, quantity and spec, with
 * the price shown as money, points or both. For virtual goods whose order is not cancelled, unpaid
 * or timed out, convert copies the item's tickets into a list. It hands that list to a
 * MallVirtualCodeAdapter in a horizontal, snapping RecyclerView and also sets a title counting
 * used against remaining codes. A VirtualCodeScrollListener shares a mutable position holder with
 * convert and moves the page indicator whenever scrolling settles on a new card.
 */
package cn.lorleto.core.trade.order.mall

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.GoodsType
import cn.lorleto.core.data.MallOrderGoods
import cn.lorleto.core.data.MallOrderVirtualCode
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.indicator.NoViewPagerIndicator
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

import java.util.ArrayList

import kotlin.jvm.internal.Ref

class MallOrderDetailGoodListAdapter(data: List<MallOrderGoods>?) :
    BaseRecyclerAdapter2<MallOrderGoods, BaseViewHolder>(R.layout.item_mall_order_detail_good, data) {
    /**
     * Called on every bind of a holder, so each view touched here is reset for this item,
     * including visibility, listeners and adapter of the code list.
     */
    override fun convert(helper: BaseViewHolder, item: MallOrderGoods) {
        val img = helper.getView<ImageView>(R.id.iv_goods_img)
        ImageLoader.loadRoundImage(img, item.productPic, DensityUtil.dp2px(4.0f))
        helper.setText(R.id.txv_goods_name, item.productName)
        val goods_price = helper.getView<TextView>(R.id.txv_goods_price)

        val pri = ArithmeticUtils.formatTwoDecimals(item.goodPrice)
        val score = item.productScoreValue
        // With points, the text is money plus points when isNeedAmount is set, else points alone;
        // for example, price 12.5 and score 100 give the formatted money for "12.50", then "+100"
        // and the points label. Both span texts pass sizes 16 and 10 to
        // TextSpanUtils.setTwoSizeText.
        if (score>0){
            if (item.isNeedAmount){
                TextSpanUtils.setTwoSizeText(
                    ResourceHelper2.getFormattedString(R.string.format_pay_money, pri) + "+" + score + ResourceHelper2.getString(
                        R.string.point_text_label
                    ), 16, 10, goods_price
                )
            }else{
                TextSpanUtils.setTwoSizeText(
                    "" + score + ResourceHelper2.getString(
                        R.string.point_text_label
                    ), 16, 10, goods_price
                )
            }
        }else {
            goods_price.text = ResourceHelper2.getFormattedString(R.string.format_pay_money, pri)
        }

        val count = "x" + item.selectCount.toString()
        helper.setText(R.id.tv_select_count, count)

        val sp = item.productSkuVal

        // The spec line is hidden when productSkuVal is null or empty; the Virtual branch below
        // hides it again in any case.
        if (!sp.isNullOrEmpty()) {
            helper.setVisible(R.id.txv_goods_spec, true)
            helper.setText(R.id.txv_goods_spec, item.productSkuVal)
        } else {
            helper.setVisible(R.id.txv_goods_spec, false)
        }
        val contractLayout = helper.getView(R.id.layout_virtual_code) as LinearLayout
        when (item.goodsType) {
            GoodsType.Virtual -> {
                helper.setVisible(R.id.txv_goods_spec, false)
                helper.setVisible(R.id.txv_goods_virtual_spec, true)

                // The status is resolved from the item's own tag and is then written into every
                // ticket, so the code adapter sees the order's state.
                val orderStatus = OrderMallOrderStatus.stateOf(item.orderStatusTag)
                LogUtil2.e("debug", "orderStatus = ${orderStatus.statusDesc}")
                // Cancelled, overtime and unpaid virtual orders get no code section at all.
                if (orderStatus == OrderMallOrderStatus.Cancel_VIRTURE ||
                        orderStatus == OrderMallOrderStatus.PayOvertime_VIRTURE ||
                        orderStatus == OrderMallOrderStatus.UnPay_VIRTURE) {
                    contractLayout.visibility = LinearLayout.GONE
                } else {

                    contractLayout.visibility = LinearLayout.VISIBLE
                    val tvQRCodeTitle = helper.getView(R.id.tv_qrcode_title) as TextView
                    val tvValidDate = helper.getView(R.id.tv_valid_date) as TextView
                    val recyclerView = helper.getView(R.id.rv_virtual_code) as RecyclerView
                    val indicator = helper.getView(R.id.indicator_round_rectangle) as NoViewPagerIndicator

                    //处理二维码列表
                    val list = ArrayList<MallOrderVirtualCode>()
                    val goodList = item.tickets
                    if (!goodList.isNullOrEmpty()) {
                        val goodCount = goodList.size
                        var usedCount = 0
                        // The validity date comes from the first ticket only, and the date text is
                        // written only when that value is non-empty.
                        val expiredDate = goodList[0].expiredDate
                        val validDateStr = DateUtil.formatDate(expiredDate)
                        if (!expiredDate.isNullOrEmpty()) {
                            tvValidDate.text =
                                ResourceHelper2.getFormattedString(
                                    R.string.text_vircode_valid_date,
                                    validDateStr
                                )
                        }
                        for (virtualCode in goodList) {
                            // Each ticket object of the item is changed in place before it is
                            // added to the list passed to the code adapter.
                            virtualCode.orderStatus = orderStatus.status
                            list.add(virtualCode)

                            if (virtualCode.used) {
                                usedCount++
                            }
                        }

                        //处理标题，
                        //a）状态为退款失败，显示为“退款中（x份）”
                        //b）状态为已退款，显示为“已退款（x份）”
                        //c）状态为待使用，显示为“未使用（x份）”
                        //已使用份数多于剩余份数时，显示为“已使用（x份）”
                        if (orderStatus == OrderMallOrderStatus.RefundedFail_Virtual_ALI ||
                                orderStatus == OrderMallOrderStatus.RefundedFail_Virtual_WECHART) {
                            // Example: 5 tickets with 3 used give leftCount 2, so the used title
                            // with 3 wins; with 2 used, leftCount is 3 and the refund title shows
                            // 3. Statuses outside these three groups leave the title untouched.
                            val leftCount = goodCount - usedCount
                            if (usedCount > leftCount) {
                                tvQRCodeTitle.text = "已使用（${usedCount}份）"
                            } else {

                                tvQRCodeTitle.text = "退款中（${leftCount}份）"
                            }

                        } else if (orderStatus == OrderMallOrderStatus.Refunded_ALI_VIRTURE ||
                                orderStatus == OrderMallOrderStatus.Refunded_WECHART_VIRTURE) {

                            val leftCount = goodCount - usedCount
                            if (usedCount > leftCount) {
                                tvQRCodeTitle.text = "已使用（${usedCount}份）"
                            } else {

                                tvQRCodeTitle.text = "已退款（${leftCount}份）"
                            }
                        } else if (orderStatus == OrderMallOrderStatus.UnUsed) {

                            val leftCount = goodCount - usedCount
                            if (usedCount > leftCount) {
                                tvQRCodeTitle.text = "已使用（${usedCount}份）"
                            } else {

                                tvQRCodeTitle.text = "未使用（${leftCount}份）"
                            }
                        }
                    }

                    //加载列表
                    LogUtil2.e("debug", "virtual code size = ${list.size} state = ${orderStatus.statusDesc}")
                    // Boxed so convert and the scroll listener share one value; -1 lets the first
                    // settled position, even 0, count as a change.
                    val lastScrolledPosition = Ref.IntRef()
                    lastScrolledPosition.element = -1

                    // Horizontal list that rejects vertical scrolling, so vertical drags are left
                    // to the parent list.
                    val layoutManager = object : LinearLayoutManager(helper.context, LinearLayoutManager.HORIZONTAL, false) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    recyclerView.layoutManager = layoutManager
                    //加载二维码Adapter
                    val codeAdapter = MallVirtualCodeAdapter(list)
                    recyclerView.adapter = codeAdapter
                    // Rebinding would otherwise stack scroll listeners, and
                    // PagerSnapHelper.attachToRecyclerView throws if an OnFlingListener is already
                    // set, so both are cleared before a new snap helper is attached.
                    recyclerView.clearOnScrollListeners()
                    recyclerView.onFlingListener = null
                    val snapHelper = PagerSnapHelper()
                    //拉动二维码卡片滑动监听器
                    snapHelper.attachToRecyclerView(recyclerView)
                    // The listener gets the same list, layout manager and position holder built
                    // above, so its range check matches this adapter's data.
                    recyclerView.addOnScrollListener(VirtualCodeScrollListener(snapHelper, layoutManager, lastScrolledPosition, list, indicator))
                    indicator.setPageCount(list.size)
                    // The indicator is shown and reset to the first page only when there are at
                    // least two codes to page through.
                    if (list.size > 1) {
                        indicator.setOnPageSelected(0)
                        indicator.visibility = View.VISIBLE
                    } else {
                        indicator.visibility = View.GONE
                    }

                }
            }


            // Coupon and physical goods hide the virtual spec and code section; other types leave
            // those views as they were.
            GoodsType.Coupon, GoodsType.Physical -> {
                helper.setVisible(R.id.txv_goods_virtual_spec, false)
                contractLayout.visibility = LinearLayout.GONE
            }
            else -> {}
        }
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Tracks which code card the snap helper has centred and forwards changes to the indicator.
     */
    private class VirtualCodeScrollListener(
        private val snapHelper: PagerSnapHelper,
        private val layoutManager: LinearLayoutManager,
        private val lastScrolledPosition: Ref.IntRef,
        private val list: ArrayList<MallOrderVirtualCode>,
        private val indicator: NoViewPagerIndicator
    ) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val centerView = snapHelper.findSnapView(layoutManager)
            // With no snap view, position 0 is assumed.
            val pos = if (centerView != null) layoutManager.getPosition(centerView) else 0
            // The indicator moves only when scrolling is idle, the position differs from the last
            // one and it lies within the list; with an empty list the range is empty and nothing
            // changes.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrolledPosition.element != pos && pos in 0..(list.size - 1)) {
                lastScrolledPosition.element = pos
                indicator.setOnPageSelected(pos)
            }
        }
    }
}
