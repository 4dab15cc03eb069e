/*
 * A tip dialog with a confirm button and a close icon, and both of them just dismiss it. build
 * returns the same instance, so it can end a call chain.
 */
package cn.lorleto.core.setting.authcard.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment

class ForeignersTipDialog: BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_foreigners_tip

    override fun initViews() {
        // The !! means a layout missing either id fails with a NullPointerException during view
        // setup.
        val btnKnow = findView<Button>(R.id.btn_know)!!
        val closeIv = findView<ImageView>(R.id.iv_tip_close)!!
        btnKnow.setOnClickListener(this::onKnowClick)
        closeIv.setOnClickListener(this::onCloseClick)
    }

    private fun onKnowClick(v: View) {
        dismiss()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    override fun onDialogHidden() {
    }

    fun build(): ForeignersTipDialog = this
}
