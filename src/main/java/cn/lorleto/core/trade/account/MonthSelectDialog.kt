/*
 * Shows a bottom sheet with a date picker whose day column is hidden, so the user picks a year and
 * month. The caller calls withDate before the view is built, and initViews then reads that date.
 * initPicker seeds selectDate from the date and sets up the picker, which rewrites selectDate on
 * every change. Confirm passes selectDate to the listener and closes the sheet; the negative
 * button only closes it.
 */
package cn.lorleto.core.trade.account

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseBottomSheetFragment
import cn.lorleto.core.common.util.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar

class MonthSelectDialog : BaseBottomSheetFragment() {
    /**
     * Set by withDate; initViews expects it to be "yyyy-MM-dd"-like, so withDate must run before
     * the view is created.
     */
    private var initDate: String = ""
    /**
     * Always holds the picker's current value as "yyyy-MM-dd", including the day even though it is
     * hidden.
     */
    private var selectDate: String = ""
    private var clickListener: OnDateSelectListener? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_month_select
    }

    override fun initViews() {
        val datePicker = findView(R.id.dialog_user_month_picker) as DatePicker
        val negativeBtn = findView(R.id.dialog_select_btn_negative) as Button
        val confirmBtn = findView(R.id.dialog_select_btn_positive) as Button

        hideDayPicker(datePicker)
        initPicker(datePicker, initDate)

        negativeBtn.setOnClickListener {
            this.dismiss()
        }

        confirmBtn.setOnClickListener {
            clickListener?.onDateSelected(selectDate)
            this.dismiss()
        }
    }

    override fun onDialogHidden() {
    }

    fun withDate(data: String, listener: OnDateSelectListener? = null): MonthSelectDialog {
        // An empty string falls back to the current time formatted by DateUtil.
        this.initDate = data.ifEmpty { DateUtil.ServerClockInstance.formatDate(System.currentTimeMillis()) }
        this.clickListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        private const val FOMAT_DATE_TO_YMD_LINE_EN = "yyyy-MM-dd"
    }

    /**
     * monthOfYear is zero-based, as in Calendar: (2021, 2, 15) gives "2021-03-15".
     */
    private fun formatDate(year: Int, monthOfYear: Int, dayOfMonth: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        val fmt = SimpleDateFormat(FOMAT_DATE_TO_YMD_LINE_EN)
        return fmt.format(calendar.time)
    }

    private fun splitDate(data: String): Array<String> {
        // "2021-03-15" gives ["2021", "03", "15"]; trailing empty parts are dropped.
        return data.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    // Hides the day column so that only year and month can be picked
    private fun hideDayPicker(mDatePicker: DatePicker) {
        // Any failure while hiding is printed and ignored, so the picker still shows all three
        // columns.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val res = Resources.getSystem()
                val dayId = res.getIdentifier("day", "id", "android")
                // getIdentifier returns 0 when no such id exists, so nothing is hidden.
                if (dayId != 0) {
                    val dayPicker: View = mDatePicker.findViewById(dayId)
                    dayPicker.visibility = View.GONE
                }
            } else {
                // Below Lollipop, the day spinner is found by reflecting over the picker's own
                // declared fields.
                val datePickerFields = mDatePicker.javaClass.declaredFields
                for (datePickerField in datePickerFields) {
                    if ("mDaySpinner" == datePickerField.name || "mDayPicker" == datePickerField.name) {
                        datePickerField.isAccessible = true
                        var dayPicker = Any()
                        try {
                            dayPicker = datePickerField.get(mDatePicker)
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }

                        (dayPicker as View).visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initPicker(datePickView: DatePicker, currentData: String) {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        // The range runs from now back to January 1, 2018 (month 0 is January).
        datePickView.maxDate = now

        calendar.set(2018, 0, 1)
        val min = calendar.timeInMillis
        datePickView.minDate = min

        val dateArr: Array<String> = splitDate(currentData)
        // Only a three-part date is used; a part that is not a number makes toInt throw.
        if (dateArr.isNotEmpty() && dateArr.size == 3) {
            selectDate = formatDate(dateArr[0].toInt(),
                    dateArr[1].toInt() - 1,
                    dateArr[2].toInt())
            datePickView.init(dateArr[0].toInt(), dateArr[1].toInt() - 1, dateArr[2].toInt()) { view, year, monthOfYear, dayOfMonth ->
                selectDate = formatDate(year, monthOfYear, dayOfMonth)
            }
        } else {
            // Any other input starts the picker at January 1, 2020.
            selectDate = formatDate(2020, 0, 1)
            datePickView.init(2020, 0, 1) { view, year, monthOfYear, dayOfMonth ->
                selectDate = formatDate(year, monthOfYear, dayOfMonth)
            }
        }
    }
}
