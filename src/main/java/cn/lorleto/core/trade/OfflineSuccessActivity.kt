/*
 * A confirmation screen after an offline payment that shows the paid amount and the service fee
 * from an OfflineSuccess parcel. start returns early if the context or the payload is null, so
 * launches through it always carry the extra. The back key is swallowed. The confirm button is the
 * way out: it finishes this screen and opens MainActivity.
 */
package cn.lorleto.core.trade

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.helper.util.PriceFormatter
import cn.lorleto.core.main.MainActivity
import com.app.uicomponent.util.ResourceUtils
import kotlinx.android.synthetic.main.activity_offline_success.*

class OfflineSuccessActivity : BaseActivity() {
    companion object {
        private const val EXTRA_OFFLINE_SUCCESS = "offlinesuccess"

        fun start(context: Context?, offlineSuccess: OfflineSuccess?) {
            if (context == null || offlineSuccess == null) {
                return
            }
            val intent = Intent(context, OfflineSuccessActivity::class.java)
            intent.putExtra(EXTRA_OFFLINE_SUCCESS, offlineSuccess)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_offline_success
    }

    override fun initView() {
        setupTitle(getString(R.string.title_offline_success), false)

        val offlineSuccess = intent.getParcelableExtra<OfflineSuccess>(EXTRA_OFFLINE_SUCCESS)

        // Fills a string resource format with amountPay after it passes through PriceFormatter.
        // The service fee below works the same way with amountService.
        tv_offline_cost.text = String.format(ResourceUtils.getString(R.string.format_pay_money),
                PriceFormatter.format(offlineSuccess?.amountPay))

        tv_offline_service_cost.text = String.format(ResourceUtils.getString(R.string.service_amount),
                PriceFormatter.format(offlineSuccess?.amountService))

        btn_offline_success_confirm.setOnClickListener {
            // finish and MainActivity.start run in the same click, so this screen does not stay in
            // the back stack beneath the main screen.
            finish()
            MainActivity.start(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key so it cannot close this screen. Every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
