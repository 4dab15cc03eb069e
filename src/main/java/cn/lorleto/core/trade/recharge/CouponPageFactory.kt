/*
 * A fragment lists the recharge coupons passed in its arguments, with a "none" option kept in step
 * with the list's single selection. The first selection is the first coupon whose isSelected is
 * set. Tapping a coupon's child view toggles it, and tapping none clears it. Confirm returns the
 * chosen coupon, or null, as the activity's result with select_from_page set to 1, then finishes
 * the activity.
 */
package cn.lorleto.core.trade.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.RechargeCouponBody

/**
 * The coupon page of the discount choice: one of the member's recharge coupons (the one marked selected
 * at first), or none, goes back to the recharge.
 */
class CouponPageFactory : BaseFragment() {

    companion object {
        const val KEY_TICKETS = "tickets"
        const val KEY_SELECT_COUPON = "select_coupon"

        /**
         * pageId is not used; only the tickets go into the arguments, and a null list is stored as
         * it is.
         */
        fun newInstance(tickets: ArrayList<RechargeCouponBody>?, pageId: Int): CouponPageFactory = CouponPageFactory().apply {
            arguments = Bundle().apply { putParcelableArrayList(KEY_TICKETS, tickets) }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_coupon

    override fun initData() {
        val tickets = arguments?.getParcelableArrayList<RechargeCouponBody>(KEY_TICKETS)
        val none = requireView().findViewById<CheckedTextView>(R.id.ct_coupon_select_none)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_select_coupon)
        // the list scrolls with the page around it
        recyclerView.layoutManager = NonScrollingLinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(TopOffsetDecoration(resources.getDimensionPixelSize(R.dimen.goods_inner_space_10)))
        val adapter = CouponAdapter(tickets)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setEmptyView(R.layout.layout_empty_select_coupon)
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.selectedPosition = if (adapter.selectedPosition == position) RecyclerView.NO_POSITION else position
            none.isChecked = adapter.selectedPosition < 0
        }
        // indexOfFirst gives -1 when no coupon is marked or the list is null, and that leaves none
        // checked.
        adapter.selectedPosition = tickets.orEmpty().indexOfFirst { it.isSelected }
        none.isChecked = adapter.selectedPosition < 0
        none.setOnClickListener {
            adapter.selectedPosition = RecyclerView.NO_POSITION
            none.isChecked = true
        }
        requireView().findViewById<Button>(R.id.btn_select_coupon_confirm).setOnClickListener {
            val intent = Intent().putExtra("select_from_page", 1)
                .putExtra(KEY_SELECT_COUPON, adapter.selectedItems.firstOrNull())
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }
}
