/*
 * Shows a dimmed advertisement dialog made of one image. setAdvertise stores the URL and an
 * optional listener. initViews reads the URL once to load the image, so a URL set after that is
 * not shown. Tapping the ad body runs the listener, which is read at click time, and then
 * dismisses the dialog; the close button only dismisses.
 */
package cn.lorleto.core.main.home

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.lorleto.core.R
import cn.lorleto.core.base.dialog.BaseDialogFragment
import cn.lorleto.core.manager.imageloder.ImageLoader

class HomePushAdDialog : BaseDialogFragment() {
    private var imageUrl: String? = ""
    private var clickListener: View.OnClickListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_push_advertise

    override fun onSetup() {
    }

    override fun initViews() {
        val ll = findView<LinearLayout>(R.id.layout_push_advertise)!!
        val iv = findView<ImageView>(R.id.iv_push_advertise)!!
        val close = findView<ImageView>(R.id.iv_push_advertise_close)!!

        ImageLoader.loadFragmentImage(this, iv, imageUrl)

        ll.setOnClickListener {
            clickListener?.onClick(it)
            dismissFromUser()
        }
        close.setOnClickListener {
            dismissFromUser()
        }
    }

    override fun getDimAmount(): Float {
        // The background behind the dialog is dimmed to 70 percent.
        return 0.7f
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setAdvertise(url: String?, listener: View.OnClickListener? = null): HomePushAdDialog {
        imageUrl = url
        clickListener = listener
        return this
    }

    /**
     * After dismissal the listener is cleared, so the dialog no longer holds it and a later click
     * would do nothing until setAdvertise is called again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        clickListener?.let {
            clickListener = null
        }
    }
}
