/*
 * Shows the Coupon handed in under KEY_COUPON at once. When none was passed, it asks the server
 * for the detail of the code under KEY_CODE and shows the coupon that comes back. startByCode and
 * start each put one of the two extras, and the launch variants forward to them. showCoupon fills
 * all the fields from one Coupon.
 */
package cn.lorleto.core.trade.coupon

import android.content.Context
import android.content.Intent
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponDetailInfo
import cn.lorleto.core.data.api.UserApi
import com.app.uicomponent.util.ResourceHelper2

/**
 * A coupon's detail: the coupon handed in, or the member's coupon of a code, as the server tells it.
 */
class CouponDetailActivity : BaseActivity() {

    companion object {
        private const val KEY_COUPON = "coupon"
        private const val KEY_CODE = "coupon_code"

        fun start(context: Context?, coupon: Coupon) {
            context?.startActivity(Intent(context, CouponDetailActivity::class.java).putExtra(KEY_COUPON, coupon))
        }

        fun startByCode(context: Context?, code: String?) {
            context?.startActivity(Intent(context, CouponDetailActivity::class.java).putExtra(KEY_CODE, code))
        }

        fun launch(context: Context?, coupon: Coupon) = start(context, coupon)

        fun launchByCode(context: Context?, code: String?) = startByCode(context, code)
    }

    override fun getLayoutId(): Int = R.layout.activity_coupon_detail

    override fun initView() {
        initTitleBar(getString(R.string.title_coupon_detail), true)
    }

    override fun initData() {
        val coupon = intent.getParcelableExtra<Coupon>(KEY_COUPON)
        // A passed coupon takes precedence, and no request is made.
        if (coupon != null) {
            showCoupon(coupon)
            return
        }
        addDisposable(UserApi.getCouponDetailInfo(intent.getStringExtra(KEY_CODE))
            .subscribeWith(object : ApiSubscriber<CouponDetailInfo>() {
                override fun onSuccess(t: CouponDetailInfo?) {
                    // An empty response, or one without a coupon, leaves the fields as laid out.
                    t?.coupon?.let { showCoupon(it) }
                }
            }))
    }

    private fun showCoupon(coupon: Coupon) {
        findViewById<TextView>(R.id.tv_coupon_name).text = coupon.name
        findViewById<TextView>(R.id.tv_coupon_value).text =
            ResourceHelper2.getFormattedString(R.string.format_coupon_value, coupon.value?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_coupon_time).text = coupon.validDate
        findViewById<TextView>(R.id.tv_coupon_store).text = coupon.couponShopName
        // A null code is formatted as an empty string.
        findViewById<TextView>(R.id.tv_coupon_code).text = ResourceHelper2.getFormattedString(R.string.format_coupon_code, coupon.code ?: "")
        findViewById<TextView>(R.id.tv_coupon_condition).text = coupon.condition
        // Each detail entry becomes one "title：content" line, joined with newlines.
        findViewById<TextView>(R.id.tv_coupon_description).text = coupon.detail?.joinToString("\n") { "${it.title}：${it.content}" }
    }
}
