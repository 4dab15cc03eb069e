/*
 * Shows the courier name, the tracking number and the trace list for a shipment serial passed in
 * through start. initView reads the serial, wires a copy button for the tracking number and
 * subscribes to UserApi.getTransportInfo. On success it maps the shipper code to a display name
 * and groups the traces with TraceGrouper. It then titles the first trace of each group, flattens
 * the groups, sorts the traces newest first with TraceTimeComparator, marks the header and footer,
 * and hands the list to the adapter.
 */
package cn.lorleto.core.trade

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.MallTransportTrace
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.helper.util.TraceGrouper
import cn.lorleto.core.util.ToastUtils
import kotlinx.android.synthetic.main.activity_mall_transport.*
import java.util.Collections

class MallTransportActivity : BaseActivity() {
    companion object {
        const val KEY_TANS_SN = "trans_sn"

        fun start(context: Context?, sn: String) {
            if (context == null) {
                return
            }

            val intent = Intent(context, MallTransportActivity::class.java)
            intent.putExtra(KEY_TANS_SN, sn)
            context.startActivity(intent)
        }
    }

    private var traceAdapter: MallTraceListAdapter? = null
    /**
     * lateinit: it is assigned at the start of initView, before any use. Reading it earlier
     * throws.
     */
    private lateinit var tranSn: String

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_transport
    }

    override fun initView() {
        setupTitle("物流信息", true)
        tranSn = intent.getStringExtra(KEY_TANS_SN)
        btn_copy.setOnClickListener {
            // tv_order_sn is filled only after the response arrives. Before that, or when
            // logisticCode is empty, a click shows a toast instead of copying.
            if (tv_order_sn.text.isNullOrEmpty()) {
                ToastUtils.showToast("无快递单号")
                return@setOnClickListener
            } else {
                ToastUtils.showToast("复制成功")
                copyActivityCode(tv_order_sn.text.toString())
            }
        }
        rv_traces.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        traceAdapter = MallTraceListAdapter(null)
        rv_traces.adapter = traceAdapter
        addDisposable(UserApi.getTransportInfo(tranSn).subscribeWith(
                object : ApiObserver<MallTransport>(true) {
                    override fun onSuccess(data: MallTransport?) {
                        if (data != null) {
                            // Four codes map to fixed Chinese names. Any other code is shown as it
                            // is, so "ZTO" displays "ZTO".
                            tv_comp.text = when {
                                data.shipperCode == "YTO" -> {
                                    "圆通快递"
                                }
                                data.shipperCode == "YD" -> {
                                    "韵达快递"
                                }
                                data.shipperCode == "SF" -> {
                                    "顺丰快递"
                                }
                                data.shipperCode == "DBL" -> {
                                    "德邦快递"
                                }
                                else -> {
                                    data.shipperCode
                                }
                            }
                            tv_order_sn.text = data.logisticCode
                            if (!data.traces.isNullOrEmpty()) {
                                rv_traces.visibility = View.VISIBLE
                                val orgData = ArrayList<MallTransportTrace>()
                                val tempData = ArrayList<MallTransportTrace>()
                                orgData.addAll(data.traces)
                                // This shadows the outer data parameter. From here on, data is the
                                // grouped result, iterated as key and list pairs.
                                val data = TraceGrouper.group(orgData) // 给同一状态的轨迹分组
                                if (!data.isNullOrEmpty()) {
                                    for ((key, value) in data) {
                                        if (value.isNotEmpty()) {
                                            // Only the first trace of a non-empty group gets a
                                            // title, chosen by the first character of action: "1"
                                            // is shipped, "2" is in transit, "3" is signed. Any
                                            // other prefix leaves the title unchanged.
                                            when {
                                                value[0].action.startsWith("1") -> {
                                                    // 已发货
                                                    value[0].title = "已发货"
                                                }
                                                value[0].action.startsWith("2") -> {
                                                    // 运输中
                                                    value[0].title = "运输中"
                                                }
                                                value[0].action.startsWith("3") -> {
                                                    // 已签收
                                                    value[0].title = "已签收"
                                                }
                                            }
                                        }
                                        // Every group's traces are flattened back into one list.
                                        // An empty group adds nothing.
                                        tempData.addAll(value)
                                    }
                                }
                                if (tempData.isNotEmpty()) {
                                    if (tempData.size > 1) {
                                        // The sort runs after grouping, so the final order follows
                                        // acceptTime, newest first, and not group order.
                                        // Collections.sort is stable, so traces with equal times
                                        // keep their grouped order.
                                        Collections.sort(tempData, TraceTimeComparator()) // 给轨迹按时间排序
                                    }
                                    val maxSize = tempData.size
                                    // The header is the newest trace and the footer the oldest. A
                                    // single trace gets both flags.
                                    tempData[0].listHeader = true
                                    tempData[maxSize - 1].listFooter = true
                                }
                                traceAdapter?.setNewData(tempData)
                            } else {
                                rv_traces.visibility = View.GONE
                            }
                        }
                    }
                }))
    }

    /**
     * 复制到剪贴板
     */
    private fun copyActivityCode(activeCode: String) {
        // Writes the number to the system clipboard as plain text with a null label.
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText(null, activeCode)
        cm.setPrimaryClip(mClipData)
    }

}
