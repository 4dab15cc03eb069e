/*
 * Lets the user type a redemption code and submit it through CouponListViewModel, then reacts to
 * the view model's exchangeResult LiveData with a dialog. The button and the keyboard Done action
 * both read the field, reject blank input with a toast and call exchangeCoupon. What happens after
 * a result depends on fromPage, read from the launch intent. When opened by launch, a confirm
 * dialog offers to open the coupon list or the order list. When opened by launchForResult, a
 * message dialog closes the screen with RESULT_OK and a flag telling the caller whether a
 * SUCCESS_TYPE_YULECARD exchange happened; the back key returns the same flag with
 * RESULT_CANCELED.
 */
package cn.lorleto.core.trade.coupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.SimpleTextWatcher
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.common.widget.ConfirmDialogBuilder
import cn.lorleto.core.data.CouponExchange
import cn.lorleto.core.trade.order.TradeOrderListActivity

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import kotlinx.android.synthetic.main.activity_coupon_exchange.*

/**
 * 兑换优惠券页
 */
class CouponExchangeActivity : BaseActivity() {

    // Filled from the input field just before each exchange request; reading it before the first
    // submission would throw because it is lateinit.
    private lateinit var exchangeCode: String

    lateinit var couponListViewModel: CouponListViewModel

    // Stays PAGE_FROM_EXCHANGE unless launchForResult put PAGE_FROM_YULE into the intent.
    private var fromPage: Int = 0

    // Set to true only in the PAGE_FROM_YULE flow when a result has cardType
    // SUCCESS_TYPE_YULECARD, and never set back to false after initView, so later results cannot
    // clear it.
    private var hadExchangeSuccess = false

    companion object {
        const val KEY_FROM_PAGE = "from_page"
        const val REQUEST_CODE = 1005
        const val PAGE_FROM_EXCHANGE = 0
        const val PAGE_FROM_YULE = 1

        const val KEY_EXCHANGE_COUPON_SUCCESS = "exchange_success"

        /**
         * Compared with CouponExchange.cardType to choose the follow-up screen or to set
         * hadExchangeSuccess.
         */
        const val SUCCESS_TYPE_COUPON = 1
        const val SUCCESS_TYPE_YULECARD = 2

        fun launch(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, CouponExchangeActivity::class.java))
        }

        /**
         * The caller gets REQUEST_CODE in onActivityResult, with a boolean stored under
         * KEY_EXCHANGE_COUPON_SUCCESS in the data.
         */
        fun launchForResult(activity: Activity?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, CouponExchangeActivity::class.java)
            intent.putExtra(KEY_FROM_PAGE, PAGE_FROM_YULE)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_coupon_exchange

    override fun initView() {
        setupTitleBar(getString(R.string.title_coupon_exchange))
        fromPage = intent.getIntExtra(KEY_FROM_PAGE, PAGE_FROM_EXCHANGE)
        hadExchangeSuccess = false

        // Stays disabled until the watcher sees non-empty text. Text made only of spaces still
        // enables it, which is why the click handler trims again.
        btn_exchange.isEnabled = false
        btn_exchange.setOnClickListener { onExchangeClick(it) }
        edt_exchange.setOnEditorActionListener { _, actionId, _ -> onExchangeEditorAction(actionId) }
        edt_exchange.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btn_exchange.isEnabled = !TextUtils.isEmpty(s.toString())
            }
        })

        couponListViewModel = ViewModelProviders.of(this).get(CouponListViewModel::class.java)
        // Null values are skipped, so a dialog opens only when a CouponExchange is delivered.
        couponListViewModel.exchangeResult.observe(this, Observer {
            if (it != null) {
                onExchangeResult(it)
            }
        })
    }

    override fun initData() {

    }

    // Returns true only for IME_ACTION_DONE, so other editor actions keep their default handling.
    private fun onExchangeEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            exchangeCode = edt_exchange.text.toString()
            if (exchangeCode.trim().isEmpty()) {
                ToastUtils.showShort("请输入兑换券码")
            } else {
                couponListViewModel.exchangeCoupon(this, exchangeCode)
            }
            return true
        }
        return false
    }

    @SensorsDataInstrumented
    private fun onExchangeClick(view: View) {
        exchangeCode = edt_exchange.text.toString()
        if (exchangeCode.trim().isEmpty()) {
            ToastUtils.showShort("请输入兑换券码")
        } else {
            couponListViewModel.exchangeCoupon(this, exchangeCode)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onExchangeResult(exchange: CouponExchange) {
        // The field is cleared after every result, so the user must type a new code before
        // submitting again.
        edt_exchange.text.clear()
        val cardType = exchange.cardType
        if (fromPage == PAGE_FROM_EXCHANGE) {
            val title = getString(R.string.title_coupon_exchange_success)
            showConfirmDialog(title, exchange.tipMsg, "关闭", null, "立即查看", View.OnClickListener {
                onSuccessAction(cardType)
            })
        } else {
            // For example, cardType 1 in this flow still shows the dialog, but the flag sent back
            // stays false.
            if (cardType == SUCCESS_TYPE_YULECARD) {
                hadExchangeSuccess = true
            }
            val title = getString(R.string.title_coupon_exchange_success)
            showMessageDialog(title, exchange.tipMsg, "关闭", View.OnClickListener {
                returnExchangeResult()
            })
        }
    }

    // Any cardType other than 1 or 2 matches neither branch, so nothing is opened.
    private fun onSuccessAction(cardType: Int) {
        when (cardType) {
            SUCCESS_TYPE_COUPON -> {
                CouponListActivity.start(this)
            }
            SUCCESS_TYPE_YULECARD -> {
                TradeOrderListActivity.startWithPage(this, TradeOrderListActivity.getMemberCardPageId())
            }
        }
    }

    // Reached only from the message dialog's button, which is shown only in the PAGE_FROM_YULE
    // flow.
    private fun returnExchangeResult() {
        val intent = Intent()
        intent.putExtra(KEY_EXCHANGE_COUPON_SUCCESS, hadExchangeSuccess)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // The result must be set before super, because super finishes the activity.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(KEY_EXCHANGE_COUPON_SUCCESS, hadExchangeSuccess)
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
    }

    // isBackKeyDismiss controls both outside-touch and back-key cancellation. Both are applied to
    // the builder after showFragment has been called.
    private fun showConfirmDialog(title: String, content: String, negativeText: String, negativeClick: View.OnClickListener? = null, positiveText: String, positiveClick: View.OnClickListener? = null, isBackKeyDismiss: Boolean = true) {
        val builder = ConfirmDialogBuilder()
        builder.setTitle(title)
            .setContent(content)
            .setNegativeButton(negativeText, negativeClick)
            .setPositiveButton(positiveText, positiveClick)
            .showFragment(supportFragmentManager)
        builder.setCanceledOnTouchOutside(isBackKeyDismiss)
        builder.setCancelable(isBackKeyDismiss)
    }

    private fun showMessageDialog(title: String, content: String, negativeText: String, negativeClick: View.OnClickListener? = null) {
        val builder = CommonDialogBuilder()
        builder.setTitle(title)
                .setContent(content)
                .setButton(negativeText, negativeClick)
                .showFragment(supportFragmentManager)
    }
}
