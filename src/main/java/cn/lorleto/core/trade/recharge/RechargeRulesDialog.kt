/*
 * Shows the rules of one recharge activity in a dialog. setActivityBody must be called before the
 * dialog builds its views, because initViews reads the lateinit activityBody and throws if it was
 * never set. initViews fills the title, duration, scope and content from that body, with the title
 * style and the scope wording both chosen by useType.
 */
package cn.lorleto.core.trade.recharge

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.RechargeActivityNewBody
import cn.lorleto.core.data.UserType
import com.app.uicomponent.util.ResourceHelper2

/**
 * @description：充值规则弹窗
 */
class RechargeRulesDialog : BaseDialogFragment() {


    /**
     * Set only through setActivityBody, and read in initViews.
     */
    private lateinit var activityBody: RechargeActivityNewBody

    override fun getLayoutId(): Int {
        return R.layout.dialog_rules_detail_new
    }

    override fun initViews() {
        // Each lookup uses !!, so a view id missing from the layout throws a NullPointerException
        // here.
        val title = findView<TextView>(R.id.dialog_rule_title)!!
        val tvTag = findView<TextView>(R.id.tvTag)!!
        val time = findView<TextView>(R.id.dialog_rule_time)!!
        val closeLayout = findView<LinearLayout>(R.id.layout_rule_close)!!
        val scopeLabel = findView<TextView>(R.id.dialog_rule_scope_label)!!
        val scope = findView<TextView>(R.id.dialog_rule_scope)!!
        val content = findView<TextView>(R.id.dialog_rule_content)!!

        closeLayout.setOnClickListener { dismiss() }

        with(activityBody) {
            // A null name leaves the title with its layout text, while the duration, scope and
            // content below are still filled.
            if (activityName != null) {
                when (useType) {
                    UserType.YULECARD -> {
                        // For a 12-character name, the title is drawn with a leading icon and
                        // tvTag is left untouched. A name of 10 or fewer characters gets a plain
                        // title, and tvTag is made visible with the card-only label instead.
                        if (activityName!!.length > 10) {
                            TextSpanUtils.setTextWithLeadingIcon(
                                context,
                                TextSpanUtils.splitByWidth(this.activityName, 10),
                                R.drawable.icon_yule_card_user,
                                title
                            )
                        } else {
                            title.text = TextSpanUtils.splitByWidth(this.activityName, 10)
                            tvTag.visibility = View.VISIBLE
                            tvTag.text = ResourceHelper2.getString(R.string.activity_scope_yule_card_only)
                        }
                    }
                    UserType.ALL -> {
                        title.text = TextSpanUtils.splitByWidth(this.activityName, 10)
                    }
                    UserType.COMMON -> {
                        title.text = TextSpanUtils.splitByWidth(this.activityName, 10)
                    }
                }
            }
            time.text = this.durationTypeString

            scopeLabel.visibility = View.VISIBLE
            scope.visibility = View.VISIBLE
            // This when is used as a value with no else branch, so these three branches must cover
            // every UserType value. Adding a value needs a branch here as well as in the title
            // block above.
            val scopeText = when (useType) {
                UserType.YULECARD -> {
                    getString(R.string.activity_scope_yule_card)

                }
                UserType.ALL -> {
                    getString(R.string.activity_scope_all)
                }
                UserType.COMMON -> {
                    getString(R.string.activity_scope_common)
                }
            }
            scope.text = scopeText
            // A null activityContent leaves the content empty. Otherwise fromHtml parses the
            // markup and toString keeps only its plain text, with no styling.
            var text = ""
            if (this.activityContent != null) {
                text = Html.fromHtml(this.activityContent!!).toString()
            }
            content.text = text

        }


    }

    /**
     * Nothing needs to happen when the dialog is hidden.
     */
    override fun onDialogHidden() {

    }

    /**
     * Returns the dialog itself so this can be chained before it is shown.
     */
    fun setActivityBody(activity: RechargeActivityNewBody): RechargeRulesDialog {
        this.activityBody = activity
        return this
    }
}
