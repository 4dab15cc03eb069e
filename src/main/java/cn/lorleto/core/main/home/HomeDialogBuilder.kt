package cn.lorleto.core.main.home

import android.view.View

/** The home page's notice of a new version (UpdateManager.createHomeDialog): a message and a confirm button. */
class HomeDialogBuilder {
    var message = ""
    var cancelable = true
    var onConfirmClick: View.OnClickListener? = null

    fun setMessage(message: String) = apply { this.message = message }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setOnConfirmClick(listener: View.OnClickListener) = apply { onConfirmClick = listener }
}
