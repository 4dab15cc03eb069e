/*
 * Shows the progress steps of a mall rejection request as a vertical list. The launcher passes the
 * request id, and initView attaches an empty adapter before requesting the steps for that id, so
 * the list exists before any data arrives. On success the steps are copied, sorted, and the first
 * and last are flagged as header and footer before being handed to the adapter. A null or empty
 * response hides the list instead.
 */
package cn.lorleto.core.trade.order.mall

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MallRejectedProcess
import cn.lorleto.core.data.api.UserApi

class MallRejectedProcessActivity : BaseActivity() {
    companion object Launcher {
        const val KEY_APPLY_ID = "apply_id"
        fun start(context: Context?, id: Int) {
            if (context == null) return
            val intent = Intent(context, MallRejectedProcessActivity::class.java)
            intent.putExtra(KEY_APPLY_ID, id)
            context.startActivity(intent)
        }
    }

    private var applyId = 0
    private var traceAdapter: RejectedProcessAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_rejected_process
    }

    override fun initView() {
        initTitleBar("进度详情", true)
        // A missing extra gives id 0, which is still sent in the request.
        applyId = intent.getIntExtra(KEY_APPLY_ID, 0)
        findViewById<RecyclerView>(R.id.rv_process).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        traceAdapter = RejectedProcessAdapter(null)
        findViewById<RecyclerView>(R.id.rv_process).adapter = traceAdapter
        addDisposable(
            UserApi.getMallRejectedProcessInfo(applyId)
                .subscribeWith(object : ApiSubscriber2<MutableList<MallRejectedProcess>>(false) {
                    override fun onSuccess(data: MutableList<MallRejectedProcess>?) {
                        // Null and empty results both hide the list and leave the adapter without
                        // data.
                        if (data == null || data.isEmpty()) {
                            findViewById<RecyclerView>(R.id.rv_process).visibility = View.GONE
                            return
                        }
                        findViewById<RecyclerView>(R.id.rv_process).visibility = View.VISIBLE

                        // Sorting works on this copy, so the list received from the API keeps its
                        // order.
                        val dealData = ArrayList<MallRejectedProcess>()
                        dealData.addAll(data)

                        // Sort the steps and mark the first and last entries for the timeline
                        dealData.apply {
                            if (isNotEmpty()) {
                                // Uses the natural ordering of MallRejectedProcess. With one step,
                                // index 0 and size - 1 are the same item, which becomes both
                                // header and footer; with three steps, items 0 and 2 are flagged.
                                sort()
                                val size = size
                                this[0].apply {
                                    listHeader = true
                                }
                                this[size - 1].apply {
                                    listFooter = true
                                }
                            }
                        }
                        // Replaces the adapter's data with the sorted, flagged copy.
                        traceAdapter?.setNewData(dealData)
                    }

                })
        )


    }

    override fun initData() {

    }
}
