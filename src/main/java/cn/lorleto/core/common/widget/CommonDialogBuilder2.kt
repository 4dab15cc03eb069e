package cn.lorleto.core.common.widget

import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment

/**
 * The app's common dialog: a title, a content and up to two buttons. A button closes the dialog,
 * then runs its listener.
 */
class CommonDialogBuilder2 : BaseDialogFragment() {

    private var title: String? = null
    private var content: String? = null
    private var negativeText: String? = null
    private var negativeClick: View.OnClickListener? = null
    private var positiveText: String? = null
    private var positiveClick: View.OnClickListener? = null
    private var outsideDismiss = true

    fun setTitle(title: String): CommonDialogBuilder2 {
        this.title = title
        return this
    }

    fun setContent(content: String): CommonDialogBuilder2 {
        this.content = content
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener? = null): CommonDialogBuilder2 {
        negativeText = text
        negativeClick = listener
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?): CommonDialogBuilder2 {
        positiveText = text
        positiveClick = listener
        return this
    }

    fun setCancelButton(text: String, listener: View.OnClickListener? = null) = setNegativeButton(text, listener)

    fun setConfirmButton(text: String, listener: View.OnClickListener? = null) = setPositiveButton(text, listener)
    /** The dialog's one button. */
    fun setButton(text: String, listener: View.OnClickListener?) = setPositiveButton(text, listener)

    fun title(title: String) = setTitle(title)

    fun content(content: String) = setContent(content)

    fun negativeButton(text: String, listener: View.OnClickListener?) = setNegativeButton(text, listener)

    fun positiveButton(text: String, listener: View.OnClickListener?) = setPositiveButton(text, listener)

    /** Whether the back key closes the dialog. */
    fun setBackKeyDismiss(dismiss: Boolean): CommonDialogBuilder2 {
        isCancelable = dismiss
        return this
    }

    /** Whether a touch outside closes the dialog. */
    fun setOutsideDismiss(dismiss: Boolean): CommonDialogBuilder2 {
        outsideDismiss = dismiss
        dialog?.setCanceledOnTouchOutside(dismiss)
        return this
    }

    /** setOutsideDismiss under its other names. */
    fun setCancelOnTouchOutside(dismiss: Boolean) = setOutsideDismiss(dismiss)
    // The names the settings and update screens call: the message is the content; the neutral button
    // only closes the dialog, in the negative button's place.
    fun setMessage(message: String?): CommonDialogBuilder2 {
        content = message
        return this
    }

    fun setNeutralButton(text: String) = setNegativeButton(text, null)

    fun setCanceledOnTouchOutside(cancel: Boolean) = setOutsideDismiss(cancel)

    fun dismissDialog() = dismissAllowingStateLoss()

    override fun getLayoutId(): Int = R.layout.dialog_common_builder

    override fun isCanceledOnTouchOutside(): Boolean = outsideDismiss

    override fun initViews() {
        val view = mRootView!!
        val titleView = view.findViewById<TextView>(R.id.txv_dialog_title)
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.txv_dialog_content).text = content
        bindButton(view.findViewById(R.id.btn_dialog_negative), negativeText, negativeClick)
        bindButton(view.findViewById(R.id.btn_dialog_positive), positiveText, positiveClick)
    }

    private fun bindButton(button: Button, text: String?, listener: View.OnClickListener?) {
        button.text = text
        button.visibility = if (text == null) View.GONE else View.VISIBLE
        button.setOnClickListener {
            dismiss()
            listener?.onClick(it)
        }
    }
}
