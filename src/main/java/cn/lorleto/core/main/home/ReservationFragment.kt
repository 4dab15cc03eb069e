/*
 * Shows a pending reservation card with the store name and a tip line that holds the booking's
 * time range and unlock code, picked out by colour and bold spans. The order arrives either
 * through newInstance's arguments, which loadArguments reads, or later through setOrder. Both
 * paths bind straight into the view, which must already exist. Taps on the card or its arrow
 * report an analytics event and open the order's detail through the router.
 */
package cn.lorleto.core.main.home

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.analytics.AnalyticsReporter

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.data.OnlineOrderInfo

import com.app.uicomponent.util.ResourceHelper2

class ReservationFragment : BaseFragment2() {
    private var seatOrder: OnlineOrderInfo? = null

    /**
     * Rebinds at once, so it must be called after the view is created. A null order leaves the
     * previous text in place and makes taps do nothing.
     */
    fun setOrder(order: OnlineOrderInfo?) {
        this.seatOrder = order
        bindReservation(true, order)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_reservation
    }

    override fun loadArguments() {
        if (arguments != null) {
            seatOrder = arguments?.getParcelable(KEY_ORDER)
        }
        bindReservation(true, seatOrder)
    }

    /**
     * The listeners capture the order passed in, not the field. Callers here always pass enable as
     * true.
     */
    private fun bindReservation(enable: Boolean, seatOrder: OnlineOrderInfo?) {
        if (enable) {
            view!!.findViewById<LinearLayout>(R.id.home_reservation_layout)
                .setOnClickListener {
                    seatOrder?.let {
                        AnalyticsReporter.reportEventWithUser(context, "APP_HOME_BOOKING_Button")
                        AppLinkRouter.openReservationOrder(context, it)
                    }
                }
            seatOrder?.run {
                view!!.findViewById<TextView>(R.id.tv_reservation_store_name).text = storeName
                val beginTime = DateUtil.dateToMillis(beginDate)
                val endTime = DateUtil.dateToMillis(endDateOnly)
                val beginDateStr = DateUtil.formatTimeRange(beginTime, endTime)
                val text = getString(R.string.home_reservation_tip, beginDateStr, orderUnlockCode)
                val tvReservationTip = view!!.findViewById<TextView>(R.id.text_reservation_tip)
                applyTipSpans(text, beginDateStr, orderUnlockCode, tvReservationTip)
            }
            view!!.findViewById<ImageView>(R.id.reservation_arrow_image)
                .setOnClickListener {
                    seatOrder?.let {
                        AnalyticsReporter.reportEventWithUser(context, "APP_HOME_BOOKING_Button")
                        AppLinkRouter.openReservationOrder(context, it)
                    }
                }
        }
    }
    /**
     * Reads the field, so it reflects the latest setOrder or the arguments' order, or null if
     * neither was given.
     */
    fun getOrderNo(): String? {
        return seatOrder?.orderNo
    }

    /**
     * The offsets assume the formatted tip's layout. Chars 0..5 are muted, char 5 is unstyled and
     * the time starts at 6. The unlockCodeLen+1 chars before a two-char tail are emphasised. For a
     * 30-char text, an 8-char time and a 4-char code, the spans are 0..5, 6..14 bold, 14..23,
     * 23..28 bold and 28..30. If the text is too short for the middle range, setSpan throws.
     */
    private fun applyTipSpans(source: String, time: String, unlockCode: String, textView: TextView) {
        val builder = SpannableString(source)
        val textLen = source.length
        val beginDateLen = time.length
        val unlockCodeLen = unlockCode.length
        builder.setSpan(
            ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorTextGray)),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorGray)),
            6,
            6 + beginDateLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            6,
            6 + beginDateLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorTextGray)),
            6 + beginDateLen,
            textLen - 3 - unlockCodeLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorGray)),
            textLen - 3 - unlockCodeLen,
            textLen - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            textLen - 3 - unlockCodeLen,
            textLen - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorTextGray)),
            textLen - 2,
            textLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = builder
    }

    companion object {
        /**
         * Shared by newInstance and loadArguments, and the order is stored as a Parcelable that
         * may be null.
         */
        const val KEY_ORDER = "reservation_order"

        fun newInstance(order: OnlineOrderInfo?) = ReservationFragment().apply {
            val args = Bundle()
            args.putParcelable(KEY_ORDER, order)
            arguments = args
        }
    }
}
