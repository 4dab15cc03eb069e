/*
 * Lets the user pick at most one coupon from the usable coupons a caller passes in, or pick none,
 * and returns that choice to the caller. The companion's start packs cart ids and the usable and
 * unusable lists into an Intent, and initView reads them back and copies them into the lists
 * behind two RecyclerViews. The selection lives only in the valid adapter's selectedPosition. The
 * click handlers keep it in step with the "none" checkbox and the confirm button's enabled state.
 * Confirming finishes with RESULT_OK and puts the coupon, the usable list and the discount in the
 * result Intent.
 */
package cn.lorleto.core.main.mall

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.MallCoupon

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration

import kotlinx.android.synthetic.main.activity_mall_select_coupon.*

/**
 * Coupon activity
 */
class MallSelectCouponActivity : BaseActivity() {

    companion object LAUNCHER {

        const val KEY_CART_ID : String = "cart_id"
        const val KEY_VALID_COUPONS: String = "valid_coupon"
        const val KEY_INVALID_COUPONS: String = "invalid_coupon"
        const val KEY_FINISH_INVALID_COUPONS: String = "finish_invalid_coupon"
        const val KEY_FINISH_SELECTED_COUPON: String = "finish_selected_coupon"
        const val KEY_SELECT_COUPON_OFF_PRICE: String = "coupon_off_price"

        /**
         * The caller gets the result in onActivityResult and must match this request code to tell
         * it apart from its other requests.
         */
        const val REQUEST_CODE_SELECT : Int = 1100

        fun start(
            context: BaseActivity?,
            ids: ArrayList<Int>,
            validList: ArrayList<MallCoupon>?,
            invalidList: ArrayList<MallCoupon>?
        ) {
            // A null context means nothing is launched, so the caller never receives a result.
            if (context == null) return
            val i = Intent(context, MallSelectCouponActivity::class.java)
            i.putIntegerArrayListExtra(KEY_CART_ID, ids)
            i.putParcelableArrayListExtra(KEY_VALID_COUPONS, validList)
            i.putParcelableArrayListExtra(KEY_INVALID_COUPONS, invalidList)
            context.startActivityForResult(i, REQUEST_CODE_SELECT)
        }
    }

    private var carIds : ArrayList<Int> = arrayListOf()
    private var validCouponList : ArrayList<MallCoupon>? = null
    private var invalidCouponList : ArrayList<MallCoupon>? = null
    // Backs the valid adapter, so adapter positions index straight into this list;
    // onConfirmClicked relies on that to look up the chosen coupon.
    private val canUseCouponList : ArrayList<MallCoupon> = arrayListOf()
    private val canNotUseCouponList : ArrayList<MallCoupon> = arrayListOf()

    lateinit var validCouponListAdapter : MallCouponAdapter
    lateinit var invalidCouponListAdapter : MallCouponAdapter

    override fun getLayoutId(): Int = R.layout.activity_mall_select_coupon

    override fun initView() {
        //初始化标题
        val title = getString(R.string.title_mall_select_coupon);
        initTitle(title = title, canBack = true)
        carIds = intent.getIntegerArrayListExtra(KEY_CART_ID)
        validCouponList = intent.getParcelableArrayListExtra(KEY_VALID_COUPONS)
        invalidCouponList = intent.getParcelableArrayListExtra(KEY_INVALID_COUPONS)

        //添加数据
        prepareCouponLists()

        //有效的优惠券列表
        rv_select_coupon_valid.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The count check keeps a second divider from being added to a view that already has one.
        if (rv_select_coupon_valid.itemDecorationCount == 0)
            rv_select_coupon_valid.addItemDecoration(SimpleDividerDecoration(this))
        validCouponListAdapter = MallCouponAdapter(true, canUseCouponList)
        rv_select_coupon_valid.adapter = validCouponListAdapter
        validCouponListAdapter.attachRecyclerView(rv_select_coupon_valid)
        validCouponListAdapter.setOnChildClickListener { c, view, i->
            onValidCouponItemClick(c, view, i)
        }
        validCouponListAdapter.setOnItemClickListener { c, view, i->
            onCouponItemSelected(c, view, i)
        }
        // Start from "nothing chosen", with confirm disabled, until the loop below finds a
        // preselected coupon.
        ct_coupon_select_none.isChecked = false
        btn_select_coupon_confirm.isEnabled = false
        validCouponListAdapter.setSelectedPosition(RecyclerView.NO_POSITION)

        // Only the first coupon flagged selected becomes the selection. For flags [false, true,
        // true] position 1 is chosen and the third is ignored.
        for((index,value) in canUseCouponList.iterator().withIndex()) {
            if (value.selected) {
                validCouponListAdapter.setSelectedPosition(index)
                btn_select_coupon_confirm.isEnabled = true
                break
            }
        }
        rv_select_coupon_invalid.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        if (rv_select_coupon_invalid.itemDecorationCount == 0)
            rv_select_coupon_invalid.addItemDecoration(SimpleDividerDecoration(this))
        invalidCouponListAdapter = MallCouponAdapter(false, canNotUseCouponList)
        rv_select_coupon_invalid.adapter = invalidCouponListAdapter;
        invalidCouponListAdapter.attachRecyclerView(rv_select_coupon_invalid)
        // The unusable list gets no click listeners and no selection, so it is display only.
        invalidCouponListAdapter.setSelectedPosition(RecyclerView.NO_POSITION)
        // Must run after validCouponListAdapter is assigned, because the empty case sets its empty
        // layout.
        updateEmptyState()

        ct_coupon_select_none.setOnClickListener(this::onNoneCouponChecked)
        btn_select_coupon_confirm.setOnClickListener(this::onConfirmClicked)
    }

    private fun onNoneCouponChecked(v: View?) {
        // The checkbox state is flipped in code here. Checking "none" clears any chosen coupon and
        // enables confirm. Unchecking enables confirm only if a coupon is still chosen.
        ct_coupon_select_none.isChecked = !ct_coupon_select_none.isChecked
        if (ct_coupon_select_none.isChecked) {
            val selectItems = validCouponListAdapter.selectedItems
            if (selectItems != null && !selectItems.isEmpty())
                validCouponListAdapter.setSelectedPosition(RecyclerView.NO_POSITION)
            btn_select_coupon_confirm.isEnabled = true
        } else
            btn_select_coupon_confirm.isEnabled = validCouponListAdapter.selectedPosition != RecyclerView.NO_POSITION
    }

    private fun onConfirmClicked(v: View?) {
        var selectedCoupon : MallCoupon? = null
        // NO_POSITION is -1, so with "none" checked or nothing chosen the coupon stays null.
        if (validCouponListAdapter.selectedPosition >= 0 && !canUseCouponList.isEmpty())
            selectedCoupon = canUseCouponList[validCouponListAdapter.selectedPosition]
        // The off price is the coupon's reward as a Double, so a reward of 10 gives 10.0. Without
        // a coupon the caller gets null and 0.0.
        if (selectedCoupon != null) {
            // discount price control
            finishWithCoupon(selectedCoupon, selectedCoupon.couponReward.toDouble())
        } else
            finishWithCoupon(selectedCoupon, 0.0)
    }

    // Logs every usable coupon's selected flag. The full usable list is returned under
    // KEY_FINISH_INVALID_COUPONS.
    private fun finishWithCoupon(selectedCoupon: MallCoupon?, couponOffPrice: Double?) {
        for (it in canUseCouponList) {
            LogUtil2.e("debug", "coupon code: ${it.code} selected is ${it.selected}")
        }
        val i = Intent()
        i.putExtra(KEY_FINISH_SELECTED_COUPON, selectedCoupon)
        i.putParcelableArrayListExtra(KEY_FINISH_INVALID_COUPONS, canUseCouponList)
        i.putExtra(KEY_SELECT_COUPON_OFF_PRICE, couponOffPrice)
        setResult(Activity.RESULT_OK, i)
        finish()
    }


    // Null or empty input lists leave the backing lists empty, and updateEmptyState then hides the
    // matching section.
    private fun prepareCouponLists() {
        //添加有效的优惠券
        if (validCouponList != null && !validCouponList.isNullOrEmpty()) {
            canUseCouponList.addAll(validCouponList!!)
        }

        //添加无效的优惠券
        if (invalidCouponList != null && !invalidCouponList.isNullOrEmpty()) {
            canNotUseCouponList.addAll(invalidCouponList!!)
        }
    }

    private fun onValidCouponItemClick(c: BaseRecyclerAdapter2<*, *>?, view: View?, i: Int) {
        // Only taps on the layout_bottom child count as a selection.
        if (view == null || view.id != R.id.layout_bottom)
            return

        // Tapping the chosen coupon again clears the choice. Confirm then stays enabled only if
        // "none" is checked, and since choosing a coupon unchecks "none", this usually disables
        // it.
        if (validCouponListAdapter.selectedPosition != i) {
            validCouponListAdapter.selectedPosition = i
            btn_select_coupon_confirm.isEnabled = true
            ct_coupon_select_none.isChecked = false
        } else {
            validCouponListAdapter.selectedPosition = RecyclerView.NO_POSITION
            btn_select_coupon_confirm.isEnabled = ct_coupon_select_none.isChecked
        }
    }

    // Same toggle as for the bottom child, but for taps anywhere on a usable row.
    private fun onCouponItemSelected(c: BaseRecyclerAdapter2<*, *>?, view: View?, i: Int) {
        if (validCouponListAdapter.selectedPosition != i) {
            validCouponListAdapter.selectedPosition = i
            btn_select_coupon_confirm.isEnabled = true
            ct_coupon_select_none.isChecked = false
        } else {
            validCouponListAdapter.selectedPosition = RecyclerView.NO_POSITION
            btn_select_coupon_confirm.isEnabled = ct_coupon_select_none.isChecked
        }
    }

    // Handles three cases. If both lists are empty, both labels are hidden and the valid list
    // shows the empty layout. If only one list is empty, that list and its label are hidden. If
    // both have items, nothing changes.
    private fun updateEmptyState() {
        if (canUseCouponList.isEmpty() && canNotUseCouponList.isEmpty()) {
            mall_select_coupon_valid_label.visibility = View.GONE
            mall_select_coupon_invalid_label.visibility = View.GONE
            validCouponListAdapter.setEmptyLayout(R.layout.layout_empty_select_coupon)
        } else if (canUseCouponList.isEmpty()) {
            mall_select_coupon_valid_label.visibility = View.GONE
            rv_select_coupon_valid.visibility = View.GONE
        } else if (canNotUseCouponList.isEmpty()) {
            mall_select_coupon_invalid_label.visibility = View.GONE
            rv_select_coupon_invalid.visibility = View.GONE
        }
    }

    // Nothing to load, because initView does all setup from the Intent extras.
    override fun initData() {}
}
