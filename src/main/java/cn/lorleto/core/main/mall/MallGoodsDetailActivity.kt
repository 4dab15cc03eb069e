/*
 * Takes a MallGoods from the intent, loads its detail through GoodsDetailViewModel, and on each
 * detail redraws the page and rebuilds the spec sheet. The sheet's state lives in skuHolder: the
 * SKU map keyed by joined spec values, one SkuGroupAdapter per spec group, and the values chosen
 * so far. selectedSku rebuilds the key from the chosen values to find the SKU, and
 * showSelectedSku, maxCount and onSkuConfirmed all work from that result. The cart and buy actions
 * need login first. The sheet cannot open before a detail arrives, because skuHolder.dialog is
 * created only in setupSku.
 */
package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import cn.lorleto.core.data.BaseSkuModel
import cn.lorleto.core.data.GoodsType
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.MallGoodsDetail
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.mall.sku.SkuDialogHolder
import cn.lorleto.core.main.mall.sku.SkuGroup
import cn.lorleto.core.main.mall.sku.SkuItem
import cn.lorleto.core.main.mall.sku.SkuSelectionHandler
import cn.lorleto.core.main.mall.sku.SkuUtils
import cn.lorleto.core.main.mall.sku.adapter.SkuGroupAdapter
import cn.lorleto.core.main.mall.widget.AddGoodsWidget
import cn.lorleto.core.main.mall.widget.AddVirtualGoodsWidget
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.youth.banner.Banner
import listener.GoodsListener
import listener.VirtualGoodsListener
import org.greenrobot.eventbus.EventBus

/**
 * A goods' detail: its pictures, price, sales, limits, services, notices and detail pictures. Its spec
 * and count are chosen in a sheet, then it goes into the cart or is bought at once.
 */
class MallGoodsDetailActivity : BaseActivity(), GoodsListener, VirtualGoodsListener {

    private lateinit var goods: MallGoods
    private lateinit var viewModel: GoodsDetailViewModel
    /**
     * Null until the first detail arrives.
     */
    private var detail: MallGoodsDetail? = null
    /**
     * Keeps the sheet's state across detail loads; setupSku clears and refills it each time.
     */
    private val skuHolder = SkuDialogHolder()

    override fun getLayoutId(): Int = R.layout.activity_mall_goods_detail

    override fun initView() {
        initTitleBar(getString(R.string.title_goods_detail), true)
        // The goods extra must be present: start always sets it, and the !! throws if it is
        // missing.
        goods = intent.getParcelableExtra(KEY_GOODS)!!
        findViewById<View>(R.id.layout_goods_car).setOnClickListener {
            if (loggedIn()) MallCarListActivity.start(this)
        }
        // The spec row opens the sheet without a login check, and only for choosing.
        findViewById<View>(R.id.layout_goods_spec).setOnClickListener { showSkuDialog(null) }
        findViewById<View>(R.id.btn_add_car).setOnClickListener { if (loggedIn()) showSkuDialog(true) }
        findViewById<View>(R.id.btn_buy_now).setOnClickListener { if (loggedIn()) showSkuDialog(false) }
        viewModel = ViewModelProviders.of(this).get(GoodsDetailViewModel::class.java)
        viewModel.goodsDetailLiveData.observe(this, Observer { showDetail(it) })
        viewModel.getGoodsDetail(goods.id, true, this)
    }

    override fun onResume() {
        super.onResume()
        // The badge is refreshed on every resume, so a cart changed on another page shows on
        // return. When logged out, it keeps what it last showed.
        if (UserManager2.lazyInstance.isLoggedIn()) {
            addDisposable(UserApi.getMallCarCount().subscribeWith(object : ApiSubscriber2<Int>(false) {
                override fun onSuccess(t: Int?) = showCarCount(t ?: 0)
            }))
        }
    }

    private fun loggedIn(): Boolean {
        // Opens login when logged out and returns the login state as it is now, which is still
        // false right after the login page opens.
        if (!UserManager2.lazyInstance.isLoggedIn()) LoginActivity.startLogin(this)
        return UserManager2.lazyInstance.isLoggedIn()
    }

    private fun showCarCount(count: Int) {
        val badge = findViewById<TextView>(R.id.txv_car_badge)
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Counts over 99 show as 99+: 120 gives 99+, and 5 gives 5.
        badge.text = if (count > 99) "99+" else count.toString()
    }

    private fun showDetail(detail: MallGoodsDetail) {
        this.detail = detail
        findViewById<Banner<String, BannerImageAdapter>>(R.id.banner_goods).setAdapter(BannerImageAdapter(viewModel.copyBannerList()))
        findViewById<TextView>(R.id.tv_goods_name).text = detail.getGoodName()
        findViewById<TextView>(R.id.tv_goods_sale_count).text = detail.getHadSaleCount()
        findViewById<TextView>(R.id.tv_goods_origin_price).apply {
            text = detail.getGoodOriginPrice()
            // The strike-through flag is or-ed into the existing paint flags, so the other flags
            // stay.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // Up to three limit texts are joined, and each is left out when it does not apply. For
        // example, a count limit plus a store limit gives two texts separated by two spaces.
        val limits = listOfNotNull(
            if (detail.isLimitType()) getString(R.string.mall_car_limit_num_text, detail.getLimitNum()) else null,
            detail.getLimitMemberInfo().ifEmpty { null },
            if (detail.getLimitShopSize() > 0) getString(R.string.mall_goods_limit_shops, detail.getLimitShopSize()) else null)
        findViewById<TextView>(R.id.tv_goods_limit).apply {
            visibility = if (limits.isEmpty()) View.GONE else View.VISIBLE
            text = limits.joinToString("  ")
            // goods for some stores only: a tap lists those stores
            setOnClickListener {
                // The click listener is set every time, but it opens the store list only when some
                // stores are limited.
                if (detail.getLimitShopSize() > 0) {
                    MallStoreListActivity.start(this@MallGoodsDetailActivity, detail.getLimitShopSize(), detail.productId,
                        detail.getLimitShopString())
                }
            }
        }
        // Each title and content pair is joined with a full-width colon.
        fillTexts(R.id.layout_goods_service, detail.serviceExplain?.map { "${it.title}：${it.content}" })
        fillTexts(R.id.layout_goods_notice, detail.productBuyNoticeList?.map { "${it.title}：${it.content}" })
        val pics = findViewById<LinearLayout>(R.id.layout_goods_pics)
        pics.removeAllViews()
        detail.productDetailImgUrlList?.forEach {
            val image = LayoutInflater.from(this).inflate(R.layout.banner_image, pics, false) as ImageView
            // Each detail picture gets a height equal to the screen width, so its box is square.
            pics.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels))
            ImageLoader.loadImage(image, it.url)
        }
        // Both buttons are enabled only when the status is 1, the stock is above zero and neither
        // limit blocks the member.
        val canBuy = detail.getGoodStatus() == 1 && detail.getGoodStock() > 0 && !detail.hadLimit() && !detail.hadLimitMember()
        findViewById<View>(R.id.btn_add_car).isEnabled = canBuy
        findViewById<View>(R.id.btn_buy_now).isEnabled = canBuy
        setupSku(detail)
    }

    private fun fillTexts(layoutId: Int, texts: List<String>?) {
        val layout = findViewById<LinearLayout>(layoutId)
        layout.removeAllViews()
        texts?.forEach {
            val text = LayoutInflater.from(this).inflate(R.layout.item_goods_detail_text, layout, false) as TextView
            text.text = it
            layout.addView(text)
        }
        // A missing or empty list hides the whole section.
        layout.visibility = if (texts.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The spec groups, each value numbered in the order of the groups; the default SKU is chosen. */
    private fun setupSku(detail: MallGoodsDetail) {
        val skuMap = HashMap<String, BaseSkuModel>()
        detail.skuGroupMap?.forEach {
            // SKUs without a skuKey all share the empty key, so the last of them wins.
            skuMap[it.skuKey ?: ""] = BaseSkuModel(it.skuId, it.pic, it.price, it.originPrice, it.score, it.stock, it.sale)
        }
        skuHolder.skuMap = SkuUtils.expandSkuMap(skuMap)
        // Cleared so that a later detail load keeps no adapters or choices from the previous one.
        skuHolder.adapters.clear()
        skuHolder.selectedSkus.clear()
        val groups = ArrayList<SkuGroup>()
        // Ids run from 1 across all groups in order, so groups [red, blue] and [S, M] get 1, 2, 3,
        // 4. selectedSku sorts by these ids, so the key follows group order whatever order the
        // values were tapped in.
        var valueId = 0
        detail.skuShowMap?.forEach { show ->
            groups.add(SkuGroup().apply {
                id = show.id
                title = show.title
                show.values?.forEach { items.add(SkuItem(++valueId, show.id, it)) }
            })
        }
        groups.forEach { group ->
            val adapter = SkuGroupAdapter(group.items)
            adapter.setListener(SkuSelectionHandler(skuHolder, adapter))
            adapter.setClickListener { showSelectedSku() }
            skuHolder.adapters.add(adapter)
        }
        // A missing default splits into a single empty string, which matches only a value whose
        // name is empty.
        val defaults = (detail.defaultSkuGroup ?: "").split(SkuUtils.SEPARATOR)
        // Each value is looked up by its own name in the expanded map. Stock above zero gives
        // status 0; no entry or no stock gives 2.
        skuHolder.adapters.forEach { adapter ->
            adapter.skus.forEach { it.status = if ((skuHolder.skuMap[it.name]?.stock ?: 0L) > 0L) 0 else 2 }
            // Only the first default value found in each group is used.
            val position = adapter.skus.indexOfFirst { it.name in defaults }
            // The default is selected through the group's listener, as a tap would be, so
            // skuHolder.selectedSkus is filled the same way.
            if (position >= 0) adapter.listener.onCheckedChanged(position, true)
        }
        showSelectedSku()
        // A new sheet is built on every detail load. Groups and adapters are laid out in the same
        // order, so adapters[i] belongs to groups[i].
        skuHolder.dialog = BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_goods_sku)
            val groupLayout = findViewById<LinearLayout>(R.id.layout_sku_groups)!!
            groups.forEachIndexed { i, group ->
                val title = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_text, groupLayout, false) as TextView
                title.text = group.title
                groupLayout.addView(title)
                val list = RecyclerView(context)
                list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                list.adapter = skuHolder.adapters[i]
                groupLayout.addView(list)
            }
        }
    }

    /** The chosen SKU, once a value of every group is chosen. */
    private fun selectedSku(): BaseSkuModel? {
        // With no groups at all, both sizes are 0 and the empty key is looked up.
        if (skuHolder.selectedSkus.size != skuHolder.adapters.size) return null
        val key = skuHolder.selectedSkus.sortedBy { it.valueId }.joinToString(SkuUtils.SEPARATOR) { it.name }
        return skuHolder.skuMap[key]
    }

    private fun showSelectedSku() {
        val detail = detail ?: return
        val sku = selectedSku()
        // Falls back from the SKU's price to the promotion price, then to 0.
        val price = sku?.price ?: detail.promotionPrice ?: 0.0
        val score = sku?.score ?: detail.getGoodScore()
        // With no points, only the money shows; with points and money, both show; with points and
        // zero money, only the points show.
        val priceText = when {
            score <= 0 -> getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(price))
            price > 0 -> getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(price)) + "+" + score + getString(R.string.point_text_label)
            else -> score.toString() + getString(R.string.point_text_label)
        }
        findViewById<TextView>(R.id.tv_goods_price).text = priceText
        val chosen = skuHolder.selectedSkus.sortedBy { it.valueId }.joinToString(" ") { it.name }
        findViewById<TextView>(R.id.tv_goods_spec).text = getString(R.string.mall_goods_spec_chosen, chosen)
        skuHolder.dialog?.let { dialog ->
            dialog.findViewById<TextView>(R.id.tv_sku_price)?.text = priceText
            // The stock shows 0 until a full SKU is chosen.
            dialog.findViewById<TextView>(R.id.tv_sku_stock)?.text = getString(R.string.mall_goods_stock, sku?.stock ?: 0L)
            dialog.findViewById<TextView>(R.id.tv_sku_selected)?.text = getString(R.string.mall_goods_spec_chosen, chosen)
            dialog.findViewById<AddGoodsWidget>(R.id.btn_add_goods)?.setMaxNum(maxCount(sku))
            dialog.findViewById<AddVirtualGoodsWidget>(R.id.btn_add_virtual_goods)?.setMaxNum(maxCount(sku))
        }
    }

    /** The most of the chosen SKU one may take: its stock, the member's purchases left, 99. */
    private fun maxCount(sku: BaseSkuModel?): Int {
        // The stock is capped at 99, then at the purchases left when the goods is limited. Stock
        // 500 with 3 left gives 3; no SKU gives 0.
        var max = minOf(sku?.stock ?: 0L, 99L).toInt()
        if (detail?.isLimitType() == true) max = minOf(max, detail!!.getCanBuyLimitNum())
        return max
    }

    /** toCar: true adds to the cart, false buys now, null only chooses. */
    private fun showSkuDialog(toCar: Boolean?) {
        // Returns before the first detail arrives, because the sheet does not exist yet.
        val dialog = skuHolder.dialog ?: return
        val virtual = detail?.getGoodsType() != GoodsType.Physical
        // The count starts at 1 on the first opening and keeps its last value on later openings.
        if (goods.getSelectCount() < 1) goods.setSelectCount(1)
        val physicalCount = dialog.findViewById<AddGoodsWidget>(R.id.btn_add_goods)!!
        val virtualCount = dialog.findViewById<AddVirtualGoodsWidget>(R.id.btn_add_virtual_goods)!!
        physicalCount.visibility = if (virtual) View.GONE else View.VISIBLE
        virtualCount.visibility = if (virtual) View.VISIBLE else View.GONE
        // Both widgets are bound to goods, and onSkuConfirmed reads the count from
        // goods.getSelectCount().
        physicalCount.bind(this, goods)
        virtualCount.bind(this, goods)
        val max = maxCount(selectedSku())
        physicalCount.setMaxNum(max)
        virtualCount.setMaxNum(max)
        val confirm = dialog.findViewById<TextView>(R.id.btn_sku_confirm)!!
        confirm.setText(when (toCar) {
            true -> R.string.mall_goods_add_car
            false -> R.string.mall_goods_buy_now
            null -> R.string.confirm
        })
        // The listener is replaced on each opening, so the button acts in the mode of the latest
        // opening.
        confirm.setOnClickListener { onSkuConfirmed(toCar) }
        showSelectedSku()
        dialog.show()
    }

    private fun onSkuConfirmed(toCar: Boolean?) {
        val sku = selectedSku()
        if (sku == null) {
            ToastUtils.showStringRes(R.string.mall_goods_choose_spec)
            return
        }
        val count = goods.getSelectCount()
        // The count is checked against the chosen SKU's limit: count 4 with 3 left shows the
        // over-stock toast and keeps the sheet open.
        if (count > maxCount(sku)) {
            ToastUtils.showStringRes(R.string.mall_goods_over_stock)
            return
        }
        skuHolder.dialog?.dismiss()
        // The detail's productId is used before the id that was passed in.
        val productId = detail?.productId ?: goods.id
        when (toCar) {
            true -> addDisposable(UserApi.addMallCar(productId, sku.skuId, count).subscribeWith(object : ApiSubscriber2<Int>() {
                override fun onSuccess(t: Int?) {
                    ToastUtils.showStringRes(R.string.mall_goods_added)
                    showCarCount(t ?: 0)
                    EventBus.getDefault().post(AddCarEvent(t ?: 0))
                }
            }))
            // The buy page gets the count and the SKU price times the count, for example 2 × 9.9.
            false -> MallImmediateOrderConfirmActivity.start(this, count, sku.price * count, productId, sku.skuId)
            // Choosing only closes the sheet; the page's spec line has already been updated by
            // showSelectedSku.
            null -> Unit
        }
    }

    /**
     * Stepper events need nothing here, because the count is read from goods at confirm.
     */
    override fun onAdd(view: View, goods: MallGoods) {}

    override fun onSubtract(goods: MallGoods) {}

    override fun onMinReached() {}

    /**
     * The flag is not read; every limit shows the over-stock toast.
     */
    override fun onLimitReached(limited: Boolean) {
        ToastUtils.showStringRes(R.string.mall_goods_over_stock)
    }

    companion object MallGoodsDetailCompanion {
        private const val KEY_GOODS = "goods"

        /** limitType code: goods only for offline VIP members. */
        fun vipOfflineCode(): String = "2001"

        /** limitType code: goods only for online VIP members. */
        fun vipOnlineCode(): String = "2002"

        fun start(context: Context?, goods: MallGoods) {
            context ?: return
            context.startActivity(Intent(context, MallGoodsDetailActivity::class.java).putExtra(KEY_GOODS, goods))
        }

        /**
         * Does the same as start.
         */
        fun startWithGoods(context: Context?, goods: MallGoods) = start(context, goods)
    }
}
