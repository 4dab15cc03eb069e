/*
 * Renders each electronic goods code as a barcode bitmap and a QR bitmap, both built from
 * ticketCode. It then picks a look from the order state, the used flag, status and the expiry
 * time. Refund-failed and refunded order states are checked first. Otherwise a used code shows a
 * used or refunded badge depending on status, and an unused code with status 0 compares the
 * current time against expiredDate. Every look except the valid one shows both overlays and a
 * badge, greys both texts and strikes through the QR label.
 */
package cn.lorleto.core.trade.order.mall

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.MallOrderVirtualCode
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.manager.helper.QrCodeHelper
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/**
 * 电子商品码列表adapter
 */
class MallVirtualCodeAdapter(list: MutableList<MallOrderVirtualCode>?) :
    BaseRecyclerAdapter2<MallOrderVirtualCode, BaseViewHolder>(
        R.layout.fragment_mall_order_virtual_code, list
    ) {


    /**
     * Both bitmaps are regenerated from ticketCode on every bind, with sizes taken from dimension
     * resources.
     */
    override fun convert(helper: BaseViewHolder, code: MallOrderVirtualCode) {
        val barcodeImageView = helper.getView<ImageView>(R.id.iv_barcode)
        val qrcodeImageView = helper.getView<ImageView>(R.id.iv_qrcode)
        val qrcodeLabelTextView = helper.getView<TextView>(R.id.tv_qrcode)
        val qrcodeStatusImageView = helper.getView<ImageView>(R.id.iv_qrcode_status)
        val barcodeTransView = helper.getView<View>(R.id.view_bar_trans)
        val qrcodeTransView = helper.getView<View>(R.id.view_trans)
        // barcodeTextView is bound to tv_qrcode_label and qrcodeLabelTextView to tv_qrcode, so the
        // variable names do not match the view ids.
        val barcodeTextView = helper.getView<TextView>(R.id.tv_qrcode_label)
        //设置
        barcodeImageView.setImageBitmap(
            QrCodeHelper.createBarcodeBitmap(
                code.ticketCode,
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code_width),
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code_height)
            )
        )
        // The same dimension is used for width and height, so the QR bitmap is square.
        qrcodeImageView.setImageBitmap(
            QrCodeHelper.createQrBitmap(
                code.ticketCode,
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code),
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code)
            )
        )
        // Only tv_qrcode receives the code text. The barcode label view is only recoloured.
        qrcodeLabelTextView.text = code.ticketCode
        //设置状态显示(退款时无论使用了没 都需要显示灰色)
        val state = OrderMallOrderStatus.stateOf(code.orderStatus)
        // Every branch sets all three overlay views and both text colours, and handles the
        // strike-through, because recycled holders keep the previous code's look. Any new branch
        // needs to do the same. The order-state cases win over used and status, so a refunded
        // order with used true still shows the refunded badge.
        when (state) {
            // Refund failure has its own icon. The overlays and grey colours are the same as in
            // the refunded branches.
            OrderMallOrderStatus.RefundedFail_Virtual_ALI,
            OrderMallOrderStatus.RefundedFail_Virtual_WECHART ->
            {
                barcodeTransView.visibility = View.VISIBLE
                qrcodeStatusImageView.setImageResource(R.drawable.icon_virtual_code_refunded_failed)
                qrcodeStatusImageView.visibility = View.VISIBLE
                qrcodeTransView.visibility = View.VISIBLE
                barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                // Assigning paint.flags replaces every flag on the paint with just strike-through
                // and anti-alias. It does not add these bits to the existing ones.
                qrcodeLabelTextView.paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            // This branch differs from the refund-failed one only in the badge icon.
            OrderMallOrderStatus.Refunded_ALI_VIRTURE,
            OrderMallOrderStatus.Refunded_WECHART_VIRTURE -> {
                barcodeTransView.visibility = View.VISIBLE
                qrcodeStatusImageView.setImageResource(R.drawable.icon_virtual_code_refunded)
                qrcodeStatusImageView.visibility = View.VISIBLE
                qrcodeTransView.visibility = View.VISIBLE
                qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                qrcodeLabelTextView.paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            }
            else -> {
                //已使用
                if (code.used) {
                    // Logs the ticket code under the tag "debug" each time a used code is bound.
                    LogUtil2.e("debug", "code.used = ${code.ticketCode}")
                    //未退款
                    if (code.status == 0) {
                        barcodeTransView.visibility = View.VISIBLE
                        qrcodeStatusImageView.setImageResource(R.drawable.icon_virtual_code_used)
                        qrcodeStatusImageView.visibility = View.VISIBLE
                        qrcodeTransView.visibility = View.VISIBLE
                        barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                        qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                        qrcodeLabelTextView.paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    } else {
                        //以退款
                        barcodeTransView.visibility = View.VISIBLE
                        // This is the same look as the refunded order-state branch, reached
                        // through status instead.
                        qrcodeStatusImageView.setImageResource(R.drawable.icon_virtual_code_refunded)
                        qrcodeStatusImageView.visibility = View.VISIBLE
                        qrcodeTransView.visibility = View.VISIBLE
                        qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                        qrcodeLabelTextView.paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                    }
                } else {//未使用
                    //未退款
                    if (code.status == 0) {
                        //未过期
                        val nowDateTimeStamp = System.currentTimeMillis()
                        // The comparison is strict, so a code whose expiry equals the current
                        // millisecond counts as expired. For example, now 5000 and expiry 5000
                        // takes the expired branch.
                        val expiredDateTimeStamp = DateUtil.toMillis(code.expiredDate)
                        if (nowDateTimeStamp < expiredDateTimeStamp) {
                            // The valid state hides both overlays and the badge and restores the
                            // normal text colour. It also clears the strike-through paint flag.
                            qrcodeLabelTextView.paintFlags =
                                qrcodeLabelTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                            barcodeTransView.visibility = View.GONE
                            qrcodeStatusImageView.visibility = View.GONE
                            qrcodeTransView.visibility = View.GONE
                            qrcodeStatusImageView.visibility = View.GONE
                            // colorText is used here, and every other branch uses colorTextGray.
                            barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorText))
                            qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorText))
                        } else {
                            //过期
                            barcodeTransView.visibility = View.VISIBLE
                            // An expired code gets its own icon, with the same overlays and grey
                            // struck-through text as the used look.
                            qrcodeStatusImageView.setImageResource(R.drawable.icon_virtual_code_expiered)
                            qrcodeStatusImageView.visibility = View.VISIBLE
                            qrcodeTransView.visibility = View.VISIBLE
                            barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                            qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                            qrcodeLabelTextView.paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        }
                    } else {
                        //以退款
                        barcodeTransView.visibility = View.VISIBLE
                        // An unused code with a non-zero status shows the refunded look,
                        // regardless of its expiry date.
                        qrcodeStatusImageView.setImageResource(R.drawable.icon_virtual_code_refunded)
                        qrcodeStatusImageView.visibility = View.VISIBLE
                        qrcodeTransView.visibility = View.VISIBLE
                        qrcodeLabelTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                        qrcodeLabelTextView.paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        barcodeTextView.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
                    }
                }
            }
        }
    }
}
