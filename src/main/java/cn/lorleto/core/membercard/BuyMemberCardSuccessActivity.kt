/*
 * Success screen after buying a member card: on setup it reports a view event and sets the title,
 * then each button reports its own event and opens either the member-card page of the trade order
 * list or the main screen. Pressing back does nothing here, so the buttons are the way onward.
 * Callers open it through start.
 */
package cn.lorleto.core.membercard

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity

class BuyMemberCardSuccessActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_buy_member_card_success

    override fun initView() {
        AnalyticsReporter.reportEventWithUser(this, "YULECARD3_SUCCESS_SW")
        initTitle(getString(R.string.title_buy_yuleka_success), false)

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "YULECARD3_SUCCESS_View")
            TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.getMemberCardPageId())
        }

        findViewById<Button>(R.id.btn_completed).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "YULECARD3_SUCCESS_Homepage")
            MainActivity.start(this)
        }
    }

    override fun initData() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Back key is swallowed on the success page
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * A null context returns without doing anything; no intent flags are set, so the screen
         * opens in the caller's task.
         */
        fun start(context: Context?) {
            if (context == null) return
            val intent = Intent(context, BuyMemberCardSuccessActivity::class.java)
            context.startActivity(intent)
        }
    }
}
