/*
 * Shows a bottom sheet listing transport companies passed in through the fragment arguments and
 * lets the user pick one, then reports the pick to a listener on confirm. newInstance stores the
 * list under KEY_COMPANY, and initViews reads it back to build the adapter and preselect a flagged
 * row. The adapter's selected position is the shared state: row clicks and checkbox clicks both
 * write it, and the confirm button reads it. On confirm, the chosen company name and a derived
 * "name|code" string go to OnSelectTransportListener, and the sheet then closes.
 */
package cn.lorleto.core.trade.widget

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseBottomSheetFragment
import cn.lorleto.core.data.TransportCompany
import cn.lorleto.core.trade.order.mall.OnSelectTransportListener
import cn.lorleto.core.trade.order.mall.TransportCompanyAdapter
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * @desc 快递公司对话框
 */
class TransportCompanyDialog : BaseBottomSheetFragment() {

    /**
     * Filled only in initViews from the arguments bundle, so it stays null until the view is
     * built.
     */
    private var transportCompanyList: List<TransportCompany>? = null
    private var transportCompanyAdapter: TransportCompanyAdapter? = null
    private var onSelectTransportListener: OnSelectTransportListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_mall_transport
    }

    override fun initViews() {
        // Reads the list stored by newInstance under KEY_COMPANY; it is null if the fragment was
        // created without those arguments.
        transportCompanyList = arguments?.getParcelableArrayList(KEY_COMPANY)

        val layoutClose = findView(R.id.layout_close) as LinearLayout
        val rvCompany = findView(R.id.rv_transport_company) as RecyclerView
        val btnSelectOk = findView(R.id.btn_select_ok) as Button

        layoutClose.setOnClickListener { onCloseClick(it) }
        btnSelectOk.setOnClickListener { onConfirmClick(it) }

        transportCompanyAdapter = TransportCompanyAdapter(transportCompanyList)
        rvCompany.adapter = transportCompanyAdapter
        rvCompany.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // 分割线
        if (rvCompany.itemDecorationCount == 0) {
            rvCompany.addItemDecoration(SimpleDividerDecoration(context))
        }
        // Clears the selection first, so nothing is selected when no company is flagged; if
        // several are flagged, the last one wins (flags at 1 and 3 select 3).
        transportCompanyAdapter?.setSelectedPosition(RecyclerView.NO_POSITION)
        transportCompanyList?.let {
            if (it.isNotEmpty()) {
                it.forEachIndexed { index, transportCompany ->
                    if (transportCompany.selected) transportCompanyAdapter?.setSelectedPosition(index)
                }
            }
        }
        // Tapping a row and tapping its cb_reason child both move the selection; the confirm
        // handler reads it from the adapter.
        transportCompanyAdapter?.setOnItemClickListener { adapter, view, position ->
            onCompanySelected(adapter, view, position)
        }
        transportCompanyAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onReasonChecked(adapter, view, position)
        }
    }

    override fun onDialogHidden() {

    }


    fun setOnSelectTransportListener(listener: OnSelectTransportListener) {
        onSelectTransportListener = listener
    }

    @SensorsDataInstrumented
    private fun onCloseClick(v: View) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }

    @SensorsDataInstrumented
    private fun onConfirmClick(v: View) {
        // With no adapter, this falls back to NO_POSITION (-1), which the bounds check below
        // rejects, leaving code empty.
        val selectedPosition: Int = transportCompanyAdapter?.getSelectedPosition() ?: RecyclerView.NO_POSITION
        var code = ""
        var reason = ""
        if (transportCompanyList?.isNotEmpty() == true && selectedPosition >= 0 && selectedPosition < transportCompanyList?.size!!) {
            val company = transportCompanyList?.get(selectedPosition)
            code = company?.name.toString()
        }
        // The listener is called only when one is set and a row within range was chosen. A name
        // not in this chain leaves reason as an empty string but is still reported.
        if (onSelectTransportListener != null && code.isNotEmpty()) {
            if (code == "圆通快递") reason = "圆通快递" + "|" + "YTO"
            else if (code == "韵达快递") reason = "韵达快递" + "|" + "YD"
            else if (code == "顺丰快递") reason = "顺丰快递" + "|" + "SF"
            else if (code == "德邦快递") reason = "德邦快递" + "|" + "DBL"
            else if (code == "中通快递") reason = "中通快递" + "|" + "ZTO"
            onSelectTransportListener?.onTransportSelected(code, reason)
        }
        // Closes whether or not anything was reported.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }

    private fun onCompanySelected(adapter: BaseRecyclerAdapter2<*, *>, view: View, position: Int) {
        val oldPosition: Int = transportCompanyAdapter?.getSelectedPosition() ?: RecyclerView.NO_POSITION
        // Refreshes only when the position actually changes, so tapping the selected row again
        // does nothing.
        if (oldPosition != position) {
            transportCompanyAdapter?.setSelectedPosition(position)
            transportCompanyAdapter?.notifyDataSetChanged()
        }
    }

    private fun onReasonChecked(adapter: BaseRecyclerAdapter2<*, *>, view: View, position: Int) {
        when (view.id) {
            // Unlike a row tap, this always rewrites the selection and refreshes, even for the row
            // already selected.
            R.id.cb_reason -> {
                transportCompanyAdapter?.setSelectedPosition(position)
                transportCompanyAdapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        const val KEY_COMPANY: String = "company"
        /**
         * The list goes into the arguments bundle and is read back in initViews; a null list
         * leaves the dialog with no rows.
         */
        fun newInstance(companies: ArrayList<TransportCompany>?): TransportCompanyDialog {
            val arguments = Bundle()
            arguments.putParcelableArrayList(KEY_COMPANY, companies)
            val fragment = TransportCompanyDialog()
            fragment.arguments = arguments
            return fragment
        }
    }
}
