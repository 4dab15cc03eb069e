/*
 * Wraps an RxJava Flowable or Observable so that a QMUI loading dialog shows on subscription and
 * closes when the stream ends, fails or is disposed. A null context builds no dialog, so the
 * stream runs unchanged.
 */
package cn.lorleto.core.common

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import org.reactivestreams.Publisher

/**
 * Shows a loading dialog while a call runs.
 */
object DialogTransformers {

    /** Without a context the call runs with no dialog. Composes a Flowable or an Observable. */
    fun <T> createDialogTransformer(context: Context?): DialogTransformer<T> = DialogTransformer(context)

    class DialogTransformer<T>(private val context: Context?) : FlowableTransformer<T, T>, ObservableTransformer<T, T> {
        private fun dialog() = context?.let {
            QMUITipDialog.Builder(it).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        }

        override fun apply(upstream: Flowable<T>): Publisher<T> {
            // Each apply builds its own dialog, which every subscription to the returned stream
            // then shares.
            val dialog = dialog()
            // doFinally runs on completion, error or disposal alike, so the dialog closes however
            // the stream ends.
            return upstream.doOnSubscribe { dialog?.show() }.doFinally { dialog?.dismiss() }
        }

        override fun apply(upstream: Observable<T>): Observable<T> {
            val dialog = dialog()
            return upstream.doOnSubscribe { dialog?.show() }.doFinally { dialog?.dismiss() }
        }
    }
}
