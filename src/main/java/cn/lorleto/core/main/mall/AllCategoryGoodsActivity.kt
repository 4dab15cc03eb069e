/*
 * Shows goods by category in a vertical tab strip bound to a non-swipeable pager, with a cart
 * button and count badge. initView wires the cart click, observes the view model's category
 * LiveData, then asks it to load, and each emission rebuilds the pager from parallel name and id
 * lists. The badge is set from two places: the cart count fetched on each resume while logged in,
 * and AddCarEvent posts from the event bus.
 */
package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.manager.UserManager2
import kotlinx.android.synthetic.main.activity_all_category_goods.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllCategoryGoodsActivity : BaseActivity() {
    lateinit var allCategoryViewModel: AllCategoryViewModel

    override fun getLayoutId() = R.layout.activity_all_category_goods

    override fun initView() {
        initTitle("全部分类", true)
        layout_goods_car.setOnClickListener {

            AnalyticsReporter.reportEventWithUser(this, "MALL_AllType_ShoppingCart")
            val data: MutableMap<String, String> = hashMapOf()
            data["SourcePage"] = "all_type"
            AnalyticsReporter.reportEventWithParams(this, "MALL_cart_SW", data)

            if (UserManager2.lazyInstance.isLoggedIn()) {
                MallCarListActivity.start(this)
            } else {
                gotoLogin()
            }
        }

        // The view model is scoped to this activity, and observing with the activity as owner ties
        // the observer to its lifecycle.
        allCategoryViewModel = ViewModelProviders.of(this).get(AllCategoryViewModel::class.java)
        allCategoryViewModel.goodsCategoryLiveData.observe(this, androidx.lifecycle.Observer {
            setupCategoryPages()
        })

        allCategoryViewModel.loadGoodsCategories(this)
    }

    override fun initData() {

    }

    private fun setupCategoryPages() {
        val fragments = mutableListOf<Fragment>()
        // Names and ids are paired by index, so goodsCategoryIds must hold at least as many
        // entries as goodsCategoryNames.
        allCategoryViewModel.goodsCategoryNames.forEachIndexed { index, name ->
            fragments.add(CategoryGoodsFragmentFactory.factory.create(name, allCategoryViewModel.goodsCategoryIds[index]))
        }
        // Every category page stays alive offscreen, so with 8 categories all 8 fragments remain
        // attached and switching tabs never recreates one.
        vp_category.offscreenPageLimit = allCategoryViewModel.goodsCategoryNames.size
        vp_category.setSwipeable(false)
        vp_category.adapter = FragmentListPagerAdapter(supportFragmentManager, fragments)
        tab_category_vertical.setupWithViewPager(vp_category)
        tab_category_vertical.setTabAdapter(MallTabAdapter(allCategoryViewModel.goodsCategoryNames))
        tab_category_vertical.setTabSelectedBackground(R.color.white)

        // An empty category list skips highlighting; otherwise the selected tab is given the white
        // background.
        if (tab_category_vertical.getTabCount() > 0) {
            val index = tab_category_vertical.selectedTabPosition
            tab_category_vertical.getTabAt(index)
                    .setBackground(R.color.white)
        }
    }

    private fun gotoLogin() {
        LoginActivity.startLogin(this)
    }

    companion object {
        fun start(context: Context?) {
            // A null context returns without launching anything.
            context ?: return
            val starter = Intent(context, AllCategoryGoodsActivity::class.java)
            context.startActivity(starter)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCar(addCarEvent: AddCarEvent) {
        val count = addCarEvent.count
        // Count 0 hides the badge, 1 to 99 shows the number, and 100 or more shows "99+", so 150
        // becomes "99+".
        if (count == 0) {
            txv_car_badge.visibility = View.GONE
        } else {
            txv_car_badge.visibility = View.VISIBLE
            if (count <= 99) {
                txv_car_badge.text = "$count"
            } else {
                txv_car_badge.text = "99+"
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Fetching on every resume refreshes the badge after returning from other screens, while a
        // logged-out user keeps the last badge state.
        if(UserManager2.lazyInstance.isLoggedIn()){
            addDisposable(UserApi.getMallCarCount().subscribeWith(object : ApiSubscriber2<Int?>(false) {
                override fun onSuccess(data: Int?) {
                    // A null count leaves the badge unchanged.
                    data?.let {
                        if (data == 0) {
                            txv_car_badge.visibility = View.GONE

                        } else {
                            txv_car_badge.visibility = View.VISIBLE
                            if (data <= 99) {
                                txv_car_badge.text = "$data"
                            } else {
                                txv_car_badge.text = "99+"
                            }

                        }
                    }


                }
                // A business error hides the badge instead of showing a stale count.
                override fun onBusinessError(e: Throwable) {
                    txv_car_badge.visibility = View.GONE
                }


            }))
        }

    }

    /**
     * Returning true marks this activity as an event-bus user, and onAddCar is its subscriber.
     */
    override fun useEventBus() = true


}
