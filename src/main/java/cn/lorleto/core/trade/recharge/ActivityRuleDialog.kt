package cn.lorleto.core.trade.recharge

import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.data.RechargeActivityBody

/**
 * The rule of a recharge offer of the older offer list: the amount it asks for, and whether it is for
 * member days.
 */
class ActivityRuleDialog : RechargeBaseBottomDialog() {

    private lateinit var activityBody: RechargeActivityBody

    fun bindActivity(activity: RechargeActivityBody): ActivityRuleDialog {
        activityBody = activity
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_activity_rule

    override fun setupViews() {
        findViewById<TextView>(R.id.dialog_rule_title).text = activityBody.chargeActivityNo
        findViewById<TextView>(R.id.dialog_rule_content).text = getString(
            if (activityBody.isMemberDays) R.string.format_activity_rule_member_day else R.string.format_activity_rule,
            activityBody.rechargeValue?.toInt() ?: 0)
        findViewById<TextView>(R.id.layout_rule_close).setOnClickListener { dismiss() }
    }
}
