/*
 * Shows a payment barcode full-screen in landscape and polls the server once per second until a
 * paid result arrives, then opens the payment success screen. start() passes the barcode text in
 * an Intent extra, and initView() reads it back, draws it and rotates the layout. onResume()
 * starts the polling timer and onPause() disposes it, so requests only run while this screen is in
 * the foreground. Tapping anywhere on the root layout closes the screen.
 */
package cn.lorleto.core.trade

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import androidx.constraintlayout.widget.ConstraintLayout
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.SimpleSubscriber
import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.data.PayQRResult
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager
import cn.lorleto.core.manager.helper.QrCodeHelper
import cn.lorleto.core.trade.account.PaySuccessActivity
import com.app.uicomponent.util.ResourceUtils
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_bar_code.*
import java.util.concurrent.TimeUnit

class BarCodeActivity : BaseActivity() {

    /**
     * The polling subscription, kept so that stopAutoRefreshPayResult() can dispose it; it is null
     * until the first onResume().
     */
    private var timerDisposable: Disposable? = null

    companion object {
        private const val EXTRA_BARCODE = "barcode"

        /**
         * Does nothing when context is null; a null barcode is still put into the extra.
         */
        fun start(context: Context?, barcode: String?) {
            context?.let { ctx ->
                val intent = Intent(ctx, BarCodeActivity::class.java)
                intent.putExtra(EXTRA_BARCODE, barcode)
                context.startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bar_code
    }

    override fun initView() {
        val title = getString(R.string.title_bar_code)
        initTitleBar(title, true)
        // 250 / 255 gives a window brightness of about 0.98, close to full, which makes the code
        // easier to scan.
        setWindowBrightness(250)

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val width = dm.widthPixels
        val height = dm.heightPixels

        // Swap the layout's size and rotate it so the barcode is shown in landscape
        layout_barcode.layoutParams = ConstraintLayout.LayoutParams(height, width)
        layout_barcode.rotation = 90f
        // On a 1080x1920 screen the layout is 1920x1080, and the offsets are x = -420 and y = 420,
        // which puts the rotated layout's centre back at (540, 960), the screen centre.
        layout_barcode.x = ((width - height) / 2).toFloat()
        layout_barcode.y = ((height - width) / 2).toFloat()

        val barcode = intent.getStringExtra(EXTRA_BARCODE)
        updateQRCode(barcode)

        bar_code_root_layout.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setWindowBrightness(brightness: Int) {
        val window = window
        val lp = window.attributes
        lp.screenBrightness = brightness / 255.0f
        window.attributes = lp
    }

    /**
     * Draws the text as a barcode bitmap sized by the width_barcode and height_barcode dimensions
     * and shows the same text in plain form underneath.
     */
    fun updateQRCode(previousPaymentCode: String) {
        iv_barcode.setImageBitmap(QrCodeHelper.createBarcodeBitmap(previousPaymentCode, ResourceUtils.getDimensionPixelSize(R.dimen.width_barcode), ResourceUtils.getDimensionPixelSize(R.dimen.height_barcode)))
        tv_barcode.text = previousPaymentCode
    }

    override fun onPause() {
        super.onPause()
        stopAutoRefreshPayResult()
    }

    /**
     * The timer is tied to the visible lifecycle, so it restarts every time the screen comes back
     * and stops whenever another activity covers it.
     */
    override fun onResume() {
        super.onResume()
        startAutoRefreshPayResult()
    }

    // Polls the pay result once per second
    private fun startAutoRefreshPayResult() {
        // Disposing any earlier timer first keeps a repeated onResume() from running two pollers
        // at once.
        stopAutoRefreshPayResult()
        // interval emits 0, 1, 2 and so on, one per second; the tick value is ignored and each
        // tick only triggers a request.
        timerDisposable = Flowable.interval(1, TimeUnit.SECONDS)
                .subscribeWith(object : SimpleSubscriber<Long>() {
                    override fun onNext(t: Long) {
                        fetchPayResult()
                    }
                })

        addDisposable(timerDisposable as SimpleSubscriber<*>)
    }

    private fun stopAutoRefreshPayResult() {
        timerDisposable?.dispose()
    }

    private fun fetchPayResult() {
        val token = UserManager.getInstance().getToken()
        // Each tick sends an independent request with the current token, and the request is
        // registered so it is disposed together with the activity.
        addDisposable(UserApi.getPayQRResult(token)
                .subscribeWith(object : ApiObserver<PayQRResult>(false) {
                    override fun onSuccess(t: PayQRResult?) {
                        // A result counts as paid only when cash is non-null; otherwise nothing
                        // happens and the next tick asks again.
                        t?.cash?.let {
                            PaySuccessActivity.start(this@BarCodeActivity, t?.cashValue.toString())
                        }
                    }
                }))
    }
}
