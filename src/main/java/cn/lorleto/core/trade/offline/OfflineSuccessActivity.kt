/*
 * Shows the result screen after an offline payment: the amount paid and the service fee from an
 * OfflineSuccess passed in the launch intent. start is the entry point and puts that object under
 * a private key, and initView reads it back. The back key is blocked, so the confirm button is the
 * way out, and it returns to MainActivity.
 */
package cn.lorleto.core.trade.offline

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.main.MainActivity
import com.app.uicomponent.util.ResourceHelper2

class OfflineSuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_offline_success
    }

    companion object {
        private const val KEY_OFFLINE_SUCCESS = "offlinesuccess"
        /**
         * Returns without launching when either the context or the payload is null, so the screen
         * is never opened by this path without data.
         */
        fun start(context: Context?, offlineSuccess: OfflineSuccess?) {
            if (context == null || offlineSuccess == null) return

            val intent = Intent(context, OfflineSuccessActivity::class.java)
            intent.putExtra(KEY_OFFLINE_SUCCESS, offlineSuccess)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        setTitleMiddle(
            getString(R.string.title_offline_success),
            isWhiteTitle = false
        )
        // The extra can still be null if the activity is launched another way; the safe calls then
        // pass null amounts to formatTwoDecimals.
        val offlineSuccess =
            intent.getParcelableExtra<OfflineSuccess>(KEY_OFFLINE_SUCCESS)
        findViewById<TextView>(R.id.tv_offline_cost).text = String.format(
            ResourceHelper2.getString(R.string.format_pay_money),
            ArithmeticUtils.formatTwoDecimals(offlineSuccess?.amountPay)
        )

        findViewById<TextView>(R.id.tv_offline_service_cost).text = String.format(
            ResourceHelper2.getString(R.string.service_amount),
            ArithmeticUtils.formatTwoDecimals(offlineSuccess?.amountService)
        )
        // finish() only schedules closing, so this activity is still a valid context for starting
        // MainActivity right after it.
        findViewById<Button>(R.id.btn_offline_success_confirm).setOnClickListener {
            finish()
            MainActivity.start(this)
        }
    }

    // The back key is swallowed; leaving goes through the confirm button only.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return true
            else -> {}
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Left empty because all data comes from the intent in initView.
     */
    override fun initData() {

    }
}
