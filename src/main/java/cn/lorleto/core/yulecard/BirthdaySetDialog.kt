/*
 * Lets the user pick a birthday in a date picker and reports it as a "yyyy-MM-dd" string. The
 * caller first passes a starting date and a listener through setBirthday, and initViews then seeds
 * the picker from that date. Every change in the picker rewrites selectBirthday, and confirm hands
 * its current value to the listener. Dismissing the dialog drops the listener.
 */
package cn.lorleto.core.yulecard

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * @desc 用户生日设置Dialog
 */
class BirthdaySetDialog : BaseDialogFragment() {

    /**
     * Input date as given to setBirthday; initViews reads it, so setBirthday must run before the
     * view is built.
     */
    private var initBirthday: String = ""
    /**
     * Always holds a formatDate result, so the listener gets zero-padded "yyyy-MM-dd".
     */
    private var selectBirthday: String = ""
    /**
     * monthOfYear is zero-based as in Calendar, so (1990, 4, 20) gives "1990-05-20".
     */
    private fun formatDate(year: Int, monthOfYear: Int, dayOfMonth: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        return SimpleDateFormat(FOMAT_DATE_TO_YMD_LINE_EN).format(calendar.time)
    }

    private fun splitDate(data: String): Array<String> {
        // Dropping trailing empty parts means "1990-05-" yields two parts and falls back to the
        // default date below.
        return data.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    private fun initDatePicker(datePickView: DatePicker, currentData: String) {
        val cal = Calendar.getInstance()
        // Limits the picker to dates from 1930-01-01 up to the current moment.
        datePickView.maxDate = cal.timeInMillis
        cal.set(1930, Calendar.JANUARY, 1)
        datePickView.minDate = cal.timeInMillis

        val dateStr = splitDate(currentData)
        if (dateStr.isNotEmpty() && dateStr.size == 3) { // 格式正确
            // The month text is one-based, so "05" becomes Calendar month 4; selectBirthday is
            // seeded here so confirming without touching the picker still reports the shown date.
            selectBirthday = formatDate(dateStr[0].toInt(), dateStr[1].toInt() - 1, dateStr[2].toInt())
            datePickView.init(dateStr[0].toInt(), dateStr[1].toInt() - 1, dateStr[2].toInt()
            ) { view, year, monthOfYear, dayOfMonth ->
                this@BirthdaySetDialog.onBirthdayChanged(view, year, monthOfYear, dayOfMonth)
            }
        } else {
            // Any input that does not split into three parts shows 2000-01-01 instead.
            selectBirthday = formatDate(2000, 0, 1)
            datePickView.init(2000, 0, 1) { view, year, monthOfYear, dayOfMonth ->
                this@BirthdaySetDialog.onDefaultDateChanged(view, year, monthOfYear, dayOfMonth)
            }
        }
    }

    private fun onBirthdayChanged(view: DatePicker, year: Int,
                                  monthOfYear: Int, dayOfMonth: Int) {
        selectBirthday = formatDate(year, monthOfYear, dayOfMonth)
    }

    private fun onDefaultDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        selectBirthday = formatDate(year, monthOfYear, dayOfMonth)

    }

    @SensorsDataInstrumented
    private fun onConfirmClick(v: View) {
        // Only reports the date; the dialog stays open.
        clickListener?.onBirthdaySelected(selectBirthday)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }

    @SensorsDataInstrumented
    private fun onCancelClick(v: View) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private var clickListener: OnBirthdaySelectListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_birthday_set

    override fun initViews() {
        val datePicker = findView<DatePicker>(R.id.dialog_user_date_picker)!!
        val btnNegative = findView<Button>(R.id.dialog_set_btn_negative)!!
        val btnPos = findView<Button>(R.id.dialog_set_btn_positive)!!

        initDatePicker(datePicker, initBirthday)
        btnPos.setOnClickListener { onConfirmClick(it) }
        btnNegative.setOnClickListener { onCancelClick(it) }

    }

    override fun onDialogHidden() {

    }


    fun setBirthday(data: String, listener: OnBirthdaySelectListener? = null): BirthdaySetDialog {
        // An empty input becomes "2000-01-01". The method returns this so the call can chain onto
        // construction.
        initBirthday = if (data.isEmpty()) {
            "2000-01-01"
        } else {
            data
        }
        clickListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releasing the listener stops later confirms from reaching a caller that has been
        // dismissed.
        if (clickListener != null) {
            clickListener = null
        }
    }

    companion object {
        private val FOMAT_DATE_TO_YMD_LINE_EN = "yyyy-MM-dd"

    }
}
