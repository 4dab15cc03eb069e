/*
 * Shows a birthday tip dialog with the stored date formatted and two buttons wired to
 * caller-supplied click listeners. setBirthdayData must run before the views are built, since
 * initViews reads the date and listeners it stores, and it returns the same instance so the calls
 * can be chained. Both listeners are released once the dialog is dismissed.
 */
package cn.lorleto.core.yulecard

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import cn.lorleto.core.common.util.DateUtil

class BirthdayTipDialog : BaseDialogFragment() {

    private var birthday: String = ""
    private var negClickListener: View.OnClickListener? = null
    private var posClickListener: View.OnClickListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_birthday_tip

    override fun initViews() {
        val tvBirthday = findView<TextView>(R.id.tv_birthday)!!
        val btnNeg = findView<Button>(R.id.dialog_tip_btn_negative)!!
        val btnPos = findView<Button>(R.id.dialog_tip_btn_positive)!!
        tvBirthday.text = DateUtil.formatDate(birthday)

        // A null listener leaves its button with no click handler set here.
        negClickListener?.let {
            btnNeg.setOnClickListener(it)
        }

        posClickListener?.let {
            btnPos.setOnClickListener(it)
        }
    }

    fun setBirthdayData(
        data: String,
        cancelListener: View.OnClickListener,
        okListener: View.OnClickListener?
    ): BirthdayTipDialog {
        // An empty birthday falls back to a default date
        birthday = if (data.isEmpty()) {
            "2000-01-01"
        } else {
            data
        }
        negClickListener = cancelListener
        posClickListener = okListener
        return this
    }

    /**
     * Clearing the listeners on dismiss stops the fragment from holding on to the caller's
     * handlers after it closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (negClickListener != null) {
            negClickListener = null
        }
        if (posClickListener != null) {
            posClickListener = null
        }
    }

}
