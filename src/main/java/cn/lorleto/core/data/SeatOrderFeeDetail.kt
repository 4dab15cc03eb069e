/*
 * Holds one seat order's fee record, turns its raw fields into display text for the seat screens,
 * and travels between Android components as a Parcelable. Each status-driven getter maps
 * seatStatus through OrderSeatStatus.stateOf. For a successful order it also branches on an
 * OrderPayStatus supplied by the caller, and it takes its strings from ResourceHelper2. Money
 * fields arrive as integer hundredths and are divided by 100 before formatting. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order, with a 0/1 flag before
 * every nullable Int.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.DateUtil
import com.app.uicomponent.util.ResourceHelper2

/**
 * Every field is nullable so a partial record can still be built, and the getters below turn nulls
 * into empty strings or 0.0. seatStatus defaults to 1 only when a caller of the primary
 * constructor leaves it out.
 */
data class SeatOrderFeeDetail(
        val orderNo: String?,
        val clientNo: String?,
        val userId: String?,
        val useTime: Int?,
        val subOrderNo:String?,
        val price: Int?,// 公共预扣费
        val clientPrice: Int?,//座位费用
        val loginTime: String?,
        val endTime:String?,
        val clientIp: String?,
        val id: String?,
        val commonCode: String?,
        val type: Int?,
        val seatStatus: Int? = 1,
        val areaName: String?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * place but not the other shifts every later read. A seatStatus restored with flag 0 stays
     * null instead of taking the default of 1.
     */
    private constructor(`in`: android.os.Parcel) : this(
            orderNo = `in`.readString(),
            clientNo = `in`.readString(),
            userId = `in`.readString(),
            useTime = if (`in`.readInt() == 0)
                null
            else
                `in`.readInt(),
            subOrderNo = `in`.readString(),
            price = if (`in`.readInt() == 0)
                null
            else
                `in`.readInt(),
            clientPrice = if (`in`.readInt() == 0)
                null
            else
                `in`.readInt(),
            loginTime = `in`.readString(),
            endTime = `in`.readString(),
            clientIp = `in`.readString(),
            id = `in`.readString(),
            commonCode = `in`.readString(),
            type = if (`in`.readInt() == 0)
                null
            else
                `in`.readInt(),
            seatStatus = if (`in`.readInt() == 0)
                null
            else
                `in`.readInt(),
            areaName = `in`.readString()
    )

    /**
     * Starts with the price text and appends each further part after a " | " separator. The use
     * time is added only when its text is not empty, and the pay part is added whenever the price
     * text is not empty.
     */
    private fun formatMoreInfo(seatPrice: String, seatUseTime: String, seatPay: String): StringBuilder {
        val builder = StringBuilder()
        builder.append(seatPrice)
        if (seatUseTime.isNotEmpty()) {
            builder.append(" | ").append(seatUseTime)
        }
        if (seatPrice.isNotEmpty()) {
            builder.append(" | ").append(seatPay)
        }
        return builder
    }


    /**
     * Converts clientPrice from hundredths to a Double, formats it to two decimals and fills it
     * into the price template; for example, 1250 becomes 12.5 before formatting.
     */
    fun getSeatPrice(): String {
        return ResourceHelper2.getFormattedString(
                R.string.select_hold_seat_format_price,
                ArithmeticUtils.formatTwoDecimals(getSeatClientPrice())
        )
    }

    /**
     * Returns just the payment remark that getSeatMoreInfo places after the price and use time, so
     * the branches here must stay in step with that method for both views to agree. The paid
     * amount comes from price, not clientPrice.
     */
    fun getPayStatusDes(payStatus: OrderPayStatus): String {
        //添加额外备注 已付款|免费
        // 已付款
        val seatPayMoney = ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(getPrice()))
        // The when below is used as an expression, so it has to cover every state that stateOf can
        // return. Adding a status means adding a branch here, in getSeatMoreInfo and in
        // getSeatChargeTimeDes.
        val state = OrderSeatStatus.stateOf(seatStatus)
        return when (state) {
            OrderSeatStatus.Processing -> {
                ""
            }
            OrderSeatStatus.OrderFailed -> {
                ResourceHelper2.getString(R.string.seat_charge_no_pay_tip)
            }
            OrderSeatStatus.OrderSuccess -> {
                when (payStatus) {
                    OrderPayStatus.ChargeBefore -> {
                        ResourceHelper2.getString(R.string.seat_charge_free_tip)
                    }
                    OrderPayStatus.Charging -> {
                        ResourceHelper2.getFormattedString(R.string.seat_charge_pay_tip, seatPayMoney)
                    }
                    OrderPayStatus.Free -> {
                        ResourceHelper2.getString(R.string.seat_charge_no_pay_tip)
                    }
                    else -> {
                        ""
                    }
                }
            }
            // Finished or cancelled orders show the paid amount only when price is positive. A
            // null, zero or negative price shows the unpaid tip, so price 0 gives the no-pay text
            // even after unlock.
            OrderSeatStatus.Unlock, OrderSeatStatus.StoreCancel, OrderSeatStatus.UserCancel, OrderSeatStatus.OutTimeCancel -> {
                if (price == null || price <= 0) {
                    ResourceHelper2.getString(R.string.seat_charge_no_pay_tip)
                } else {
                    ResourceHelper2.getFormattedString(R.string.seat_charge_had_pay_tip, seatPayMoney)
                }
            }
            // A no-money cancellation always shows the paid amount, even when price is null, in
            // which case getPrice yields 0.0.
            OrderSeatStatus.NoMoneyCancel -> {
                ResourceHelper2.getFormattedString(R.string.seat_charge_had_pay_tip, seatPayMoney)
            }
        }

    }

    /**
     * 座位使用信息
     */
    fun getSeatMoreInfo(payStatus: OrderPayStatus): String {
        // A processing order shows only the price and a failed order only the unpaid tip. The
        // other states join price, use time and pay remark through formatMoreInfo.
        val builder = StringBuilder()
        val seatPrice = getSeatPrice()
        val seatUseTime = getUseTimeCN()
        // 已付款
        val seatPayMoney = ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(getPrice()))
        val state = OrderSeatStatus.stateOf(seatStatus)
        when (state) {
            OrderSeatStatus.Processing -> {
                builder.append(seatPrice)
            }
            OrderSeatStatus.OrderFailed -> {
                builder.append(ResourceHelper2.getString(R.string.seat_charge_no_pay_tip))
            }
            OrderSeatStatus.OrderSuccess -> {
                // For any pay status not listed here, nothing is appended and the result is an
                // empty string.
                when (payStatus) {
                    OrderPayStatus.ChargeBefore -> {
                        val seatPay = ResourceHelper2.getString(R.string.seat_charge_free_tip)
                        builder.append(formatMoreInfo(seatPrice, seatUseTime, seatPay))
                    }
                    OrderPayStatus.Charging -> {
                        val seatPay = ResourceHelper2.getFormattedString(R.string.seat_charge_pay_tip, seatPayMoney)
                        builder.append(formatMoreInfo(seatPrice, seatUseTime, seatPay))
                    }
                    OrderPayStatus.Free -> {
                        val seatPay = ResourceHelper2.getString(R.string.seat_charge_no_pay_tip)
                        builder.append(formatMoreInfo(seatPrice, seatUseTime, seatPay))
                    }
                    else -> {

                    }
                }


            }
            OrderSeatStatus.Unlock, OrderSeatStatus.StoreCancel, OrderSeatStatus.UserCancel, OrderSeatStatus.OutTimeCancel -> {
                if (price == null || price <= 0) {
                    val seatPay = ResourceHelper2.getString(R.string.seat_charge_no_pay_tip)
                    builder.append(formatMoreInfo(seatPrice, seatUseTime, seatPay))
                } else {
                    val seatPay = ResourceHelper2.getFormattedString(R.string.seat_charge_had_pay_tip, seatPayMoney)
                    builder.append(formatMoreInfo(seatPrice, seatUseTime, seatPay))
                }
            }
            OrderSeatStatus.NoMoneyCancel -> {
                val seatPay = ResourceHelper2.getFormattedString(R.string.seat_charge_had_pay_tip, seatPayMoney)
                builder.append(formatMoreInfo(seatPrice, seatUseTime, seatPay))
            }
        }
        return builder.toString()
    }


    /**
     * 座位使用时间
     */
    fun getUseTimeCN(): String {
        // getUseTimeCN and getUseTime both pass useTime widened to Long, or null, and differ only
        // in which DateUtil formatter renders it.
        return DateUtil.formatUseTimeCN(useTime?.toLong())
    }

    /**
     * 使用时长
     */
    fun getUseTime(): String {
        return DateUtil.formatUseTime(useTime?.toLong())
    }

    /**
     * 座位区域
     */
    fun getSeatAreaName(): String {
        return areaName ?: ""
    }

    /**
     * 座位状态描述
     */
    fun getSeatStatusDes(): String {
        return OrderSeatStatus.stateOf(seatStatus).statusDesc
    }

    /**
     * 座位单号
     */
    fun getSeatOrderNo(): String {
        return orderNo ?: ""
    }

    /**
     * 座位子单号
     */
    fun getSeatSubOrderNo(): String {
        return subOrderNo ?: ""
    }

    /**
     * 座位金额
     */
    fun getSeatClientPrice(): Double {
        // Money is stored as integer hundredths, so 1250 yields 12.5 and a null clientPrice yields
        // 0.0.
        return clientPrice?.toDouble()?.div(100) ?: 0.0
    }

    /**
     * Applies the same conversion to price, which feeds the paid-amount text in the status
     * remarks.
     */
    fun getPrice(): Double {
        return price?.toDouble()?.div(100) ?: 0.0
    }

    /**
     * 座位号
     */
    fun getSeatClientNo(): String {
        return clientNo ?: ""
    }

    /**
     * 座位状态
     */
    fun hadBookSeatSuccess(): Boolean {
        // True only for OrderSuccess; a processing, failed or cancelled order returns false.
        return OrderSeatStatus.stateOf(seatStatus) == OrderSeatStatus.OrderSuccess
    }

    fun getSeatStatus(): OrderSeatStatus {
        return OrderSeatStatus.stateOf(seatStatus)
    }


    /**
     * 座位状态备注
     */
    fun getSeatChargeTimeDes(payStatus: OrderPayStatus): String {
        // For a successful order, the charging states format loginTime into their template and the
        // free state uses a fixed tip. Each end state formats endTime into its own template, and a
        // null time is filled in as an empty string.
        val state = OrderSeatStatus.stateOf(seatStatus)
        return when (state) {
            OrderSeatStatus.Processing -> {
                ResourceHelper2.getString(R.string.seat_status_process_tip)
            }
            OrderSeatStatus.OrderFailed -> {
                ResourceHelper2.getString(R.string.seat_status_failed_tip)
            }
            OrderSeatStatus.OrderSuccess -> {
                when (payStatus) {
                    OrderPayStatus.ChargeBefore -> {
                        ResourceHelper2.getFormattedString(R.string.seat_status_success_charge_tip, loginTime ?: "")
                    }
                    OrderPayStatus.Charging -> {
                        ResourceHelper2.getFormattedString(R.string.seat_status_success_charge_wait_tip, loginTime ?: "")
                    }
                    OrderPayStatus.Free -> {
                        ResourceHelper2.getString(R.string.seat_status_success_free_tip)
                    }
                    else -> {
                        ""
                    }
                }
            }
            OrderSeatStatus.Unlock -> {
                ResourceHelper2.getFormattedString(R.string.seat_status_unlock_tip, endTime ?: "")
            }
            OrderSeatStatus.StoreCancel -> {
                ResourceHelper2.getFormattedString(R.string.seat_status_store_cancel_tip, endTime ?: "")
            }
            OrderSeatStatus.UserCancel -> {
                ResourceHelper2.getFormattedString(R.string.seat_status_user_cancel_tip, endTime ?: "")
            }
            OrderSeatStatus.OutTimeCancel -> {
                ResourceHelper2.getFormattedString(R.string.seat_status_out_time_cancel_tip, endTime ?: "")
            }
            OrderSeatStatus.NoMoneyCancel -> {
                ResourceHelper2.getFormattedString(R.string.seat_status_out_no_money_cancel_tip, endTime ?: "")
            }
        }
    }

    /**
     * Writes fields in the order the private constructor reads them. Each nullable Int gets a lone
     * 0 flag when null, or a 1 flag followed by the value; for example, useTime 90 writes 1 then
     * 90.
     */
    override fun writeToParcel(out: android.os.Parcel, flags: Int) {
        out.writeString(orderNo)
        out.writeString(clientNo)
        out.writeString(userId)
        // Inside this else, useTime is already known to be non-null, so the !! cannot throw.
        if (useTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(useTime!!)
        }
        out.writeString(subOrderNo)
        if (price == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(price!!)
        }
        if (clientPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(clientPrice!!)
        }
        out.writeString(loginTime)
        out.writeString(endTime)
        out.writeString(clientIp)
        out.writeString(id)
        out.writeString(commonCode)
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(type!!)
        }
        if (seatStatus == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(seatStatus!!)
        }
        out.writeString(areaName)
    }

    /**
     * Nothing written here is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 根据使用时间段，获取服务提示
     */
    fun getServiceTime(): String? {
        // Any type other than 1, including null, shows the end-time message; type 1 shows the
        // start message filled with loginTime.
        return if (type != 1) {
            String.format(ResourceHelper2.getString(R.string.seat_expense_client_end), endTime)
        } else {
            String.format(ResourceHelper2.getString(R.string.seat_expense_client_start), loginTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SeatOrderFeeDetail> {


            override fun createFromParcel(parcel: Parcel): SeatOrderFeeDetail {
                return SeatOrderFeeDetail(parcel)
            }

            // The array starts with every slot null, and the caller fills it.
            override fun newArray(size: Int): Array<SeatOrderFeeDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
