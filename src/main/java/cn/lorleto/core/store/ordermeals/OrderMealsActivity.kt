/*
 * Loads a store's menu and the member's cart from the server and keeps the two in step. initView
 * points the shared MealOrderManager at this store and empties its counts, and initData fetches
 * the cart limit and the menu; the menu is drawn only after the cart call ends. Each stepper or
 * spec pick sends a change through UserApi, and the callbacks come back into refreshCartItem,
 * updateCartGoods or the restore methods, which change carGoodsAdapter's lines in place.
 * refreshCartItem and updateCartGoods end in updateTotal, which redraws the cart bar and calls
 * showMenuCounts, so each goods' count follows the counts MealOrderManager holds.
 */
package cn.lorleto.core.store.ordermeals

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MealCarGoods
import cn.lorleto.core.data.MealGoods
import cn.lorleto.core.data.MealSkuModel
import cn.lorleto.core.data.MealSpuInfo
import cn.lorleto.core.data.MenuCategory
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.store.ordermeals.adapter.MealCarGoodsAdapter
import cn.lorleto.core.store.ordermeals.adapter.MealMultiAdapter
import cn.lorleto.core.store.ordermeals.adapter.TabTitleAdapter
import cn.lorleto.core.store.ordermeals.sku.SkuCombinationUtil
import cn.lorleto.core.store.ordermeals.sku.SkuData
import cn.lorleto.core.store.ordermeals.sku.SkuDialogState
import cn.lorleto.core.store.ordermeals.sku.SkuGroup
import cn.lorleto.core.store.ordermeals.sku.SkuOption
import cn.lorleto.core.store.ordermeals.sku.SkuSelectionListener
import cn.lorleto.core.store.ordermeals.sku.adapter.SkuAdapter
import com.app.uicomponent.util.ResourceHelper2
import com.app.uicomponent.verticaltablayout.VerticalTabLayout
import listener.GoodsClickListener
import listener.MealCarListener
import listener.MealGoodsListener
import java.math.BigDecimal

/**
 * Ordering meals at a store: its menu by category, with the categories in a column beside it; goods
 * with a choice of specs are added through the spec picker. The cart is the server's: each change is
 * sent, and shown once answered. Checking out opens the confirm page with the cart's lines.
 */
class OrderMealsActivity : BaseActivity(), MealGoodsListener, MealCarListener, GoodsClickListener {

    /**
     * The cart's lines. Its data list is changed in place by the cart methods below, and it is
     * what the totals, checkout and the menu's minus button read.
     */
    lateinit var carGoodsAdapter: MealCarGoodsAdapter
    /** Plays as the emptied cart closes; none: it just closes. */
    var cartAnimation: Animation? = null

    /**
     * Set from the intent in initView; the !! there throws when the activity was started without a
     * store.
     */
    private lateinit var store: Store
    private lateinit var commonCode: String
    /**
     * Every goods drawn on the menu, kept so showMenuCounts can set each one's count from the
     * cart.
     */
    private val menuGoods = ArrayList<MealGoods>()
    /**
     * The cart's total in whole money units, as updateTotal last set it; checkout hands it on as a
     * Double.
     */
    private var totalPrice: BigDecimal = BigDecimal.ZERO

    override fun getLayoutId(): Int = R.layout.activity_order_meals

    override fun initView() {
        store = intent.getParcelableExtra(KEY_STORE)!!
        commonCode = store.commonCode ?: ""
        initTitleBar(store.storeName ?: "", true)
        // The manager is shared by the whole app, so it is pointed at this store and emptied
        // before anything loads; without clear() the counts from an earlier store would show until
        // the cart answers.
        MealOrderManager.instance.apply {
            commonCode = this@OrderMealsActivity.commonCode
            storeName = store.storeName ?: ""
            address = store.address ?: ""
            clear()
        }
        // This activity gets the cart steppers' callbacks (the MealCarGoods overloads below).
        carGoodsAdapter = MealCarGoodsAdapter(null, this)
        findViewById<RecyclerView>(R.id.rv_car_goods).apply {
            layoutManager = BottomSheetAutoLayoutManager()
            adapter = carGoodsAdapter
        }
        val cart = findViewById<RelativeLayout>(R.id.layout_car_container)
        cart.setOnClickListener { cart.visibility = View.GONE }
        findViewById<View>(R.id.layout_car_bar).setOnClickListener {
            // The bar opens the cart only when the manager counts at least one goods; otherwise a
            // tap does nothing.
            if (MealOrderManager.instance.totalCount() > 0) cart.visibility = if (cart.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        findViewById<Button>(R.id.btn_car_confirm).setOnClickListener {
            // Passes the count, the total and a copy of the current lines to the confirm page.
            OrderMealConfirmActivity.start(this, commonCode, null, MealOrderManager.instance.totalCount(), totalPrice.toDouble(),
                    ArrayList(carGoodsAdapter.data))
        }
        // Starts the bar at nothing: zero shown, the confirm button disabled and the cart hidden.
        updateTotal(BigDecimal.ZERO, 0)
    }

    override fun initData() {
        addDisposable(UserApi.getMealCarLimitNum().subscribeWith(object : ApiSubscriber2<Int>(false) {
            override fun onSuccess(t: Int?) {
                // No answer counts as a limit of 0; until the limit arrives, canAddGoods is false,
                // since a total of 0 is not below 0.
                MealOrderManager.instance.limitNum = t ?: 0
            }
        }))
        addDisposable(UserApi.getStoreMenuInfo(commonCode).compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<MenuCategory>() {
                    override fun onSuccess(t: MenuCategory?) {
                        // the menu shows once the cart has answered, with the counts it holds
                        loadCart { showMenu(t?.categoryList.orEmpty()) }
                    }
                }))
    }

    /** Back from the confirm page: the cart as the server has it now (empty once ordered). */
    override fun onRestart() {
        super.onRestart()
        MealOrderManager.instance.clear()
        loadCart()
    }

    private fun loadCart(then: () -> Unit = {}) {
        // doFinally runs then() after the cart call ends, whether it succeeded or failed, so the
        // menu still shows without the cart.
        addDisposable(UserApi.getMealCarInfo(commonCode).doFinally { then() }.subscribeWith(CartInfoCallback(this)))
    }

    /**
     * Each category gives two rows, its name at position 2i and its goods at 2i+1; the tab
     * scrolling and the scroll listener both rest on that pairing.
     */
    private fun showMenu(categories: List<cn.lorleto.core.data.MealGoodsCategory>) {
        val items = ArrayList<MealMultiItem>()
        categories.forEach { category ->
            val goods = category.goodsList.orEmpty().map { toGoods(it) }
            menuGoods.addAll(goods)
            items.add(MealMultiItem(1, category, goods))
            items.add(MealMultiItem(2, category, goods))
        }
        val menu = findViewById<RecyclerView>(R.id.rv_meal_menu)
        val layoutManager = LinearLayoutManager(this)
        menu.layoutManager = layoutManager
        menu.adapter = MealMultiAdapter(items, this, this)
        val tabs = findViewById<VerticalTabLayout>(R.id.tab_meal_category)
        tabs.setTabAdapter(TabTitleAdapter(ArrayList(categories.map { it.categoryName ?: "" })))
        // a category's tab shows its goods; the goods shown check their category's tab
        for (i in 0 until tabs.getTabCount()) {
            tabs.getTabAt(i).getTabView().setOnClickListener {
                tabs.setTabSelected(i)
                // Tab 3 scrolls to position 6, that category's name row, placed at the top.
                layoutManager.scrollToPositionWithOffset(i * 2, 0)
            }
        }
        menu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Both rows of a category give the same tab: positions 4 and 5 both give 2. The
                // tab is set only when it differs, so scrolling does not reselect it over and
                // over.
                val category = layoutManager.findFirstVisibleItemPosition() / 2
                if (category >= 0 && category != tabs.selectedTabPosition) tabs.setTabSelected(category)
            }
        })
        // Called last, once menuGoods holds every goods drawn.
        showMenuCounts()
    }

    /** A goods of the menu, first with its first SKU on sale. */
    private fun toGoods(spu: MealSpuInfo): MealGoods {
        // A SKU can sit under values of several specs, so the codes from all of them are gathered,
        // inactive ones dropped and each code kept once.
        val activeSkus = spu.specList.orEmpty().flatMap { spec -> spec.valueList.orEmpty().flatMap { it.skuList.orEmpty() } }
                .filter { it.active }.distinctBy { it.skuCode }
        return MealGoods(spu.id, spu.categoryId, spu.description, spu.marketEnabled, spu.getGoodsName(), spu.firstActiveSkuPrice,
                spu.getGoodsDefaultSkuCode(), spu.getGoodsShowSkuName(), spu.getGoodsShowImage(), spu.getGoodsDefaultSkuCode(),
                spu.getGoodsShowSkuName(), spu.firstActiveSkuPrice, 0, spu.getGoodsSkuShow(), spu.getGoodsSkuGroup(activeSkus))
    }

    /** Each goods of the menu shows how many of its SKUs the cart holds. */
    private fun showMenuCounts() {
        menuGoods.forEach { goods ->
            goods.selectCount = goods.skuGroupMap.orEmpty().map { it.sku.skuCode }.plus(goods.skuCode).distinct()
                    .sumOf { MealOrderManager.instance.countOf(it) }
        }
        // Before the menu has an adapter this does nothing.
        findViewById<RecyclerView>(R.id.rv_meal_menu).adapter?.notifyDataSetChanged()
    }

    private fun addToCart(skuCode: String) {
        // The menu always adds one at a time; AddGoodsCallback is given the SKU and that count.
        addDisposable(UserApi.addMealCar(commonCode, skuCode, 1).subscribeWith(AddGoodsCallback(skuCode, 1, this)))
    }

    // ---- the menu's steppers and goods ---------------------------------------------------------

    override fun onAddGoods(view: View, goods: MealGoods) {
        if (goods.canSelectSku()) {
            // Puts the shown count back to what the cart holds before the picker opens; the goods
            // is only added once a SKU is confirmed.
            showMenuCounts()
            showSkuDialog(goods)
        } else {
            addToCart(goods.skuCode)
        }
    }

    override fun onSubGoods(goods: MealGoods) {
        val line = carGoodsAdapter.data.firstOrNull { it.isSameSkuGoods(goods.skuCode) }
        // Goods with specs, and goods not in the cart, cannot be taken away from the menu; the
        // toast sends the member to the cart, and the count is put back.
        if (goods.canSelectSku() || line == null) {
            ToastUtils.showShort(getString(R.string.tip_meal_sub_in_cart))
            showMenuCounts()
            return
        }
        line.selectCount = line.selectCount - 1
        // line is a MealCarGoods, so this calls the cart's onSubGoods overload with the lowered
        // count rather than this method again.
        onSubGoods(line)
    }

    override fun onReachMinCount() {}

    override fun onOverLimit(limited: Boolean) {
        // The shown count is put back to the cart's, undoing the stepper's step past the limit.
        ToastUtils.showShort(getString(R.string.tip_meal_car_limit, MealOrderManager.instance.limitNum))
        showMenuCounts()
    }

    override fun onGoodsClick(goods: MealGoods) {
        // Goods without specs do nothing on a tap; they are added with the stepper.
        if (goods.canSelectSku()) showSkuDialog(goods)
    }

    // ---- the cart's steppers -------------------------------------------------------------------

    override fun onAddGoods(view: View, goods: MealCarGoods) {
        // The count sent is the line's whole new count, not a step; if the server refuses,
        // restoreCartGoods lowers it by one again.
        addDisposable(UserApi.updateMealCarGoods(commonCode, goods.skuCode, goods.selectCount).subscribeWith(CartAddCallback(goods, this)))
    }

    override fun onSubGoods(goods: MealCarGoods) {
        // As for adding: the lowered count is sent whole, and restoreDecreasedGoods raises it by
        // one again if the server refuses.
        addDisposable(UserApi.updateMealCarGoods(commonCode, goods.skuCode, goods.selectCount).subscribeWith(CartDecreaseCallback(goods, this)))
    }

    override fun onReachMinCount(goods: MealCarGoods) {
        // Sending 0 asks the server to take the whole line away.
        addDisposable(UserApi.updateMealCarGoods(commonCode, goods.skuCode, 0).subscribeWith(CartRemoveCallback(goods, this)))
    }

    // ---- the cart, as the server answers ---------------------------------------------------------

    /** Lines added: each joins the line of its SKU, or is a new line. */
    fun refreshCartItem(goods: MealCarGoods, isAdd: Boolean) {
        val line = carGoodsAdapter.data.firstOrNull { it.isSameSkuGoods(goods.skuCode) }
        // A SKU not in the cart becomes a new line as given. An existing line grows only when
        // isAdd; otherwise its count stays as it is: a line of 2 with 1 added becomes 3.
        if (line == null) {
            carGoodsAdapter.data.add(goods)
        } else if (isAdd) {
            line.selectCount = line.selectCount + goods.selectCount
        }
        updateCartGoods(line ?: goods)
    }

    /** The line's count was changed: none left takes it out. */
    fun updateCartGoods(goods: MealCarGoods) {
        goods.updateGoodsTotalPrice()
        // A line with no goods left goes before the totals are summed, so it adds nothing to them.
        if (goods.selectCount <= 0) carGoodsAdapter.data.remove(goods)
        val lines = carGoodsAdapter.data
        // Line totals are in hundredths: lines of 1250 and 300 give 1550 / 100 = 15.5. Dividing by
        // 100 always ends, so divide without a rounding mode cannot throw here.
        updateTotal(BigDecimal(lines.sumOf { it.totalPrice ?: 0 }).divide(BigDecimal(100)), lines.sumOf { it.selectCount })
    }

    /** The server refused to add one: the line has its count back. */
    fun restoreCartGoods(goods: MealCarGoods) {
        goods.selectCount = goods.selectCount - 1
        // Only the line's count goes back; the totals are not recomputed here.
        carGoodsAdapter.notifyDataSetChanged()
    }

    /** The server refused to take one away: the line has its count back. */
    fun restoreDecreasedGoods(goods: MealCarGoods) {
        goods.selectCount = goods.selectCount + 1
        carGoodsAdapter.notifyDataSetChanged()
    }

    fun updateTotal(total: BigDecimal, count: Int) {
        totalPrice = total
        findViewById<TextView>(R.id.txv_car_count).text = getString(R.string.meal_car_count, count)
        findViewById<TextView>(R.id.txv_car_total).text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(total.toDouble()))
        findViewById<Button>(R.id.btn_car_confirm).isEnabled = count > 0
        // An empty cart closes its list and leaves the confirm button disabled.
        if (count == 0) findViewById<RelativeLayout>(R.id.layout_car_container).visibility = View.GONE
        // Runs on every cart change, so the menu's counts follow the cart.
        showMenuCounts()
    }

    // ---- the spec picker -------------------------------------------------------------------------

    /** The goods' specs, one choice each; a combination on sale goes into the cart. */
    private fun showSkuDialog(goods: MealGoods) {
        val data = SkuData()
        // Each spec becomes a group whose groupId is its index; each option carries that group,
        // its position and its value.
        goods.skuShowMap.orEmpty().forEachIndexed { i, spec ->
            data.groups.add(SkuGroup().apply {
                groupId = i
                name = spec.specName
                options = spec.values.orEmpty().mapIndexed { position, value -> SkuOption(i, position, value.specValue) }
            })
        }
        goods.skuGroupMap.orEmpty().forEach {
            // Keyed by the SKU's name; a missing price counts as 0.0.
            data.skuMap[it.skuName ?: ""] = MealSkuModel(it.sku.skuCode, it.sku.price ?: 0.0, 0, it.sku.active)
        }
        val state = SkuDialogState()
        // The dialog looks up combinations in the expanded map, not in data.skuMap.
        state.skuMap = SkuCombinationUtil.expandCombinations(data.skuMap)
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_meal_sku)
        state.dialog = dialog
        dialog.findViewById<TextView>(R.id.txv_sku_goods_name).text = goods.goodsName
        val price = dialog.findViewById<TextView>(R.id.txv_sku_price)
        price.text = getString(R.string.format_pay_money, goods.goodsShowPrice)
        val groups = dialog.findViewById<LinearLayout>(R.id.ll_sku_groups)
        data.groups.forEach { group ->
            val view = layoutInflater.inflate(R.layout.item_meal_sku_group, groups, false)
            view.findViewById<TextView>(R.id.txv_sku_group_name).text = group.name
            val adapter = SkuAdapter(group.options)
            adapter.setCheckListener(SkuSelectionListener(state, adapter))
            // The price follows only a full choice of a SKU on sale; a partial or unsold choice
            // leaves the last price shown.
            adapter.setClickListener {
                chosenSku(state, data)?.let { price.text = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(it.price)) }
            }
            state.adapters.add(adapter)
            view.findViewById<RecyclerView>(R.id.rv_sku_options).apply {
                // Three options to a row.
                layoutManager = GridLayoutManager(this@OrderMealsActivity, 3)
                this.adapter = adapter
            }
            groups.addView(view)
        }
        dialog.findViewById<Button>(R.id.btn_sku_confirm).setOnClickListener {
            val sku = chosenSku(state, data)
            // With no SKU on sale for the choice the dialog stays open; one that is on sale closes
            // it and adds one to the cart.
            if (sku == null) {
                ToastUtils.showShort(getString(R.string.tip_meal_choose_sku))
            } else {
                dialog.dismiss()
                addToCart(sku.skuCode)
            }
        }
        dialog.show()
    }

    /** The SKU of one option chosen in every spec, when it is on sale. */
    private fun chosenSku(state: SkuDialogState, data: SkuData): MealSkuModel? {
        // Fewer choices than specs gives no SKU yet.
        if (state.selectedOptions.size < data.groups.size) return null
        // Sorting by groupId keeps the key in spec order whatever order the options were tapped
        // in: flavor (group 1, code x) tapped before size (group 0, code y) still gives y, then
        // SEPARATOR, then x.
        val key = state.selectedOptions.sortedBy { it.groupId }.joinToString(SkuCombinationUtil.SEPARATOR) { it.code }
        // A combination that exists but is not on sale gives null as well.
        return state.skuMap[key]?.takeIf { it.isActive }
    }

    companion object {
        private const val KEY_STORE = "store"

        fun start(context: Context?, store: Store) {
            // With no context nothing starts.
            context ?: return
            context.startActivity(Intent(context, OrderMealsActivity::class.java).putExtra(KEY_STORE, store))
        }
    }
}
