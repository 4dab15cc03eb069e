/*
 * Shows a task's rule text in a dialog with a close button that dismisses it. setContent stores
 * the text and returns the dialog for chaining. The text is applied to the view only when
 * initViews runs, so it must be set before then.
 */
package cn.lorleto.core.point

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_point_task_rule.*

class PointTaskRuleDialog : BaseDialogFragment() {
    private var contentText: String = ""

    override fun getLayoutId(): Int = R.layout.dialog_point_task_rule

    override fun initViews() {
        txv_task_rule_content?.run {
            text = contentText
        }
        iv_bonus_close?.run {
            setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onDialogHidden() {

    }


    fun setContent(content: String): PointTaskRuleDialog {
        contentText = content
        return this
    }
}
