/*
 * Shows shipment tracking for one mall order. The screen is opened through start with a transport
 * number extra, and initView reads it, sets up the copy button and the trace list, then requests
 * transport info. On success it fills in the carrier name, tracking number and traces. Traces are
 * grouped by TransportTraceGrouper, and the first trace of each group gets a status title. All
 * traces are then sorted newest first, the first and last are flagged as list header and footer,
 * and the result goes to the adapter.
 */
package cn.lorleto.core.trade.order.mall

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.util.TransportTraceGrouper
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.MallTransportTrace
import cn.lorleto.core.data.api.UserApi

import java.text.SimpleDateFormat
import java.util.Locale

class MallTransportActivity : BaseActivity() {
    private lateinit var tranSn: String
    private var traceAdapter: TransportTraceAdapter? = null
    override fun getLayoutId() = R.layout.activity_mall_transport

    override fun initView() {
        initTitle("物流信息", true)
        // The value is put under KEY_TANS_SN by start in the companion object.
        tranSn = intent.getStringExtra(KEY_TANS_SN)
        findViewById<Button>(R.id.btn_copy).setOnClickListener {
            // This checks the displayed text rather than any stored field, so copying works only
            // after onSuccess has filled tv_order_sn.
            if (findViewById<TextView>(R.id.tv_order_sn).text.isNullOrEmpty())
                ToastUtils.showLong("无快递单号")
            else {
                ToastUtils.showStringRes(R.string.tip_copy_success)
                copyToClipboard(findViewById<TextView>(R.id.tv_order_sn).text.toString())
            }
        }
        findViewById<RecyclerView>(R.id.rv_traces).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter starts with no data, and setNewData replaces it once the request succeeds.
        traceAdapter = TransportTraceAdapter(null)
        findViewById<RecyclerView>(R.id.rv_traces).adapter = traceAdapter
        addDisposable(UserApi.getTransportInfo(tranSn).subscribeWith(object :
            ApiSubscriber2<MallTransport>(true) {
            override fun onSuccess(transport: MallTransport?) {
                transport?.run {
                    // Known shipper codes become Chinese carrier names, and any other code is
                    // shown as received, for example "JD" stays "JD".
                    findViewById<TextView>(R.id.tv_comp).text = when (shipperCode) {
                        "YTO" -> "圆通快递"
                        "YD" -> "韵达快递"
                        "SF" -> "顺丰快递"
                        "DBL" -> "德邦快递"
                        "ZTO" -> "中通快递"
                        else -> shipperCode
                    }
                    findViewById<TextView>(R.id.tv_order_sn).text = logisticCode
                    // With null or empty traces the list is hidden and the adapter keeps whatever
                    // data it had.
                    if (traces.isNullOrEmpty()) {
                        findViewById<RecyclerView>(R.id.rv_traces).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rv_traces).visibility = View.VISIBLE
                        val traceList = arrayListOf<MallTransportTrace>()
                        // This local list shadows the response's traces property for the rest of
                        // the block, which is why the next line reads transport.traces explicitly.
                        val traces = arrayListOf<MallTransportTrace>()
                        traceList.addAll(transport.traces!!)
                        val dataList = TransportTraceGrouper.groupByFirstChar(traceList)
                        dataList?.run {
                            if (dataList.isNotEmpty()) {
                                dataList.entries.forEach { entry ->
                                    val groupTraces = entry.value
                                    if (groupTraces.isNotEmpty()) {
                                        // Only the first trace of each group is titled. An action
                                        // starting with "1" means shipped, "2" means in transit
                                        // and "3" means signed, and any other prefix leaves the
                                        // title as it was.
                                        if (groupTraces[0].action.startsWith("1")) {
                                            groupTraces[0].title = "已发货"
                                        } else if (groupTraces[0].action.startsWith("2")) {
                                            groupTraces[0].title = "运输中"
                                        } else if (groupTraces[0].action.startsWith("3")) {
                                            groupTraces[0].title = "已签收"
                                        }
                                    }
                                    traces.addAll(groupTraces)
                                }
                            }
                        }
                        if (traces.isNotEmpty()) {
                            if (traces.size > 1) {
                                // Traces are ordered newest first by acceptTime, parsed with the
                                // pattern yyyy-MM-dd HH:mm:ss. A new formatter is built for each
                                // element.
                                traces.sortByDescending {
                                    val s = SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss",
                                        Locale.ROOT
                                    )
                                    s.parse(it.acceptTime)
                                }
                            }
                            // With a single trace, last is 0, so the same item is marked as both
                            // header and footer.
                            val last = traces.size - 1
                            traces[0].listHeader = true
                            traces[last].listFooter = true
                        }

                        traceAdapter?.setNewData(traces)
                    }
                }
            }
        }))
    }

    override fun initData() {
    }

    private fun copyToClipboard(s: String) {
        val cmb: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData: ClipData = ClipData.newPlainText(null, s)
        cmb.setPrimaryClip(clipData)
    }

    companion object {
        const val KEY_TANS_SN = "trans_sn"
        /**
         * A null context makes the call do nothing, with no error.
         */
        fun start(context: Context?, sn: String) {
            if (context == null) return
            Intent(context, MallTransportActivity::class.java).also {
                it.putExtra(KEY_TANS_SN, sn)
                context.startActivity(it)
            }
        }
    }
}
