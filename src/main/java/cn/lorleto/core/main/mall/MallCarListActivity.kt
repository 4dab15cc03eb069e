/*
 * Loads the cart through CartViewModel and redraws on each change of carInfoLiveData. The valid
 * lines and then the invalid ones go into one adapter, and the total is worked out from the
 * selected valid lines. Every server change (a count, a delete, clearing invalid lines) goes
 * through change. change posts AddCarEvent with the server's count and reloads the cart after both
 * success and a business error. Ticking a line works differently: it waits for the server and then
 * updates the line and the total in place, with no reload. This activity is also the
 * CarGoodsListener that handles the rows' steppers.
 */
package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.CarGoodsState
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.api.UserApi
import io.reactivex.Flowable
import listener.CarGoodsListener
import org.greenrobot.eventbus.EventBus

/**
 * The member's cart: valid lines first, then those off the shelf or sold out. A line's count changes
 * with its stepper, a line is ticked or not, deleted, or opens its goods; the ticked lines' total shows
 * below. Lines that can no longer be bought are cleared at once.
 */
class MallCarListActivity : BaseActivity(), CarGoodsListener {

    private lateinit var cartViewModel: CartViewModel
    /**
     * Gets this activity as its second argument; the activity implements CarGoodsListener.
     */
    private val goodsAdapter = MallCarGoodsAdapter2(null, this)

    override fun getLayoutId(): Int = R.layout.activity_mall_car_list

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_car), true)
        val list = findViewById<RecyclerView>(R.id.rv_car_goods)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = goodsAdapter
        goodsAdapter.setOnItemChildClickListener { _, view, position -> onLineClick(goodsAdapter.data[position], view) }
        findViewById<View>(R.id.btn_clear_invalid).setOnClickListener {
            change(UserApi.clearMallInvalidCar())
        }
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel::class.java)
        cartViewModel.carInfoLiveData.observe(this, Observer { showCart() })
        cartViewModel.getCarList(true, this)
    }

    private fun showCart() {
        cartViewModel.validGoodsList.forEach {
            // Idle lines whose server flag is 1 are marked selected locally after each load, so
            // ticks kept on the server show again. Lines in other states are left alone.
            if (it.goodsState == CarGoodsState.Idle && it.getSelectedFlag() == 1) it.setSelected(true)
        }
        // Valid lines come first and invalid lines follow in one list; the empty text shows only
        // when both are empty.
        goodsAdapter.setNewData(cartViewModel.validGoodsList + cartViewModel.invalidGoodsList)
        findViewById<View>(R.id.tv_car_empty).visibility = if (goodsAdapter.data.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_clear_invalid).visibility =
            if (cartViewModel.invalidGoodsList.isEmpty()) View.GONE else View.VISIBLE
        showTotal()
    }

    /** The ticked lines' money, and their points. */
    private fun showTotal() {
        // Only valid lines count, so invalid lines never add to the total.
        val selected = cartViewModel.validGoodsList.filter { it.hadSelected() }
        var total = java.math.BigDecimal.ZERO
        var score = 0
        selected.forEach {
            // Money is summed in BigDecimal, and points add score times count. For example, a line
            // at 12.50 with count 2 adds 25.00, and 10 points with count 2 adds 20.
            total = total.add(it.getGoodPriceDouble().multiply(it.selectCount.toBigDecimal()))
            score += it.getProductScore() * it.selectCount
        }
        var text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(total.toDouble()))
        // Points are appended only when above zero: 25.00 and 20 points give the money text, then
        // +20, then the points label.
        if (score > 0) text += "+" + score + getString(R.string.point_text_label)
        // The summary shows the number of selected lines, not the sum of their counts.
        findViewById<TextView>(R.id.tv_car_total).text = getString(R.string.mall_car_total, selected.size, text)
    }

    private fun onLineClick(goods: MallCarGoods, view: View) {
        when (view.id) {
            // The cart line is turned into a MallGoods for the detail page; price fills both price
            // positions.
            R.id.item_root_view, R.id.txv_goods_spec -> MallGoodsDetailActivity.start(this,
                MallGoods(goods.productId, goods.productSkuId, goods.productName, goods.productSn, goods.productPic, goods.price,
                    goods.price, goods.getProductScore(), goods.productType, 0, goods.stoke))
            R.id.btn_delete_goods -> change(UserApi.deleteMallCar(listOf(goods.id)))
            R.id.ct_car_goods, R.id.layout_state -> {
                // Only Idle or Selected lines can be ticked; a tap on a line in any other state is
                // ignored.
                if (goods.goodsState != CarGoodsState.Idle && goods.goodsState != CarGoodsState.Selected) return
                // The new state is the opposite of the current one. It is applied locally only
                // after the server accepts it, so a failed call leaves the tick as it was.
                val select = !goods.hadSelected()
                addDisposable(UserApi.updateCarGoodSelect(listOf(goods.id), if (select) 1 else 0)
                    .subscribeWith(object : ApiSubscriber2<Int>() {
                        override fun onSuccess(t: Int?) {
                            goods.setSelected(select)
                            goods.setSelectedFlag(if (select) 1 else 0)
                            // The list is redrawn and the total worked out again without reloading
                            // the cart.
                            goodsAdapter.notifyDataSetChanged()
                            showTotal()
                        }
                    }))
            }
        }
    }

    /** A change of the cart on the server: the cart is loaded again and the new count announced. */
    private fun change(call: Flowable<Int>) {
        addDisposable(call.subscribeWith(object : ApiSubscriber2<Int>() {
            override fun onSuccess(t: Int?) {
                EventBus.getDefault().post(AddCarEvent(t ?: 0))
                cartViewModel.getCarList(false, this@MallCarListActivity)
            }

            override fun onBusinessError(e: Throwable) {
                // A business error reloads as well, so the lines go back to what the server holds.
                cartViewModel.getCarList(false, this@MallCarListActivity)
            }
        }))
    }

    /**
     * Sends the line's selectCount as it stands when the stepper calls, then reloads through
     * change.
     */
    override fun onAdd(view: View, goods: MallCarGoods) = change(UserApi.updateCarCount(goods.id, goods.selectCount))

    override fun onSubtract(goods: MallCarGoods) = change(UserApi.updateCarCount(goods.id, goods.selectCount))

    /**
     * Reaching the minimum sends nothing.
     */
    override fun onMinReached(goods: MallCarGoods) {}

    /**
     * The limited flag is not read; every limit shows the same over-stock toast.
     */
    override fun onLimitReached(limited: Boolean) {
        ToastUtils.showStringRes(R.string.mall_goods_over_stock)
    }

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, MallCarListActivity::class.java))
        }
    }
}
