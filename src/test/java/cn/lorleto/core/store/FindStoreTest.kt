/*
 * Covers the find-store tab on the main screen, with its filter popup and its nearby list driven
 * by location. It also covers the store search with its saved history, the store detail with its
 * functions and favourites, and the store album, all against the seeded stores. build() sets up
 * any activity and records its controller for teardown in reverse, and next() builds the target of
 * the intent a screen just started. The text helpers find and click views by what they show.
 * Location is not read from the device: locate() hands a prepared AMapLocation straight to
 * LocationManager2's listener, and popups are read as the application's latest PopupWindow.
 */
package cn.lorleto.core.store

import android.Manifest
import android.app.Activity
import android.app.Application
import android.provider.Settings
import android.view.View
import androidx.test.core.app.ApplicationProvider
import cn.lorleto.core.R
import cn.lorleto.core.Screens
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.data.Store
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.manager.location.LocationManager2
import cn.lorleto.core.store.bookseat.BookSeatActivity
import cn.lorleto.core.store.detail.StoreAlbumActivity
import cn.lorleto.core.store.detail.StoreInfoActivity
import cn.lorleto.core.store.ordermeals.OrderMealsActivity
import cn.lorleto.core.store.search.SearchActivity
import com.amap.api.location.AMapLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The find-store tab, the store search, the store detail and its album, against the seeded stores. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FindStoreTest {

    private val started = ArrayList<ActivityController<out Activity>>()
    /**
     * The application context, used for popups, permissions and the location setting.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun newInstall() {
        TestServer.resetApp()
        TestServer.start()
    }

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> build(cls: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }.get()

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Reads the intent at once, so the screen must have started it within the click itself.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return build(cls, intent)
    }

    private fun View.shows(text: String) = Screens.find(this, text) != null

    private fun Activity.shows(text: String) = window.decorView.shows(text)

    private fun View.click(text: String) = Screens.click(Screens.find(this, text)!!)

    private fun Activity.click(text: String) = window.decorView.click(text)

    /** The main screen on its find-store tab. */
    private fun findTab(): MainActivity {
        val main = build(MainActivity::class.java)
        main.findViewById<View>(R.id.bottom_navigation_bar).click(main.getString(R.string.title_find_store))
        return main
    }

    private fun store(code: String, name: String) = Store(code, name, null, null, code, null, null, 1, 0, null, 1)

    /**
     * The popup the application showed most recently, which holds the filter's choices.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView

    /** The filter, opened again until its choices have come from the server. */
    private fun filter(main: Activity): View {
        main.click("筛选")
        TestServer.waitFor {
            // When the choice is missing, this dismisses the popup, opens the filter again and
            // returns false. Each poll therefore retries until the popup shows the area choice
            // loaded from the server.
            popup().shows("电竞区") || run { shadowOf(app).latestPopupWindow.dismiss(); main.click("筛选"); false }
        }
        return popup()
    }

    /** A fix from the location SDK, as its listener hears it; a failed one has no coordinates. */
    private fun locate(lng: Double, lat: Double, errorCode: Int = 0) {
        val location = AMapLocation("lbs")
        location.longitude = lng
        location.latitude = lat
        // A nonzero error code marks the fix as failed, which the page treats as having no
        // position, as the first relocation below shows.
        location.errorCode = errorCode
        // Calling the listener directly sets exactly where the member stands, without going
        // through the SDK's own locating.
        LocationManager2.getInstanceLazy().onLocationChanged(location)
    }

    @Test
    fun findTabListsTheStoresAndTheFilterNarrowsThem() {
        val main = findTab()
        TestServer.waitFor { main.shows("示例三号店") }
        // The notice of a store under renovation lies below the first screenful, so the list is
        // scrolled down 200 pixels first.
        main.findViewById<View>(R.id.rv_find_store).scrollBy(0, 200)
        assertTrue(main.shows("门店装修中，暂停订座"))

        filter(main).click("电竞区")
        // Filtering by area drops 示例三号店 and keeps 示例二号店.
        TestServer.waitFor { !main.shows("示例三号店") && main.shows("示例二号店") }
        // Reset brings back the full list while the popup stays open; confirm then closes it.
        popup().click("重置")
        TestServer.waitFor { main.shows("示例三号店") }
        popup().click("确定")
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)

        // A store that takes bookings opens its seat booking; "详情" its detail.
        main.click("示例一号店")
        // next() reads the intent right after each click, so these screens are started without
        // waiting.
        next(main, BookSeatActivity::class.java)
        main.click("详情")
        next(main, StoreInfoActivity::class.java)
    }

    @Test
    fun withoutAPositionTheStoresStillListAndAFixOrdersThoseNearby() {
        val main = findTab()
        TestServer.waitFor { main.shows("示例一号店") && main.shows("未能定位，点击重新定位") }
        // With no position there is no distance to show.
        assertFalse(main.shows("0m"))

        // With the permissions granted and location turned on, the relocation click starts
        // locating, as the 定位中… text shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        main.click("未能定位，点击重新定位")
        assertTrue(main.shows("定位中…"))
        // A failed fix returns the page to the relocation prompt.
        locate(0.0, 0.0, errorCode = 12)
        TestServer.waitFor { main.shows("未能定位，点击重新定位") }

        main.click("未能定位，点击重新定位")
        locate(121.4900, 31.2200)
        // The nearest first: four is where the member stands, one is 2 km away; five, 15 km away, is not near.
        TestServer.waitFor { main.findViewById<View>(R.id.rv_nearby_store).shows("示例四号店") }
        val nearby = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_nearby_store)
        // The first nearby row is the store at the given coordinates, 0m away.
        assertEquals("0m", (nearby.getChildAt(0).findViewById<android.widget.TextView>(R.id.txv_distance)).text.toString())
        // Four stores count as nearby at these coordinates.
        assertEquals(4, nearby.adapter!!.itemCount)
        TestServer.waitFor {
            // The main store list is also ordered by distance, with the nearest store first.
            main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_find_store).getChildAt(0).shows("示例四号店")
        }
    }

    @Test
    fun searchFindsAStoreByNameAndKeepsTheKey() {
        val main = build(MainActivity::class.java)
        main.click("搜索门店")
        val search = next(main, SearchActivity::class.java)
        // Typing part of a name brings name suggestions into the history list before any search
        // runs.
        search.findViewById<android.widget.EditText>(R.id.edt_search).setText("二号")
        TestServer.waitFor { search.findViewById<View>(R.id.rv_search_history).shows("示例二号店") }
        search.findViewById<View>(R.id.rv_search_history).click("示例二号店")
        TestServer.waitFor { search.findViewById<View>(R.id.rv_search).shows("示例二号店") }
        // Running the search stores the store's name as the only saved entry.
        assertEquals(listOf("示例二号店"), SpHelper.instance.loadSearchHistory())
        search.findViewById<View>(R.id.rv_search).click("示例二号店")
        next(search, StoreInfoActivity::class.java)

        main.click("搜索门店")
        val again = next(main, SearchActivity::class.java)
        // Opening the search again shows the saved history.
        assertTrue(again.shows("示例二号店"))
        again.click("清除搜索历史")
        assertFalse(again.shows("示例二号店"))
        // Clearing empties both the screen and the stored history.
        assertEquals(emptyList<String>(), SpHelper.instance.loadSearchHistory())
    }

    @Test
    fun aStorePickedInTheSearchShowsTheStoresAroundIt() {
        val main = findTab()
        main.click("搜索门店")
        val search = next(main, SearchActivity::class.java)
        search.findViewById<android.widget.EditText>(R.id.edt_search).setText("五号")
        TestServer.waitFor { search.findViewById<View>(R.id.rv_search_history).shows("示例五号店") }
        search.findViewById<View>(R.id.rv_search_history).click("示例五号店")
        TestServer.waitFor { search.findViewById<View>(R.id.rv_search).shows("示例五号店") }
        search.findViewById<View>(R.id.rv_search).click("示例五号店")
        // Opened from the find tab, picking a result finishes the search with a result instead of
        // opening the store detail.
        assertTrue(search.isFinishing)
        // The result is delivered to the main screen here, since these activities are built by the
        // test.
        shadowOf(main).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // The nearby section is then centred on the picked store, which is itself 0m away.
        TestServer.waitFor { main.shows("示例五号店附近") && main.findViewById<View>(R.id.rv_nearby_store).shows("0m") }
    }

    @Test
    fun storeDetailShowsTheStoreAndOpensItsFunctions() {
        val from = build(Activity::class.java)
        StoreInfoActivity.launch(from, store("S0001", "示例一号店"))
        val detail = next(from, StoreInfoActivity::class.java)
        TestServer.waitFor { detail.shows("营业中 | 周一到周日24小时营业") }
        // The notice shows its two lines as one text joined by a line break.
        assertTrue(detail.shows("本周末充值满100送20\n新会员首次上机送1小时"))
        assertTrue(detail.shows("火爆"))
        assertTrue(detail.shows("英雄联盟、"))
        detail.click("订座")
        next(detail, BookSeatActivity::class.java)
        detail.click("点餐")
        next(detail, OrderMealsActivity::class.java)
        // The mall's goods the store may sell, each with its way to buying it.
        val goods = detail.findViewById<View>(R.id.rv_store_goods)
        // Scrolls the enclosing ScrollView to the bottom on every poll, so the goods list is
        // brought on screen once it has been filled.
        TestServer.waitFor { (goods.parent.parent as android.widget.ScrollView).fullScroll(View.FOCUS_DOWN); goods.shows("鼠标垫") }
        goods.click("购买")
        next(detail, MallGoodsDetailActivity::class.java)

        // An unknown store code still opens the detail screen, and the refusal shows as a toast.
        StoreInfoActivity.startActivityStatic(from, store("S9999", "不存在的店"))
        next(from, StoreInfoActivity::class.java)
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "门店不存在" }
    }

    @Test
    fun aFavouriteNeedsALoginAndComesFirstInTheList() {
        val from = build(Activity::class.java)
        StoreInfoActivity.launch(from, store("S0005", "示例五号店"))
        val guest = next(from, StoreInfoActivity::class.java)
        // The store's phone number showing marks the detail as loaded.
        TestServer.waitFor { guest.shows("021-00000005") }
        guest.click("收藏")
        // A guest tapping favourite is sent to login instead.
        next(guest, LoginActivity::class.java)

        // Signs in, then opens the detail again so it loads for the member.
        TestServer.login("13900000901")
        StoreInfoActivity.launch(from, store("S0005", "示例五号店"))
        val detail = next(from, StoreInfoActivity::class.java)
        TestServer.waitFor { detail.shows("021-00000005") }
        detail.click("收藏")
        TestServer.waitFor { detail.shows("已收藏") }

        val main = findTab()
        TestServer.waitFor { main.shows("示例五号店") }
        val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_find_store)
        // The favourite store comes first in the find-store list and carries the favourite mark.
        assertTrue(list.getChildAt(0).shows("示例五号店"))
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.iv_favorite).visibility)
    }

    @Test
    fun albumTurnsByAreaAndShowsAPhotoFullScreen() {
        val from = build(Activity::class.java)
        StoreInfoActivity.launch(from, store("S0001", "示例一号店"))
        val detail = next(from, StoreInfoActivity::class.java)
        TestServer.waitFor { detail.shows("相册（7张）") }
        detail.click("相册（7张）")
        val album = next(detail, StoreAlbumActivity::class.java)
        // The counter reads position over the album's seven photos.
        TestServer.waitFor { album.shows("1/7") }
        album.click("电竞区")
        // Tapping an area jumps straight to its photos, here the sixth of seven.
        assertTrue(album.shows("6/7"))
        // Tapping the photo opens a full-screen viewer dialog, and tapping its image closes it
        // again.
        Screens.click(album.findViewById(R.id.iv_album_photo))
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        Screens.click(viewer.findViewById(R.id.iv_transferee))
        assertFalse(viewer.isShowing)
    }
}
