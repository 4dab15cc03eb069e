/*
 * Shows one mall order virtual code as a barcode, a QR code and its plain text, with an overlay
 * that marks the code's state. The code travels as a Parcelable argument: newInstance stores it,
 * and initData reads it back and, if it is present, hands it to showVirtualCode. showVirtualCode
 * draws both images from ticketCode and then applies exactly one visual state, checked in this
 * order: refund failed, refunded, used, still valid, expired. Every view lookup goes through
 * view!!, so the fragment's view must exist when showVirtualCode runs.
 */
package cn.lorleto.core.trade.order.mall

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment2
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.MallOrderVirtualCode
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.manager.helper.QrCodeHelper
import com.app.uicomponent.util.ResourceHelper2

class VirtualCodeFragment : BaseFragment2() {
    /**
     * Stays null until initData reads it, and stays null if the argument is missing.
     */
    private var virtualCode:MallOrderVirtualCode? = null

    companion object {
        /**
         * Bundle key shared by newInstance and initData; changing it on only one side leaves
         * virtualCode null.
         */
        const val ARG_VIRTUAL_CODE = "virtual_code"

        /**
         * Build the fragment through this factory so the code is kept in the arguments bundle,
         * which Android restores when it recreates the fragment.
         */
        fun newInstance(code: MallOrderVirtualCode): VirtualCodeFragment {
            val fragment = VirtualCodeFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_VIRTUAL_CODE, code)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mall_order_virtual_code
    }

    override fun initData() {
        if (null != arguments) {
            // getParcelable returns null when the key is absent, so a fragment created without
            // newInstance shows nothing.
            virtualCode = arguments!!.getParcelable<MallOrderVirtualCode>(ARG_VIRTUAL_CODE)
        }

        // With no code, showVirtualCode is skipped and the layout keeps its default appearance.
        virtualCode?.run {
            showVirtualCode(this)
        }
    }

    override fun releaseResources() {
    }

    /**
     * Calling this before the view is created, or after it is destroyed, throws a
     * NullPointerException from view!!.
     */
    fun showVirtualCode(code:MallOrderVirtualCode) {
        (view!!.findViewById(R.id.iv_barcode) as ImageView).setImageBitmap(QrCodeHelper.createBarcodeBitmap(code.ticketCode,
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code_width),
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code_height)))
        (view!!.findViewById(R.id.iv_qrcode) as ImageView).setImageBitmap(QrCodeHelper.createQrBitmap(code.ticketCode,
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code),
                ResourceHelper2.getDimensionPixelSize(R.dimen.size_goods_virtual_code)))
        (view!!.findViewById(R.id.tv_qrcode) as TextView)?.text = code.ticketCode

        // The status checks come before the used and expiry checks, so a refunded code shows the
        // refunded icon even when it is also marked used or past expiredDate.
        val status = OrderMallOrderStatus.stateOf(code.orderStatus)
        // Refund failed is handled the same way for both payment variants; only the status icon
        // differs from the other greyed-out branches.
        if(status == OrderMallOrderStatus.RefundedFail_Virtual_ALI || status == OrderMallOrderStatus.RefundedFail_Virtual_WECHART) {
            view!!.findViewById<View>(R.id.view_bar_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).setImageResource(R.drawable.icon_virtual_code_refunded_failed)
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).visibility = View.VISIBLE
            // Grey text plus strike-through mark the code as unusable. Assigning paint.flags
            // replaces all existing flags, so ANTI_ALIAS_FLAG is set again together with
            // STRIKE_THRU_TEXT_FLAG.
            view!!.findViewById<View>(R.id.view_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.tv_qrcode_label) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else if(status == OrderMallOrderStatus.Refunded_ALI_VIRTURE || status == OrderMallOrderStatus.Refunded_WECHART_VIRTURE){
            // Refunded uses the same overlays as refund failed, but with the refunded icon.
            view!!.findViewById<View>(R.id.view_bar_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).setImageResource(R.drawable.icon_virtual_code_refunded)
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.view_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.tv_qrcode) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

            (view!!.findViewById(R.id.tv_qrcode_label) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
        }else if (code.used ) {

            // Logs the ticket code at error level under the "debug" tag whenever a used code is
            // shown.
            LogUtil2.e("debug","code.used = "+code.ticketCode)
            // A used code that is neither refunded nor refund-failed gets the used icon, whatever
            // its expiry date.
            view!!.findViewById<View>(R.id.view_bar_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).setImageResource(R.drawable.icon_virtual_code_used)
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.view_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.tv_qrcode_label) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else if(System.currentTimeMillis()<DateUtil.dateToMillis(code.expiredDate)) {
            // Not yet expired: hide the status overlays
            view!!.findViewById<View>(R.id.view_bar_trans).visibility = View.GONE
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).visibility = View.GONE
            view!!.findViewById<View>(R.id.view_trans).visibility = View.GONE
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).visibility = View.GONE
            (view!!.findViewById(R.id.tv_qrcode_label) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorText))
            (view!!.findViewById(R.id.tv_qrcode) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorText))
        } else {
            // The check above uses a strict less-than, so a code is treated as expired when the
            // current time equals its expiredDate in milliseconds. For example, expiry 1000 and
            // now 1000 lands here.
            view!!.findViewById<View>(R.id.view_bar_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).setImageResource(R.drawable.icon_virtual_code_expiered)
            (view!!.findViewById(R.id.iv_qrcode_status) as ImageView).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.view_trans).visibility = View.VISIBLE
            (view!!.findViewById(R.id.tv_qrcode_label) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView)?.setTextColor(ResourceHelper2.getColor(R.color.colorTextGray))
            (view!!.findViewById(R.id.tv_qrcode) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
    }
}
