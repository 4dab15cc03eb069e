/*
 * Shows a success screen that can be left only through its confirm button. Pressing confirm sets
 * RESULT_OK with an empty intent, finishes, and then reports the click to Sensors Analytics.
 * launchForResult sends the result to the fragment under REQUEST_CODE_EXCHANGE_SUCCESS, while
 * launch starts the screen without expecting a result.
 */
package cn.lorleto.core.trade.coupon

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.BaseFragment

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import kotlinx.android.synthetic.main.activity_coupon_exchange_success.*

class CouponExchangeSuccessActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE_EXCHANGE_SUCCESS = 1002

        fun launch(activity: BaseActivity?) {
            if (activity == null) {
                return
            }
            activity.startActivity(Intent(activity, CouponExchangeSuccessActivity::class.java))
        }

        fun launchForResult(fragment: BaseFragment?) {
            if (fragment == null) {
                return
            }
            fragment.startActivityForResult(Intent(fragment.context, CouponExchangeSuccessActivity::class.java), REQUEST_CODE_EXCHANGE_SUCCESS)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_coupon_exchange_success

    override fun initView() {
        setupTitleBar(getString(R.string.title_coupon_exchange_success), false)
        btn_exchange_success_confirm.setOnClickListener { onConfirmClick(it) }
    }

    override fun initData() {

    }

    // The back key is consumed here, so it neither closes the screen nor reaches default handling.
    // Other keys go to the base class.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(view: View) {
        // The tracking call still runs after this line, because finish only schedules the activity
        // to close.
        finishWithResult()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun finishWithResult() {
        val intent = Intent()
        // The intent carries no extras, so callers can only check the result code.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
