/*
 * Binds recharge amount cells for a single-select list, where each cell shows an amount label and
 * an optional reward prompt beneath it. convert picks the label: the recharge_other_money string
 * when money is 0, otherwise the formatted amount. It takes the prompt from the item's activity
 * charge rules when useActivity is set, or from its reward name when useTicket is set.
 * bindMoneyText then joins the label and prompt with a newline and styles each part with color and
 * size spans. The checked state and the flag icon both follow isSelected().
 */
package cn.lorleto.core.trade.recharge

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.CheckedTextView

import cn.lorleto.core.R
import cn.lorleto.core.data.RechargeItemNew

import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class RechargeMoneyAdapter(list: List<RechargeItemNew>?) : SingleSelectAdapter2<RechargeItemNew, BaseViewHolder>(R.layout.item_money, list) {
    /**
     * Compares the item's money with each tier's cash in turn, from chargeCash30 to chargeCash500.
     * If several tiers share the same cash, the last match wins, because each match overwrites
     * rewardText. Returns "" when activity or rules are null, no tier matches, or the matched
     * value is 0 or less.
     */
    private fun getActivityRewardText(item: RechargeItemNew): String {
        var rewardText: String = ""
        if (item.activity?.chargeRules?.chargeCash30 != null &&
                item.money == item.activity?.chargeRules?.chargeCash30!!.cash) {
            // A matched tier yields either a coupon tip or a cash tip, never both; isTicket
            // decides which value is read.
            if (item.activity?.chargeRules?.chargeCash30!!.isTicket) {
                val ticketValue = item.activity?.chargeRules?.chargeCash30!!.ticketValue
                if (ticketValue > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_coupon_tip, ticketValue)
                }
            } else {
                val giveCash = item.activity?.chargeRules?.chargeCash30!!.giveCash
                if (giveCash > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_cash_tip, giveCash)
                }
            }

        }
        if (item.activity?.chargeRules?.chargeCash50 != null &&
                item.money == item.activity?.chargeRules?.chargeCash50!!.cash) {
            if (item.activity?.chargeRules?.chargeCash50!!.isTicket) {
                val ticketValue = item.activity?.chargeRules?.chargeCash50!!.ticketValue
                if (ticketValue > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_coupon_tip, ticketValue)
                }
            } else {
                val giveCash = item.activity?.chargeRules?.chargeCash50!!.giveCash
                if (giveCash > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_cash_tip, giveCash)
                }
            }
        }

        // For example, money 100 with chargeCash100.cash 100, isTicket false and giveCash 20 gives
        // reward_cash_tip formatted with 20; had giveCash been 0, rewardText would keep any
        // earlier match.
        if (item.activity?.chargeRules?.chargeCash100 != null &&
                item.money == item.activity?.chargeRules?.chargeCash100!!.cash) {
            if (item.activity?.chargeRules?.chargeCash100!!.isTicket) {
                val ticketValue = item.activity?.chargeRules?.chargeCash100!!.ticketValue
                if (ticketValue > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_coupon_tip, ticketValue)
                }
            } else {
                val giveCash = item.activity?.chargeRules?.chargeCash100!!.giveCash
                if (giveCash > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_cash_tip, giveCash)
                }
            }

        }

        if (item.activity?.chargeRules?.chargeCash200 != null &&
                item.money == item.activity?.chargeRules?.chargeCash200!!.cash) {
            if (item.activity?.chargeRules?.chargeCash200!!.isTicket) {
                val ticketValue = item.activity?.chargeRules?.chargeCash200!!.ticketValue
                if (ticketValue > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_coupon_tip, ticketValue)
                }
            } else {
                val giveCash = item.activity?.chargeRules?.chargeCash200!!.giveCash
                if (giveCash > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_cash_tip, giveCash)
                }
            }

        }

        if (item.activity?.chargeRules?.chargeCash210 != null &&
                item.money == item.activity?.chargeRules?.chargeCash210!!.cash) {
            if (item.activity?.chargeRules?.chargeCash210!!.isTicket) {
                val ticketValue = item.activity?.chargeRules?.chargeCash210!!.ticketValue
                if (ticketValue > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_coupon_tip, ticketValue)
                }
            } else {
                val giveCash = item.activity?.chargeRules?.chargeCash210!!.giveCash
                if (giveCash > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_cash_tip, giveCash)
                }
            }

        }
        if (item.activity?.chargeRules?.chargeCash500 != null &&
                item.money == item.activity?.chargeRules?.chargeCash500!!.cash) {
            if (item.activity?.chargeRules?.chargeCash500!!.isTicket) {
                val ticketValue = item.activity?.chargeRules?.chargeCash500!!.ticketValue
                if (ticketValue > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_coupon_tip, ticketValue)
                }
            } else {
                val giveCash = item.activity?.chargeRules?.chargeCash500!!.giveCash
                if (giveCash > 0) {
                    rewardText = ResourceHelper2.getFormattedString(R.string.reward_cash_tip, giveCash)
                }
            }

        }

        return rewardText
    }

    /**
     * Only a non-null, non-empty name produces a coupon_reward_cash_tip string; otherwise the cell
     * shows no prompt.
     */
    private fun getCouponRewardText(rewardName: String?): String {
        if (rewardName != null && rewardName.isNotEmpty()) {
            val rewardText = ResourceHelper2.getFormattedString(R.string.coupon_reward_cash_tip, rewardName)
            return rewardText
        }
        return ""
    }

    // Keeps the text after the first digit that is followed by a non-digit.
    private fun extractRewardName(rewardName: String): String {
        // Edge cases of the scan below: names of 3 characters or fewer return "", and a match at
        // index 0 also returns "" because sign must be at least 1. The pair checked never ends on
        // the last character. Example: "A10XY" (length 5) stops at i = 2 ('0' then 'X'), so sign
        // is 2 and the kept text is "XY" plus the fixed suffix, while "A100X" finds no pair before
        // the end and returns "".
        val builder = StringBuilder()
        builder.append(rewardName)
        val length = builder.length
        var sign = 0
        var flag = false
        if (length > 3) {
            var i = 0
            while (i < length) {
                // current and next are the end indexes of the one-character substrings at i and
                // i+1.
                val current = i + 1
                val next = i + 2
                if (next < length) {
                    val currentChar = builder.substring(i, current)
                    val nextChar = builder.substring(current, next)
                    if (isNumeric(currentChar) && !isNumeric(nextChar)) {
                        flag = true
                        break
                    }
                }
                i = current
            }
            sign = if (flag) {
                i
            } else {
                0
            }

        }
        // sign stays 0 when nothing matched, which falls outside the range and yields an empty
        // result.
        var result = if (sign in 1 until length)
            builder.substring(sign + 1)
        else
            ""
        // The suffix is only added to non-empty text, so a failed match stays "".
        if (result.isNotEmpty())
            result += "元赠送金"
        return result
    }

    /**
     * Matches ASCII digits only; callers here pass one-character strings, and an empty string does
     * not match.
     */
    private fun isNumeric(str: String): Boolean {
        val result = str.matches(Regex("[0-9]+"))
        return result
    }

    private fun bindMoneyText(money: String, prompt: String?, view: CheckedTextView) {
        // Sizes are in dp because each AbsoluteSizeSpan is built with dip = true.
        val DEFAULT_NORMAL_TEXT_SIZE = 18
        val DEFAULT_OTHER_TEXT_SIZE = 16
        val DEFAULT_PROMPT_TEXT_SIZE = 12
        val value: String
        // TextUtils.isEmpty already covers null; either way an absent prompt leaves value equal to
        // money.
        if (prompt != null && !TextUtils.isEmpty(prompt)) {
            value = "$money\n$prompt"
        } else {
            value = money
        }
        // promptStart is the index of the newline, so amount spans cover 0 up to it and prompt
        // spans start one past it. Example: a money of length 3 and a prompt of length 4 give a
        // value of length 8, with amount spans over [0,3) and prompt spans over [4,8).
        val promptStart = money.length
        val promptEnd = value.length;
        val spanValue = SpannableString(value)
        spanValue.setSpan(ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorText)),
                0,
                promptStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //金额
        if (TextUtils.equals(money, ResourceHelper2.getString(R.string.recharge_other_money))) {
            // The recharge_other_money label is drawn at 16 dp instead of the 18 dp used for real
            // amounts.
            spanValue.setSpan(AbsoluteSizeSpan(DEFAULT_OTHER_TEXT_SIZE, true),
                    0, promptStart,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spanValue.setSpan(AbsoluteSizeSpan(DEFAULT_NORMAL_TEXT_SIZE, true),
                    0,
                    promptStart,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        //优惠提示文字
        if (!TextUtils.isEmpty(prompt)) {
            // Skipped for a null or empty prompt, so no span runs past the end of money-only text.
            spanValue.setSpan(ForegroundColorSpan(ResourceHelper2.getColor(R.color.colorRed))
                    , promptStart + 1, promptEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanValue.setSpan(AbsoluteSizeSpan(DEFAULT_PROMPT_TEXT_SIZE, true),
                    promptStart + 1,
                    promptEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spanValue
    }

    override fun convert(helper: BaseViewHolder, item: RechargeItemNew) {
        super.convert(helper, item)
        val ctvMoney = helper.getView<CheckedTextView>(R.id.txv_money)
        ctvMoney.isChecked = isSelected()//将adapter中的需要修改的类置为checked状态
        val money: String
        var rewardText: String? = null
        // money 0 selects the recharge_other_money label and leaves rewardText null, so that cell
        // never gets a reward prompt.
        if (item.money == 0) {
            money = ResourceHelper2.getString(R.string.recharge_other_money)
        } else {
            money = ResourceHelper2.getFormattedString(R.string.format_money, item.money)
            // The activity rules take precedence; the reward name is only used when useActivity is
            // false.
            if (item.useActivity) {
                rewardText = getActivityRewardText(item)
            } else if (item.useTicket) {
                rewardText = getCouponRewardText(item.rewardName)
            }
        }
        // rewardText may be null or "", and in either case bindMoneyText shows the amount alone.
        bindMoneyText(money, rewardText, ctvMoney)
        // The flag icon's visibility follows the same selection state as the checked text.
        helper.setVisible(R.id.iv_flag, isSelected())

    }
}
