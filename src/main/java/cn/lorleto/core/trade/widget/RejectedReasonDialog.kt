/*
 * Shows a bottom sheet listing rejection reasons passed in through arguments, lets the user pick
 * one and reports its text to a ReasonListener. newInstance puts the list in the bundle under
 * KEY_SERVICE, and initViews reads it back. initViews also restores a preselected entry from each
 * reason's selected flag and wires row and check box taps to the adapter's single selection. The
 * listener must be set through setOnSelectReasonListener before OK is pressed, or the choice is
 * not reported.
 */
package cn.lorleto.core.trade.widget

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseBottomSheetFragment
import cn.lorleto.core.data.RejectedReason
import cn.lorleto.core.trade.order.mall.ReasonListener
import cn.lorleto.core.trade.order.mall.RejectedReasonAdapter
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration

class RejectedReasonDialog : BaseBottomSheetFragment() {

    /**
     * Read from arguments in initViews; it is null when the fragment was built without newInstance
     * or with a null list.
     */
    private var reasonList: MutableList<RejectedReason>? = null

    /**
     * If this is null, OK only closes the sheet and the chosen reason is not reported.
     */
    private var onSelectReasonListener: ReasonListener? = null

    private var rejectedReasonAdapter: RejectedReasonAdapter? = null

    companion object {
        /**
         * Bundle key shared by newInstance and initViews; changing it on one side only leaves the
         * list null.
         */
        const val KEY_SERVICE = "service"

        fun newInstance(list: ArrayList<RejectedReason>?): RejectedReasonDialog {
            val fragment = RejectedReasonDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList(KEY_SERVICE, list)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_mall_rejected_reason
    }

    override fun initViews() {
        reasonList = arguments?.getParcelableArrayList(KEY_SERVICE)
        val closeBtn: LinearLayout = findView(R.id.layout_close)
        val reasonRecycleView: RecyclerView = findView(R.id.rv_reject_reason)
        val okBtn: Button = findView(R.id.btn_reason_ok)
        closeBtn.setOnClickListener {
            dismissDialog()
        }
        okBtn.setOnClickListener {
            // With no adapter or no selection this is NO_POSITION. The bounds check then leaves reason
            // empty, and the listener is still called with it.
            val selectedPosition = rejectedReasonAdapter?.getSelectedPosition() ?: RecyclerView.NO_POSITION
            val count = reasonList?.size ?: 0
            var reason: String = ""
            // Example: with three reasons and position 1 selected, count is 3 and reason comes
            // from index 1; position -1 or 3 leaves reason empty.
            if (reasonList != null && reasonList?.isNotEmpty() == true && selectedPosition >= 0 && selectedPosition < count) {
                reason = reasonList!![selectedPosition].reason
            }
            onSelectReasonListener?.onReasonSelected(reason)
            dismissDialog()
        }
        rejectedReasonAdapter = RejectedReasonAdapter(reasonList)
        reasonRecycleView.adapter = rejectedReasonAdapter
        reasonRecycleView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Adds the divider only when none is present, so running initViews again on the same
        // RecyclerView does not stack dividers.
        if (reasonRecycleView.itemDecorationCount == 0) {
            reasonRecycleView.addItemDecoration(SimpleDividerDecoration(context))
        }
        // Clears any selection first, then the loop selects each flagged reason in turn; if
        // several are flagged, the last one wins, so flags at 0 and 2 leave position 2.
        rejectedReasonAdapter?.setSelectedPosition(RecyclerView.NO_POSITION)
        if (reasonList != null && reasonList?.isNotEmpty() == true) {
            var p = 0
            for (reason in reasonList!!) {
                if (reason.selected) {
                    rejectedReasonAdapter?.setSelectedPosition(p)
                }
                p++
            }
        }

        rejectedReasonAdapter?.setOnItemClickListener { adapter, view, position ->
            if (rejectedReasonAdapter?.getSelectedPosition() == position) {
                return@setOnItemClickListener
            }
            rejectedReasonAdapter?.setSelectedPosition(position)
            // Rebinds every row, so both the old and the new check marks are redrawn.
            rejectedReasonAdapter?.notifyDataSetChanged()
        }
        rejectedReasonAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cb_reason -> {
                    // A check box tap has no same-position guard, so it always selects and
                    // triggers a full rebind.
                    rejectedReasonAdapter?.setSelectedPosition(position)
                    rejectedReasonAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    fun setOnSelectReasonListener(listener: ReasonListener) {
        this.onSelectReasonListener = listener
    }
}
