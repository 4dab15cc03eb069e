/*
 * A dialog that shows one line of content text, set through setContent, and closes when its close
 * icon is tapped.
 */
package cn.lorleto.core.point

import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment

class PointTaskSuccessDialog : BaseDialogFragment() {

    private var contentText: String = ""
    override fun initViews() {
        val txv_task_get_content = view?.findViewById<TextView>(R.id.txv_task_get_content)
        txv_task_get_content?.text = contentText

        view?.findViewById<ImageView>(R.id.iv_bonus_close)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onDialogHidden() {
    }


    /**
     * Returns this so calls can be chained. initViews copies contentText into the view, so the
     * text must be set before that runs.
     */
    fun setContent(content: String): PointTaskSuccessDialog {
        contentText = content
        return this
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_point_task_get_success
    }
}
