/*
 * Shows the process steps for one apply id, fetched with UserApi.getMallRejectedProcessInfo, as a
 * vertical list. start puts the id into the intent, and initView reads it back, attaches an empty
 * adapter and then subscribes. On success the steps are reversed, the first and last are flagged
 * as list header and footer, and the result goes to the adapter. A null or empty response hides
 * the list. The subscription is passed to addDisposable.
 */
package cn.lorleto.core.trade

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiObserver
import cn.lorleto.core.data.MallRejectedProcess
import cn.lorleto.core.data.api.UserApi
import kotlinx.android.synthetic.main.activity_mall_rejected_process.*

class MallRejectedProcessActivity : BaseActivity() {
    companion object {
        const val EXTRA_APPLY_ID = "apply_id"

        /**
         * Returns without doing anything when the context is null.
         */
        fun start(context: Context?, applyId: Int) {
            if (context == null) {
                return
            }

            val intent = Intent(context, MallRejectedProcessActivity::class.java)
            intent.putExtra(EXTRA_APPLY_ID, applyId)
            context.startActivity(intent)
        }
    }

    private var traceAdapter: MallRejectedProcessAdapter? = null
    private var applyId= 0

    override fun getLayoutId(): Int {
        return R.layout.activity_mall_rejected_process
    }

    override fun initView() {
        setupTitle("物流信息", true)
        // A missing extra gives 0, and that value is still sent to the API.
        applyId = intent.getIntExtra(EXTRA_APPLY_ID, 0)
        rv_process.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter starts with no data and is filled only in onSuccess.
        traceAdapter = MallRejectedProcessAdapter(null)
        rv_process.adapter = traceAdapter
        addDisposable(UserApi.getMallRejectedProcessInfo(applyId).subscribeWith(
                object : ApiObserver<List<MallRejectedProcess>>(true) {
                    override fun onSuccess(data: List<MallRejectedProcess>?) {
                        if (!data.isNullOrEmpty()) {
                            rv_process.visibility = View.VISIBLE
                            // The copy lets reverse change only this list's order. The elements
                            // are shared, so the flags are set on the received objects.
                            val tempData = ArrayList<MallRejectedProcess>()
                            tempData.addAll(data)
                            if (tempData.isNotEmpty()) {
                                // Reversal turns the server order [a, b, c] into [c, b, a], so c
                                // becomes the header and a the footer. A single step gets both
                                // flags.
                                tempData.reverse()
                                val maxSize = tempData.size
                                tempData[0].isListHeader = true
                                tempData[maxSize - 1].isListFooter = true
                            }
                            traceAdapter?.setNewData(tempData)
                        } else {
                            rv_process.visibility = View.GONE
                        }
                    }
                }))
    }
}
