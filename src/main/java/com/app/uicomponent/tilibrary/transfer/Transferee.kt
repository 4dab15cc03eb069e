/*
 * Shows one picture full screen in a dialog. setConfig stores what to show; show builds a black,
 * fit-centred image view, loads the chosen address into it and opens the dialog; destroy closes
 * it. At most one dialog is held at a time.
 */
package com.app.uicomponent.tilibrary.transfer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.app.uicomponent.R

/**
 * The full-screen picture viewer: shows the config's picture over the screen, on black; a tap
 * closes it.
 */
class Transferee private constructor(private val context: Context) {

    private var config: TransferConfig? = null
    private var dialog: Dialog? = null

    fun setConfig(config: TransferConfig?): Transferee {
        this.config = config
        return this
    }

    fun show() {
        val config = config ?: return
        // Nothing opens without a config, or when the index falls outside the list, such as index
        // 3 of three addresses.
        val url = config.sourceUrlList.getOrNull(config.nowThumbnailIndex) ?: return
        val image = ImageView(context)
        image.id = R.id.iv_transferee
        image.setBackgroundColor(Color.BLACK)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        config.imageLoader?.showImage(url, image)
        // A dialog left open by an earlier show is closed first, so only the newest one is held.
        dialog?.dismiss()
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            image.setOnClickListener { dismiss() }
            show()
        }
    }

    fun destroy() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        fun getDefault(context: Context): Transferee = Transferee(context)
    }
}
