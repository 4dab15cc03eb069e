/*
 * Shows a store's detail screen for a Store passed in the intent: name, status, services, address,
 * distance, phone, photos, function icons, service labels, announcements and mall goods. initView
 * wires the fixed views and clicks, then initData fires three independent requests, and each one
 * fills its own part of the screen when it succeeds. The store info reply is kept in storeInfo,
 * which the phone and favourite taps need, so those taps do nothing until it arrives. Photos and
 * the album link open StoreAlbumActivity with the store's code, and the function icons open seat
 * booking or meal ordering.
 */
package cn.lorleto.core.store.detail

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.MallInfo
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.StoreAnnounces
import cn.lorleto.core.data.StoreFunction
import cn.lorleto.core.data.StoreFunctionType
import cn.lorleto.core.data.StoreInfo
import cn.lorleto.core.data.StoreLabelInfo
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.store.bookseat.BookSeatActivity
import cn.lorleto.core.store.ordermeals.OrderMealsActivity
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.util.DensityUtil
import kotlinx.android.synthetic.main.activity_store_info.*

/**
 * description: 商家信息
 */
class StoreInfoActivity : BaseActivity() {

    // Read from the intent in initView and required there: a missing extra fails at once on the !!
    // check. launch puts it in.
    private lateinit var store: Store
    // Latest store info reply, null until the first one arrives; replaced by a copy when the
    // favourite state changes.
    private var storeInfo: StoreInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_store_info

    override fun initView() {
        store = intent.getParcelableExtra(KEY_STORE)!!
        initTitleBar(store.storeName ?: "", true)
        rv_store_photo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Puts an 8 dp gap on the right of each photo.
        rv_store_photo.addItemDecoration(RightSpaceItemDecoration(DensityUtil.dp2px(8f)))
        rv_store_function.isNestedScrollingEnabled = false
        rv_store_label.layoutManager = LinearLayoutManager(this)
        rv_store_label.isNestedScrollingEnabled = false
        txv_store_info_album.setOnClickListener { StoreAlbumActivity.start(this, store.commonCode) }
        txv_store_info_favorite.setOnClickListener { updateFavorite() }
        txv_store_info_phone.setOnClickListener { storeInfo?.let { AppLinkRouter.dialPhone(this, it.getStoreMobile()) } }
    }

    override fun initData() {
        val user = UserManager2.lazyInstance
        // Store info is fetched with the user's longitude and latitude under a dialog transformer
        // built for this screen; a null reply changes nothing.
        addDisposable(UserApi.getStoreInfo(store.commonCode, user.getLongitude(), user.getLatitude())
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<StoreInfo>() {
                    override fun onSuccess(t: StoreInfo?) {
                        t?.let { showStoreInfo(it) }
                    }
                }))
        // The announcement text is hidden for a null or empty list; otherwise each announcement's
        // content goes on its own line, and a null content gives an empty line.
        addDisposable(UserApi.getStoreAnnounces(store.commonCode).subscribeWith(object : ApiSubscriber2<MutableList<StoreAnnounces>>(false) {
            override fun onSuccess(t: MutableList<StoreAnnounces>?) {
                txv_store_info_announce.visibility = if (t.isNullOrEmpty()) View.GONE else View.VISIBLE
                txv_store_info_announce.text = t?.joinToString("\n") { it.content ?: "" }
            }
        }))
        addDisposable(UserApi.getMallInfo().subscribeWith(object : ApiSubscriber2<MallInfo>(false) {
            override fun onSuccess(t: MallInfo?) {
                // A null mall reply or null product list becomes an empty list, which hides the
                // goods title. Goods for which isExcludeLimitStore returns true for this store's
                // code are dropped, and a null code is passed as an empty string.
                showGoods(t?.productResults.orEmpty().filterNot { it.isExcludeLimitStore(store.commonCode ?: "") })
            }
        }))
    }

    /** The mall's goods that this store may sell; buying opens the goods' detail. */
    private fun showGoods(goods: List<MallGoods>) {
        txv_store_goods_title.visibility = if (goods.isEmpty()) View.GONE else View.VISIBLE
        rv_store_goods.layoutManager = LinearLayoutManager(this)
        rv_store_goods.isNestedScrollingEnabled = false
        // A new adapter is bound on each call; clicks index into the same filtered list the
        // adapter shows.
        val goodsAdapter = StoreGoodsAdapter(goods)
        goodsAdapter.bindToRecyclerView(rv_store_goods)
        // Taps on a row and on its child views both open the goods detail.
        goodsAdapter.setOnItemClickListener { _, _, position -> MallGoodsDetailActivity.start(this, goods[position]) }
        goodsAdapter.setOnItemChildClickListener { _, _, position -> MallGoodsDetailActivity.start(this, goods[position]) }
    }

    private fun showStoreInfo(info: StoreInfo) {
        // Cached first so the phone and favourite taps work from this reply.
        storeInfo = info
        // Resets the title from the reply's name, replacing the one taken from the intent.
        initTitleBar(info.getStoreNameValue(), true)
        txv_store_info_name.text = info.getStoreNameValue()
        txv_store_info_status.text = info.getStoreStatus()
        txv_store_info_service.text = info.getStoreServiceList()?.joinToString(" · ")
        txv_store_info_address.text = info.getStoreAddressInfo()
        txv_store_info_distance.text = info.getTargetDistance()
        txv_store_info_phone.text = info.getStoreMobile()
        txv_store_info_album.text = getString(R.string.format_store_album_size, info.albumSize)
        showFavorite(info.getIsCollected())

        val photoAdapter = StorePhotoAdapter2(info.getStorePhotoList())
        photoAdapter.bindToRecyclerView(rv_store_photo)
        photoAdapter.setOnItemClickListener { _, _, _ -> StoreAlbumActivity.start(this, store.commonCode) }

        // Four functions or more stand as big icons in a row of four; fewer as small ones side by side.
        val functions = info.getStoreFunctionList().orEmpty()
        // With 4 or more functions the grid has 4 columns, so 6 functions take two rows. Below
        // that there is one column per function: 2 functions give 2 columns, and 0 still gives 1,
        // because a grid needs at least one span.
        val functionAdapter: BaseRecyclerAdapter2<StoreFunction, *> =
                if (functions.size >= 4) StoreFourFunctionAdapter(functions) else StoreFunctionAdapter(functions)
        rv_store_function.layoutManager = GridLayoutManager(this, if (functions.size >= 4) 4 else maxOf(functions.size, 1))
        functionAdapter.bindToRecyclerView(rv_store_function)
        // Positions index the same list that was given to the adapter.
        functionAdapter.setOnItemClickListener { _, _, position -> openFunction(functions[position]) }

        val labels = info.storeService?.serviceLabel
        // Game, video and common labels each become a titled row, and rows with no labels are
        // dropped.
        StoreLabelAdapter(listOf(
                StoreLabelInfo(getString(R.string.store_label_game), labels?.gameLabels),
                StoreLabelInfo(getString(R.string.store_label_video), labels?.videoLabels),
                StoreLabelInfo(getString(R.string.store_label_common), labels?.commonLabels)
        ).filterNot { it.labelContentList.isNullOrEmpty() }).bindToRecyclerView(rv_store_label)
    }

    /** Booking a seat and ordering a meal open their screens with the store. */
    private fun openFunction(function: StoreFunction) {
        // Other function types do nothing on tap.
        when (function.functionType) {
            StoreFunctionType.BookSeat -> BookSeatActivity.start(this, store)
            StoreFunctionType.OrderMeal -> OrderMealsActivity.start(this, store)
            else -> {
            }
        }
    }

    private fun showFavorite(collected: Boolean) {
        // The selected state and the text both follow the flag, so the button reads collected or
        // collect.
        txv_store_info_favorite.isSelected = collected
        txv_store_info_favorite.setText(if (collected) R.string.btn_store_collected else R.string.btn_store_collect)
    }

    /** A member who is not signed in signs in first. */
    private fun updateFavorite() {
        // Does nothing until store info has loaded.
        val info = storeInfo ?: return
        if (!UserManager2.lazyInstance.isLoggedIn()) {
            LoginActivity.startLoginSimple(this)
            return
        }
        // Requests the opposite of the cached state. The screen changes only after the request
        // succeeds, whatever Boolean the request returns.
        val collect = !info.getIsCollected()
        addDisposable(UserApi.updateFavoriteStore(store.commonCode, collect).subscribeWith(object : ApiSubscriber2<Boolean>() {
            override fun onSuccess(t: Boolean?) {
                // The cached info takes the new flag, so a later tap starts from the updated
                // state.
                storeInfo = info.copy(collectedFlag = collect)
                showFavorite(collect)
            }
        }))
    }

    /**
     * 分割线
     */
    class RightSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        /**
         * Sets the same right offset on every item, the last one included, and leaves the other
         * sides as the base call set them.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = space
        }

    }

    companion object {
        private const val KEY_STORE = "store"

        /**
         * A null context makes this a no-op.
         */
        fun launch(context: Context?, store: Store) {
            context ?: return
            context.startActivity(Intent(context, StoreInfoActivity::class.java).putExtra(KEY_STORE, store))
        }

        /**
         * A null store makes this a no-op; otherwise it goes through launch.
         */
        fun startActivityStatic(context: Context?, store: Store?) {
            store?.let { launch(context, it) }
        }
    }
}
