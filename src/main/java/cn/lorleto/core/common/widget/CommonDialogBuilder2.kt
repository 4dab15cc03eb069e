package cn.lorleto.core.common.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.lorleto.core.R

/**
 * The app's common dialog: a title, a content and up to two buttons. A button closes the dialog,
 * then runs its listener.
 */
class CommonDialogBuilder2 : DialogFragment() {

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

    // The names the settings and update screens call: the message is the content; the neutral button
    // only closes the dialog, in the negative button's place.
    fun setMessage(message: String?): CommonDialogBuilder2 {
        content = message
        return this
    }

    fun setNeutralButton(text: String) = setNegativeButton(text, null)

    fun setCanceledOnTouchOutside(cancel: Boolean) = setOutsideDismiss(cancel)

    fun dismissDialog() = dismissAllowingStateLoss()

    fun showFragment(fragmentManager: FragmentManager) {
        show(fragmentManager, javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_common_builder, container, false)
        val titleView = view.findViewById<TextView>(R.id.txv_dialog_title)
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.txv_dialog_content).text = content
        bindButton(view.findViewById(R.id.btn_dialog_negative), negativeText, negativeClick)
        bindButton(view.findViewById(R.id.btn_dialog_positive), positiveText, positiveClick)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(outsideDismiss)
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
