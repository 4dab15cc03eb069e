/*
 * Lets the user pick one meal coupon and checks it against the cart before returning it to the
 * caller. The intent supplies a code, a client, the goods list, the candidate coupons and an
 * initially selected coupon. In the list, tapping a row toggles its selection and tapping its
 * bottom area expands its description. The confirm button either returns no coupon with zero
 * prices, or calls UserApi.checkMealCoupon and returns the coupon with the sale and off prices
 * from the reply. currentSelectCoupon is the state shared by the preselection, the row click
 * listener and the confirm handler.
 */
package cn.lorleto.core.store.ordermeals

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.CheckCouponResult
import cn.lorleto.core.data.MealDiscountGoods
import cn.lorleto.core.data.MealSelectCoupon
import cn.lorleto.core.data.UserMealCouponBody
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.store.ordermeals.adapter.CouponAdapter

import com.meetsl.scardview.SCardView

class MealSelectCouponActivity : BaseActivity() {

    /**
     * Goods sent with the coupon check; if null or empty, confirm only shows a toast and stays on
     * this screen.
     */
    private var goodList: ArrayList<MealDiscountGoods>? = null
    /**
     * Starts as the intent's initial coupon and is then changed by row taps; null means no coupon,
     * and confirm sends whatever this holds even when no row is highlighted.
     */
    private var currentSelectCoupon: UserMealCouponBody? = null
    private var userMealCouponList: ArrayList<UserMealCouponBody>? = null
    private lateinit var couponListAdapter: CouponAdapter
    private lateinit var commonCode: String
    private var client: String? = null

    override fun getLayoutId() =  R.layout.activity_meal_select_coupon

    override fun initData() {}

    /**
     * Reads the extras before building the adapter, because the adapter is created from the coupon
     * list and preselection compares against the initial coupon.
     */
    override fun initView() {
        initTitleBar(getString(R.string.title_meal_select_coupon), true)
        commonCode = intent.getStringExtra(KEY_COMMON_CODE)
        client = intent.getStringExtra(KEY_CLIENT)
        goodList = intent.getParcelableArrayListExtra(KEY_GOOD_LIST)
        //优惠券列表
        userMealCouponList = intent.getParcelableArrayListExtra(KEY_MEAL_COUPON)//可用优惠券
        //初始化选中优惠券
        currentSelectCoupon = intent.getParcelableExtra(KEY_INIT_SELECTED_COUPON)//默认选中优惠券
        findViewById<RecyclerView>(R.id.rv_coupon).layoutManager = LinearLayoutManager(this)
        couponListAdapter = CouponAdapter(userMealCouponList)
        findViewById<RecyclerView>(R.id.rv_coupon).adapter = couponListAdapter
        couponListAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_coupon))

        // Child clicks on a row's bottom area flip its description between shown and hidden and
        // swap the arrow icon; this state lives only in the row's views, not in the coupon data.
        couponListAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view?.id) {
                R.id.layout_bottom -> {
                    val icon = adapter.getViewByPosition(position, R.id.iv_coupon_desc_expand) as ImageView
                    val descDetail = adapter.getViewByPosition(position, R.id.tv_coupon_description_expand) as TextView
                    if (descDetail.visibility == View.VISIBLE) {
                        descDetail.visibility = View.GONE
                        icon.setImageResource(R.drawable.icon_arrow_coupon_down)
                    } else {
                        descDetail.visibility = View.VISIBLE
                        icon.setImageResource(R.drawable.icon_arrow_coupon_up)
                    }
                }
            }
        }

        // A tap on a new row selects it, and a tap on the selected row clears it; e.g. with row 2
        // selected, tapping 2 gives position -1 and a null coupon, and tapping 0 then selects row
        // 0.
        couponListAdapter.setOnItemClickListener { adapter, view, position ->
            if (couponListAdapter.getSelectedPosition() != position) {
                couponListAdapter.setSelectedPosition(position)
                currentSelectCoupon = couponListAdapter.getData()[position] as UserMealCouponBody
            } else {
                couponListAdapter.setSelectedPosition(-1)
                currentSelectCoupon = null
            }
        }
        // Starts with no highlighted row, so one is highlighted only if the initial coupon is
        // found below.
        couponListAdapter.setSelectedPosition(-1)
        // With a null or empty list, the tip card and bottom layout are hidden and the empty
        // layout is shown; no preselection is attempted.
        if (userMealCouponList.isNullOrEmpty()) {
            findViewById<SCardView>(R.id.layout_tip_select_coupon).visibility = View.GONE
            couponListAdapter.setEmptyView(R.layout.layout_empty_select_coupon)
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
        } else {
            // Matches by code, and the first match wins; e.g. codes [A, B, C] with initial coupon
            // B highlight position 1.
            currentSelectCoupon?.let {
                for ((index, item) in userMealCouponList!!.withIndex()) {
                    if (it.code == item.code) {
                        couponListAdapter.setSelectedPosition(index)
                        break
                    }
                }
            }
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { v ->
            if (currentSelectCoupon == null) {
                // With no selection the screen still finishes with RESULT_OK, a null coupon and
                // 0.0 for both prices.
                setResultAndFinish(null, 0.0, 0.0)
            } else {
                // The analytics event is sent before the goods check, so it is reported even when
                // the goods check below stops the confirm.
                AnalyticsReporter.reportEventWithUser(this, "ORDER_COUPON")
                //查询购物车里的商品是否可以使用当前优惠券
                val couponList = ArrayList<MealSelectCoupon>()
                // The request carries exactly one entry, built from the selected coupon's code,
                // source and type.
                couponList.add(MealSelectCoupon(1, currentSelectCoupon!!.code,
                        currentSelectCoupon!!.couponSource, currentSelectCoupon!!.type))

                if (goodList.isNullOrEmpty()) {
                    ToastUtils.showShort("暂无商品信息")
                    return@setOnClickListener
                }
                // The call is registered with addDisposable and composed with a dialog transformer
                // created for this activity.
                addDisposable(UserApi.checkMealCoupon(commonCode, couponList, goodList!!)
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<CheckCouponResult>() {
                            // Nothing is added here for business errors, so the screen stays open
                            // with its selection unchanged.
                            override fun onBusinessError(throwable: Throwable) {}

                            // A non-null reply writes both prices into the selected coupon object
                            // itself and also passes them as separate extras; a null reply only
                            // shows a toast.
                            override fun onSuccess(t: CheckCouponResult?) {
                                if (t != null) {
                                    val totalSalePrice = t.goodsSalePrice
                                    val offPrice = t.goodsOffPrice
                                    currentSelectCoupon?.totalGoodsSalesPrice = totalSalePrice
                                    currentSelectCoupon?.totalOffPrice = offPrice
                                    LogUtil2.e("debug", "totalSalePrice = " + totalSalePrice + "offPrice = " + offPrice)
                                    setResultAndFinish(currentSelectCoupon, totalSalePrice, offPrice)
                                } else {
                                    ToastUtils.showShort("所选优惠券不可用")
                                }
                            }
                        }))
            }
        }
    }

    /**
     * Returns true when the last line of the text view is ellipsized.
     */
    fun isTextEllipsized(textview: TextView): Boolean {
        val layout = textview.layout
        if (layout != null) {
            val lines = layout.lineCount
            if (lines > 0) {
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The sale price arrives as moneySave and the off price as totalOff; the result code is always
     * RESULT_OK, so callers tell "no coupon" apart by the null coupon extra.
     */
    private fun setResultAndFinish(currentSelectCoupon: UserMealCouponBody?, moneySave: Double?, totalOff: Double?) {
        val intent = Intent()
        intent.putExtra(KEY_FINISH_SELECTED_COUPON, currentSelectCoupon)
        intent.putExtra(KEY_SELECT_COUPON_SALE_PRICE, moneySave)
        intent.putExtra(KEY_SELECT_COUPON_OFF_PRICE, totalOff)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Public keys name the result extras and the initial coupon; the private keys are written only
     * by start and read only by initView.
     */
    companion object LAUNCHER {
        /**
         * Key for extra: Selected coupon
         */
        const val KEY_FINISH_SELECTED_COUPON = "finish_selected_coupon"

        //优惠情况
        /**
         * Key for extra: total sale price
         */
        const val KEY_SELECT_COUPON_SALE_PRICE = "coupon_sale_price"

        /**
         * Key for extra: total off price
         */
        const val KEY_SELECT_COUPON_OFF_PRICE = "coupon_off_price"

        /**
         * 初始化选中优惠券
         */
        const val KEY_INIT_SELECTED_COUPON = "init_selected_coupon"

        /**
         * Request code to get meal select coupon
         */
        const val REQUEST_CODE = 1002

        private const val KEY_COMMON_CODE = "common_code"
        private const val KEY_CLIENT = "client"
        private const val KEY_GOOD_LIST = "good_list"
        private const val KEY_MEAL_COUPON = "meal_coupon"

        /**
         * Launches MealSelectCouponActivity for a result.
         */
        fun start(activity: BaseActivity?,
                  commCode: String,
                  client: String?,
                  goodList: ArrayList<MealDiscountGoods>,
                  initCoupon: UserMealCouponBody?,
                  userMealCouponList: ArrayList<UserMealCouponBody>?) {
            // With a null activity nothing is launched; otherwise the result comes back to that
            // activity under REQUEST_CODE.
            if (activity == null) {
                return
            }
            val intent = Intent(activity, MealSelectCouponActivity::class.java)
            intent.putExtra(KEY_COMMON_CODE, commCode)
            intent.putExtra(KEY_CLIENT, client)
            intent.putParcelableArrayListExtra(KEY_GOOD_LIST, goodList)
            intent.putExtra(KEY_INIT_SELECTED_COUPON, initCoupon)
            intent.putParcelableArrayListExtra(KEY_MEAL_COUPON, userMealCouponList)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
