/*
 * Shows a dialog with a QR code image and a close icon that dismisses it. setQrCode must run
 * before initViews, because the image is loaded only once, from whatever value is stored at that
 * moment.
 */
package cn.lorleto.core.setting.invite

import android.widget.ImageView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import cn.lorleto.core.manager.imageloder.ImageLoader

class InviteQrcodeDialog :
        BaseDialogFragment() {

    private var qrCode: String = ""

    override fun onDialogHidden() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_qrcode
    }

    override fun initViews() {
        val closeImg = findView<ImageView>(R.id.iv_invite_close)!!
        closeImg.setOnClickListener { dismiss() }

        val qrcImage = findView<ImageView>(R.id.iv_qrcode)!!
        ImageLoader.loadImage(this, qrcImage, qrCode)
    }

    /**
     * Returns this so the value can be set in a chain right after the dialog is created.
     */
    fun setQrCode(code: String): InviteQrcodeDialog {
        this.qrCode = code
        return this
    }

}
