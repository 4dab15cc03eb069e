/*
 * Collects an after-sale application's goods and service type, then hands them to
 * MallRejectedSubmitActivity. The order status from the intent decides which service buttons show
 * and which one is checked first. The goods come from MallRejectedApplyViewModel for the order id
 * and are ticked or unticked by tapping. Next passes only ticked goods with a positive count, and
 * this page finishes when the submit page answers RESULT_OK under its request code.
 */
package cn.lorleto.core.trade.order.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.ApplyGoodsState
import cn.lorleto.core.data.MallRejectedGoods
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.data.OrderMallRejectedType

/**
 * Applying for an after-sale service for a mall order: the goods (ticked, each with how many) and the
 * service the order's stage allows (refund only before delivery or use; after delivery also a return or
 * an exchange). The application is then completed and sent on the next page.
 */
class MallRejectedApplyActivity : BaseActivity(), RejectedGoodsListener {

    private lateinit var goodsAdapter: RejectedGoodsAdapter
    /**
     * Zero when the intent has no order id. It is set once in initView and used both for loading
     * and for the next page.
     */
    private var orderId = 0

    override fun getLayoutId(): Int = R.layout.activity_mall_rejected_apply

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_rejected_apply), true)
        orderId = intent.getIntExtra(KEY_ORDER_ID, 0)
        // Example: an unreceived order offers all three services and checks refund. A completed
        // one offers return and exchange and checks return. Any other status offers refund alone.
        val types = when (OrderMallOrderStatus.stateOf(intent.getIntExtra(KEY_ORDER_STATUS, 0))) {
            OrderMallOrderStatus.UnReceived -> listOf(R.id.rb_refund, R.id.rb_return_refund, R.id.rb_exchange)
            OrderMallOrderStatus.Completed -> listOf(R.id.rb_return_refund, R.id.rb_exchange)
            else -> listOf(R.id.rb_refund)
        }
        val group = findViewById<RadioGroup>(R.id.rg_apply_type)
        // All three buttons are set on each start, and each is shown only if its id is in types.
        for (id in listOf(R.id.rb_refund, R.id.rb_return_refund, R.id.rb_exchange)) {
            findViewById<RadioButton>(id).visibility = if (id in types) View.VISIBLE else View.GONE
        }
        // Every branch above yields a non-empty list, so types[0] is always a shown button to
        // check.
        group.check(types[0])

        goodsAdapter = RejectedGoodsAdapter(null, this)
        val list = findViewById<RecyclerView>(R.id.rv_apply_goods)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = goodsAdapter
        goodsAdapter.setOnItemChildClickListener { _, _, position ->
            val goods = goodsAdapter.data[position]
            // Disabled goods ignore taps. An enabled one toggles between Idle and Selected, and
            // then the whole list is redrawn.
            if (goods.isEnable) {
                goods.setGoodsSelectState(if (goods.hadSelected()) ApplyGoodsState.Idle.state else ApplyGoodsState.Selected.state)
                goodsAdapter.notifyDataSetChanged()
            }
        }
        val viewModel = ViewModelProviders.of(this).get(MallRejectedApplyViewModel::class.java)
        // Each answer replaces the goods list, dropping any ticks made before it.
        viewModel.mallApplyLiveData.observe(this, Observer { goodsAdapter.setNewData(it.preApplyItem) })
        viewModel.loadMallRejectedApplyInfo(orderId)

        findViewById<View>(R.id.btn_apply_next).setOnClickListener { next(group.checkedRadioButtonId) }
    }

    private fun next(checkedId: Int) {
        // A ticked good whose count is zero is left out. If none remain, the toast shows and
        // nothing is launched.
        val goods = goodsAdapter.data.filter { it.hadSelected() && it.getSelectApplyCount() > 0 }
        if (goods.isEmpty()) return ToastUtils.showStringRes(R.string.mall_rejected_choose_goods)
        // Any checked id other than return or exchange is sent as a refund.
        val type = when (checkedId) {
            R.id.rb_return_refund -> OrderMallRejectedType.GOOD_REFUND
            R.id.rb_exchange -> OrderMallRejectedType.EXCHANGE
            else -> OrderMallRejectedType.REFUND
        }
        // the count applied for travels as the goods' hadApplyCount
        MallRejectedSubmitActivity.launch(this, type.type, orderId,
            ArrayList(goods.map { it.copy(hadApplyCount = it.getSelectApplyCount()) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The submit page returns RESULT_OK only after a successful send. This form then closes as
        // well, so it is not left open under the new application.
        if (requestCode == MallRejectedSubmitActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) finish()
    }

    override fun onAddGoods(view: View, goods: MallRejectedGoods) {}

    override fun onSubGoods(goods: MallRejectedGoods) {}

    override fun onReachMinCount(goods: MallRejectedGoods) {}

    override fun onOverLimit(limited: Boolean) {
        ToastUtils.showStringRes(R.string.mall_rejected_over_count)
    }

    companion object {
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_ORDER_STATUS = "order_status"

        fun start(context: Context?, orderId: Int, orderStatus: Int) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, MallRejectedApplyActivity::class.java)
                .putExtra(KEY_ORDER_ID, orderId).putExtra(KEY_ORDER_STATUS, orderStatus))
        }
    }
}
