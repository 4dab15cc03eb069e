package cn.lorleto.core.common

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.FlowableTransformer

/**
 * Shows a loading dialog while a call runs.
 */
object DialogTransformers {

    /** Without a context the call runs with no dialog. */
    fun <T> createDialogTransformer(context: Context?): FlowableTransformer<T, T> = FlowableTransformer { upstream ->
        val dialog = context?.let {
            QMUITipDialog.Builder(it).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        }
        upstream.doOnSubscribe { dialog?.show() }
            .doFinally { dialog?.dismiss() }
    }
}
