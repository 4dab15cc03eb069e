/*
 * Binds each goods line of a mall order detail: image, name, price with optional points, quantity
 * and spec text. For virtual goods it also builds a horizontal list of redemption codes, using the
 * order status taken from the item to decide whether the codes appear and how the title summarises
 * used and unused counts. The code list has a snapping helper and a page indicator that follows
 * the item the list settles on. Each ticket is stamped with the order status before it is handed
 * to MallOrderVirtualCodeAdapter.
 */
package cn.lorleto.core.trade

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.DateUtils
import cn.lorleto.core.common.util.LogUtils
import cn.lorleto.core.common.util.StringUtils
import cn.lorleto.core.data.MallOrderGoods
import cn.lorleto.core.data.MallOrderVirtualCode
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.manager.image.ImageLoader
import com.app.uicomponent.indicator.NoViewPagerIndicator
import com.app.uicomponent.recycleview.BaseListAdapter
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DisplayUtils
import com.app.uicomponent.util.ResourceUtils

class MallOrderDetailGoodListAdapter:BaseListAdapter<MallOrderGoods,BaseViewHolder> {
    constructor(data: MutableList<MallOrderGoods>?) : super(R.layout.item_mall_order_detail_good, data)
    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun convert(helper: BaseViewHolder, item: MallOrderGoods) {
        val iv:ImageView=helper.getView(R.id.iv_goods_img) as ImageView
        ImageLoader.loadRoundImage(iv,item.productPic,DisplayUtils.dp2px(4.0f))
        helper.setText(R.id.txv_goods_name,item.productName)
        val price:TextView =helper.getView(R.id.txv_goods_price)
        // With goodPrice 9.9 and productScoreValue 100, str becomes "9.9+100积分" (points) and goes
        // through setPriceText; with no points the formatted price is set directly.
        var str=item.goodPrice.toString()
        if(item.productScoreValue>0){
            str+="+"+item.productScoreValue.toString()+"积分"
            StringUtils.setPriceText(ResourceUtils.getString(R.string.format_pay_money,str),16,10,price)
        }else{
            price.text=ResourceUtils.getString(R.string.format_pay_money,str)
        }

        // For example, a selectCount of 3 shows as "x3".
        val count:String="x"+item.selectCount.toString()

        helper.setText(R.id.tv_select_count, count)
        if(item.productSkuVal.isNullOrEmpty()){
            helper.setVisible(R.id.txv_goods_spec, false)
        }else{
            helper.setVisible(R.id.txv_goods_spec, true)
            helper.setText(R.id.txv_goods_spec, item.productSkuVal)
        }

        val virtualCodeLayout:LinearLayout=helper.getView(R.id.layout_virtual_code)
        //根据商品类型展示商品的规格描述文本
        if(item.productType ==1){
            helper.setVisible(R.id.txv_goods_virtual_spec,false)
            virtualCodeLayout?.visibility = View.GONE
        }else{
            // This overrides the spec visibility set earlier, so non-type-1 goods only show the
            // virtual spec view.
            helper.setVisible(R.id.txv_goods_spec,false)
            helper.setVisible(R.id.txv_goods_virtual_spec,true)
            val currentState = OrderMallOrderStatus.stateOf(item.orderStatusTag)
            LogUtils.e("debug","orderStatus = "+currentState.statusDesc)
            // Codes stay hidden for unpaid, payment-timeout and cancelled virtual orders.
            if(currentState==OrderMallOrderStatus.UnPay_VIRTURE
                    ||currentState==OrderMallOrderStatus.PayOvertime_VIRTURE
                    ||currentState==OrderMallOrderStatus.Cancel_VIRTURE){
                virtualCodeLayout?.visibility = View.GONE
            }else{
                virtualCodeLayout?.visibility = View.VISIBLE
                val title=helper.getView<TextView>(R.id.tv_qrcode_title)
                val validDate =helper.getView<TextView>(R.id.tv_valid_date)
                val codeList:RecyclerView=helper.getView(R.id.rv_virtual_code)

                val indicatorView :NoViewPagerIndicator=helper.getView(R.id.indicator_round_rectangle)
                val virtualCode:MutableList<MallOrderVirtualCode> = ArrayList<MallOrderVirtualCode>()
                // With null or empty tickets the list stays empty, the date and title keep their
                // previous text, and the indicator is hidden below.
                item.tickets?.takeIf { it.isNotEmpty() }?.let {
                    var useNum:Int=0
                    val totalNum =it.size
                    // The validity date shown is taken from the first ticket only.
                    val date=it[0].expiredDate
                    var validDateStr:String=DateUtils.formatDate(date)
                    if(!date.isNullOrEmpty()){
                        validDate.text = ResourceUtils.getString(R.string.text_vircode_valid_date,validDateStr)
                    }
                    // Each ticket gets the order's status code so the child adapter can render it
                    // according to the order state.
                    for(i in it){
                        i.orderStatus=currentState.status
                        virtualCode.add(i)
                        if(i.used){
                            useNum++
                        }
                    }

                    // The title shows whichever count is larger: with 5 tickets and 3 used, 3 > 2
                    // gives "已使用（3份）" (used); with 2 used it gives "未使用（3份）" (unused). A tie falls
                    // to the unused count.
                    if(currentState==OrderMallOrderStatus.UnUsed){
                        if(useNum>totalNum-useNum){
                            title.text="已使用（$useNum"+"份）"
                        }else{
                            title.text="未使用（${totalNum-useNum}"+"份）"
                        }

                    }else if(currentState==OrderMallOrderStatus.Used){
                        // A fully used order reports the total count as used.
                        title.text="已使用（$totalNum"+"份）"
                    }else if(currentState==OrderMallOrderStatus.RefundedFail_Virtual_ALI
                        ||currentState==OrderMallOrderStatus.RefundedFail_Virtual_WECHART){
                        // For a failed refund, the remaining count is labelled as still refunding
                        // (退款中).
                        if(useNum>totalNum-useNum){
                            title.text="已使用（$useNum"+"份）"
                        }else{
                            title.text="退款中（${totalNum-useNum}"+"份）"
                        }
                    }else if(currentState==OrderMallOrderStatus.Refunded_ALI_VIRTURE
                        ||currentState==OrderMallOrderStatus.Refunded_WECHART_VIRTURE){
                        // For a completed refund, the remaining count is labelled as refunded
                        // (已退款); states not listed here leave the title unchanged.
                        if(useNum>totalNum-useNum){
                            title.text="已使用（$useNum"+"份）"
                        }else{
                            title.text="已退款（${totalNum-useNum}"+"份）"
                        }
                    }
                }

                LogUtils.e("debug","virtual code size = ${virtualCode.size} state = ${currentState.statusDesc}")
                // A horizontal list that refuses vertical scrolling, so vertical drags pass to the
                // outer order list.
                val layoutManager=object:LinearLayoutManager(helper.getContext(), LinearLayoutManager.HORIZONTAL, false){
                    override fun canScrollVertically(): Boolean {
                        return false
                    }

                }
                codeList.layoutManager =layoutManager
                val mAdapter= MallOrderVirtualCodeAdapter(virtualCode)
                codeList?.adapter = mAdapter
                // Rebinding the same holder would otherwise stack scroll listeners from earlier
                // binds; clearing them first leaves only the listener added below.
                codeList.onFlingListener = null
                codeList.clearOnScrollListeners()
                // Starting at -1 means the first settled position, including 0, always updates the
                // indicator.
                var ref=-1
                val snapHelper = androidx.recyclerview.widget.w()
                snapHelper.attachToRecyclerView(codeList)
                // Sync the page indicator with the snapped code once scrolling stops
                codeList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val centerView = snapHelper.findSnapView(layoutManager)
                        // Without a snap view the position falls back to 0; it is applied only
                        // once scrolling is idle, lies inside the list and differs from the last
                        // one applied.
                        val pos = if(centerView!=null)layoutManager.getPosition(centerView) else 0
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (ref != pos && (pos >= 0 && pos < virtualCode.size)) {
                                ref = pos
                                indicatorView.setOnPageSelected(pos)
                            }
                        }
                    }
                })

                // The indicator shows only for more than one code and starts on the first page.
                indicatorView.setPageCount(virtualCode.size)
                if( virtualCode.size>1){
                    indicatorView.setOnPageSelected(0)
                    indicatorView.visibility=View.VISIBLE
                }else{
                    indicatorView.visibility=View.GONE
                }
            }

        }


    }

}
