/*
 * Shows the activity rules in a dialog with a close area that dismisses it. setActivityRules must
 * be called before initViews reads the stored text.
 */
package cn.lorleto.core.setting.invite

import android.widget.LinearLayout
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment

class InviteRuleDialog : BaseDialogFragment() {

    private var activityRules: String = ""

    fun setActivityRules(rules: String): InviteRuleDialog {
        this.activityRules = rules
        return this
    }

    override fun onDialogHidden() {
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_rule
    }

    override fun initViews() {
        val layoutCloseRule = findView<LinearLayout>(R.id.layout_rule_close)!!
        val ruleContent = findView<TextView>(R.id.dialog_rule_content)!!

        layoutCloseRule.setOnClickListener { dismiss() }

        // An empty rule string leaves the content view with the text the layout gives it.
        if (activityRules.isNotEmpty()) {
            ruleContent.text = activityRules
        }
    }


}
