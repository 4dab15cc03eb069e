/*
 * Walks the mall under Robolectric against TestServer: the cart, buying at once, paying by coupon,
 * Alipay or points, addresses, categories, specs and stores. The 1600dp-high screen lets
 * RecyclerViews lay out more rows at once, so rows lower in a list can be found by their text.
 * host() gives a blank FragmentActivity to start pages from. next() waits for and consumes each
 * started intent, checks its class and builds that page, recording its controller in started for
 * destroy(). Bottom sheets and dialogs are reached through clickInDialog. Results from pages
 * started for a result are handed back by hand with receiveResult.
 */
package cn.lorleto.core.main

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import android.view.View
import android.widget.EditText
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.main.mall.AllCategoryGoodsActivity
import cn.lorleto.core.main.mall.MallAddressAddActivity
import cn.lorleto.core.main.mall.MallAddressManagerActivity
import cn.lorleto.core.main.mall.MallFragment
import cn.lorleto.core.setting.UserDetailActivity
import org.robolectric.shadows.ShadowToast
import cn.lorleto.core.main.mall.MallCarListActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.main.mall.MallImmediateOrderConfirmActivity
import cn.lorleto.core.main.mall.MallStoreListActivity
import cn.lorleto.core.store.detail.StoreInfoActivity
import cn.lorleto.core.trade.order.mall.MallPaySuccessActivity
import cn.lorleto.core.trade.order.mall.MallPayWaitActivity
import cn.lorleto.core.trade.order.mall.MallSelectPayTypeActivity
import cn.lorleto.core.trade.order.TradeOrderListActivity
import cn.lorleto.core.trade.order.mall.MallOrderDetailActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The mall: goods, cart, buying and paying. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MallTest {

    /**
     * Controllers of every page a test built. destroy() tears them down in reverse order.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    /**
     * Only resetApp runs here. The two tests that log no one in call TestServer.start()
     * themselves.
     */
    @Before
    fun newInstall() = TestServer.resetApp()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Pages here often start only after a server answer. peek waits without taking the intent
        // off the queue.
        TestServer.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()
    }

    /**
     * A bare activity whose only use is to start the mall's pages through their own start helpers.
     */
    private fun host(): Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { started.add(it) }.get()

    private fun Activity.shows(text: String) = Screens.find(window.decorView, text) != null

    private fun Activity.click(text: String) = Screens.click(Screens.find(window.decorView, text)!!)

    /** A view with this text in the sheet or dialog shown last. */
    private fun clickInDialog(text: String) {
        // The sheet opens after the tap, so the test waits until the latest dialog is showing
        // before searching its window.
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        Screens.click(Screens.find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!)
    }

    @Test
    fun goodsOfAnOrderGoIntoTheCart() {
        TestServer.login("13900000200")
        val from = host()
        // mallPageId makes the order list open on its mall orders.
        TradeOrderListActivity.startWithPage(from, TradeOrderListActivity.mallPageId)
        val list = next(from, TradeOrderListActivity::class.java)
        TestServer.waitFor { list.shows("机械键盘") }
        list.click("机械键盘")
        val order = next(list, MallOrderDetailActivity::class.java)
        TestServer.waitFor { order.shows("机械键盘") }
        order.click("机械键盘")
        val goods = next(order, MallGoodsDetailActivity::class.java)
        TestServer.waitFor { goods.shows("¥199") }
        goods.click("加入购物车")
        // The page's button only opens the sheet. The sheet's button with the same text is what
        // adds the goods.
        clickInDialog("加入购物车")
        // The cart badge gets its text only once the add has answered.
        TestServer.waitFor { goods.findViewById<TextView>(R.id.txv_car_badge).text.isNotEmpty() }
        goods.findViewById<View>(R.id.layout_goods_car).performClick()
        val cart = next(goods, MallCarListActivity::class.java)
        // One keyboard at ¥199 is chosen.
        TestServer.waitFor { cart.shows("机械键盘") && cart.shows("已选1件 合计：¥199") }
        // Raising the quantity to 2 doubles the total to 2 × ¥199 = ¥398, while the chosen count
        // stays at one item.
        cart.findViewById<View>(R.id.addbutton).performClick()
        TestServer.waitFor { cart.shows("已选1件 合计：¥398") }
        cart.click("删除")
        // Deleting the only row leaves the cart's empty message.
        TestServer.waitFor { cart.shows("购物车还是空的") }
    }

    /** A goods' detail page, opened as the order detail and the web pages open it. */
    private fun goods(id: Int): MallGoodsDetailActivity {
        val from = host()
        // Only the id changes between tests. The other fields are the same empty, zero or one
        // values for every goods.
        MallGoodsDetailActivity.start(from, MallGoods(id, 0, "", "", "", 0.0, 0.0, 0, 1, 1, 1))
        return next(from, MallGoodsDetailActivity::class.java)
    }

    /** Buys one of the goods at once, from its page: the confirm page. */
    private fun buyNow(goods: MallGoodsDetailActivity, price: String): MallImmediateOrderConfirmActivity {
        // Waiting for the price means the page has loaded before its buy button is tapped.
        TestServer.waitFor { goods.shows(price) }
        goods.click("立即购买")
        // As with the cart, the page's button opens the spec sheet and the sheet's button
        // confirms.
        clickInDialog("立即购买")
        return next(goods, MallImmediateOrderConfirmActivity::class.java)
    }

    @Test
    fun goodsPaidByACouponWithAnAddressAddedOnTheWay() {
        TestServer.login("13900001201")
        // Goods 4 costs ¥3, and this member has a coupon for it.
        val confirm = buyNow(goods(4), "¥3")
        TestServer.waitFor { confirm.shows("添加收货地址") }
        confirm.click("添加收货地址")
        val add = next(confirm, MallAddressAddActivity::class.java)
        // Fills the address form field by field with each id's value.
        listOf(R.id.et_address_name to "王芳", R.id.et_address_phone to "13900001201", R.id.et_address_province to "示例省",
            R.id.et_address_city to "示例市", R.id.et_address_detail to "三号路 3 号").forEach { (id, text) ->
            add.findViewById<EditText>(id).setText(text)
        }
        add.click("保存")
        // Saving finishes the add page, which leaves its result intent set.
        TestServer.waitFor { add.isFinishing }
        // nextStartedActivityForResult supplies the request the confirm page made, so the result
        // reaches the right handler.
        shadowOf(confirm).receiveResult(shadowOf(confirm).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        // The new address is shown, and the coupon takes off the whole ¥3.
        TestServer.waitFor { confirm.shows("王芳 13900001201") && confirm.shows("-¥3") }
        confirm.click("提交订单")
        // Nothing is left to pay, so submitting leads straight to the success page, with no choice
        // of pay type.
        val paid = next(confirm, MallPaySuccessActivity::class.java)
        TestServer.waitFor { paid.shows("支付成功") }
        paid.click("查看订单")
        val order = next(paid, MallOrderDetailActivity::class.java)
        TestServer.waitFor { order.shows("待发货") }
        // The order's total is the goods' price, though the coupon paid all of it.
        assertEquals("¥3", order.findViewById<View>(R.id.layout_order_mall_order_price).findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun alipayLeavesTheOrderUnpaidAndOffersPayingAgain() {
        TestServer.login("13900000200")
        val confirm = buyNow(goods(3), "¥199")
        // The amount to pay is ¥179, below the ¥199 price, and this amount carries over to the pay
        // type page.
        TestServer.waitFor { confirm.shows("周敏 13900000200") && confirm.shows("¥179") }
        confirm.click("提交订单")
        val payType = next(confirm, MallSelectPayTypeActivity::class.java)
        TestServer.waitFor { payType.shows("¥179") && payType.shows("支付宝") }
        payType.click("确认支付")
        // Paying by Alipay leads to the waiting page, and the order stays unpaid.
        val wait = next(payType, MallPayWaitActivity::class.java)
        wait.click("更换支付方式")
        // Changing the pay type opens a new pay type page for the same order, with the same ¥179.
        val again = next(wait, MallSelectPayTypeActivity::class.java)
        TestServer.waitFor { again.shows("¥179") }
    }

    @Test
    fun profileAddressesAreAddedEditedAndDeleted() {
        TestServer.login("13900001202")
        val from = host()
        from.startActivity(android.content.Intent(from, UserDetailActivity::class.java))
        val profile = next(from, UserDetailActivity::class.java)
        // The location row on the profile opens the address list.
        profile.findViewById<View>(R.id.layout_location).performClick()
        val addresses = next(profile, MallAddressManagerActivity::class.java)
        TestServer.waitFor { addresses.shows("还没有收货地址") }
        addresses.click("新增收货地址")
        val add = next(addresses, MallAddressAddActivity::class.java)
        listOf(R.id.et_address_name to "李雷", R.id.et_address_phone to "13900001202", R.id.et_address_province to "示例省",
            R.id.et_address_city to "示例市", R.id.et_address_detail to "四号路 4 号").forEach { (id, text) ->
            add.findViewById<EditText>(id).setText(text)
        }
        // Tags the address with the "公司" label, which the list then shows.
        add.click("公司")
        add.click("保存")
        TestServer.waitFor { add.isFinishing }
        // Hands the add page's result back to the list, paired with the list's request.
        shadowOf(addresses).receiveResult(shadowOf(addresses).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        TestServer.waitFor { addresses.shows("李雷 13900001202") && addresses.shows("公司") }
        addresses.findViewById<View>(R.id.iv_mall_order_edit_address).performClick()
        val edit = next(addresses, MallAddressAddActivity::class.java)
        // Seven digits is not a whole mobile number, so saving is refused with a toast and the
        // edit is not kept.
        edit.findViewById<EditText>(R.id.et_address_phone).setText("1390000")
        edit.click("保存")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "手机号码格式不正确" }
        // Deleting asks for confirmation in a dialog. Only after "确定" does the list go back to
        // empty.
        addresses.click("删除")
        clickInDialog("确定")
        TestServer.waitFor { addresses.shows("还没有收货地址") }
    }

    @Test
    fun categoriesListTheirGoods() {
        TestServer.start()
        val from = host()
        AllCategoryGoodsActivity.start(from)
        val all = next(from, AllCategoryGoodsActivity::class.java)
        TestServer.waitFor { all.shows("零食饮料") && all.shows("鼠标垫") }
        // Choosing another category loads its goods.
        all.click("上网卡券")
        TestServer.waitFor { all.shows("十元上网券") }
        all.click("十元上网券")
        val goods = next(all, MallGoodsDetailActivity::class.java)
        TestServer.waitFor { goods.shows("¥9.90") }
    }

    @Test
    fun aSoldOutSpecCannotBeChosenAndTheLimitHolds() {
        TestServer.login("13900001203")
        val goods = goods(2)
        TestServer.waitFor { goods.shows("¥129") }
        goods.click("加入购物车")
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        // Looks the value up again in the sheet on every call, so each check reads the view as it
        // is then.
        fun spec(name: String) = Screens.find(sheet.window!!.decorView, name)!!
        // black and USB are chosen first: a value of another colour or port is chosen once they are not
        spec("黑色").performClick()
        spec("USB").performClick()
        spec("白色").performClick()
        // With white chosen, USB is disabled and 3.5mm is enabled.
        TestServer.waitFor { !spec("USB").isEnabled && spec("3.5mm").isEnabled }
        spec("3.5mm").performClick()
        // Two taps on plus go past the quantity this spec allows, and the refusal comes as a
        // toast.
        repeat(2) { sheet.findViewById<View>(R.id.addbutton)!!.performClick() }
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "超出可购买数量" }
    }

    @Test
    fun goodsForSomeStoresListThem() {
        TestServer.login("13900001204")
        val goods = goods(4)
        // Goods 4 is limited to one store, and tapping that line opens the store list.
        TestServer.waitFor { goods.shows("限1家门店可用") }
        goods.click("限1家门店可用")
        val stores = next(goods, MallStoreListActivity::class.java)
        // The heading's count of 1 matches the one store listed.
        TestServer.waitFor { stores.shows("适用门店(1)") && stores.shows("示例一号店") }
        stores.click("示例一号店")
        next(stores, StoreInfoActivity::class.java)
    }

    @Test
    fun pointsGoodsNeedEnoughPoints() {
        TestServer.login("13900001205")
        // Goods 6 is priced in points, and the confirm page asks for 100 of them.
        val confirm = buyNow(goods(6), "100积分")
        TestServer.waitFor { confirm.shows("使用100积分") }
        confirm.click("提交订单")
        // The server refuses the order, and the refusal comes as a toast.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "积分不足" }
    }

    @Test
    fun mallPageShowsItsSectionsAndOpensAllCategories() {
        TestServer.start()
        val page = host() as FragmentActivity
        // commitNow adds the fragment at once, so its views exist before the wait starts.
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, MallFragment.createInstance()).commitNow()
        TestServer.waitFor { page.shows("全部分类") && page.shows("精选好物") && page.shows("鼠标垫") }
        page.click("全部分类")
        next(page, AllCategoryGoodsActivity::class.java)
    }
}
