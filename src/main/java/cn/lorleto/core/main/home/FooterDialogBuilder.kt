package cn.lorleto.core.main.home

import android.view.View

/** The notice of a new version at the foot of the home page (UpdateManager.createFooterDialog). */
class FooterDialogBuilder {
    var message = ""
    var cancelable = true
    var canceledOnTouchOutside = true
    var onConfirmClick: View.OnClickListener? = null

    fun setMessage(message: String) = apply { this.message = message }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

    fun setOnConfirmClick(listener: View.OnClickListener) = apply { onConfirmClick = listener }
}
