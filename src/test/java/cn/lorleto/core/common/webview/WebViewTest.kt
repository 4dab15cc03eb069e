/*
 * Checks the bridge that the app's web pages call into: a page is opened the way the app opens
 * one, from a host screen through AppLinkRouter, and its platform WebView is dug out of
 * layout_webview_root. Each test then fetches the object registered as "appObject" and calls its
 * methods directly, as page script would, reading the outcome from started intents, the title
 * view, javascript: URLs the bridge loads back, logs and toasts. Every launched activity is kept
 * in controllers and torn down after the test, and the app is reset to a logged-out install before
 * it.
 */
package cn.lorleto.core.common.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.TestServer
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.jsapi.JavaScriptAPI
import cn.lorleto.core.data.jsapi.JsCallNativeAPI
import cn.lorleto.core.main.MainActivity
import cn.lorleto.core.main.mall.MallGoodsDetailActivity
import cn.lorleto.core.point.PointTaskActivity
import cn.lorleto.core.setting.AgreementActivity
import cn.lorleto.core.setting.authcard.NoAuthCardActivity
import cn.lorleto.core.yulecard.YuLeCardActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    /**
     * Every activity start() launches, so destroy() can tear all of them down after each test.
     */
    private val controllers = mutableListOf<ActivityController<Activity>>()

    @Before
    fun newInstall() = TestServer.resetApp()

    /**
     * Reversed, so the most recently started screen is destroyed first, before the ones that
     * launched it.
     */
    @After
    fun destroy() = controllers.reversed().forEach { it.pause().stop().destroy() }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // Launches whatever class an intent names, so intents the app started can be run in turn;
        // the unchecked cast fails at once if the class is not an Activity. Idling afterwards runs
        // work posted during setup, such as the first page load.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        controllers.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The page AppLinkRouter.openWebUrl opens from a screen of the app. */
    private fun openWeb(url: String, fullScreen: Boolean = false): Activity {
        // The agreement screen only serves as a real activity to open the page from; the intent
        // openWebUrl starts is then launched itself, and fullScreen decides which bridge type the
        // page gets.
        val host = start(Intent(app, AgreementActivity::class.java))
        AppLinkRouter.openWebUrl(host, url, null, fullScreen)
        return start(shadowOf(host).nextStartedActivity)
    }

    /** The platform web view the X5 view falls back to here. */
    private fun Activity.webView(): android.webkit.WebView {
        // Follows first children down until a WebView turns up; this needs each step on that chain
        // to be a ViewGroup, or the cast throws.
        var v: View = findViewById<ViewGroup>(R.id.layout_webview_root).getChildAt(0)
        while (v !is android.webkit.WebView) v = (v as ViewGroup).getChildAt(0)
        return v
    }

    /**
     * The object the page registered with addJavascriptInterface under that name, as Robolectric's
     * shadow recorded it.
     */
    private fun Activity.appObject() = shadowOf(webView()).getJavascriptInterface("appObject")

    /**
     * Takes the next started intent off the shadow's queue, so each call reads a new one; it
     * throws if nothing was started.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun agreementOpensInTheAppsWebView() {
        val agreements = start(Intent(app, AgreementActivity::class.java))
        agreements.findViewById<View>(R.id.layout_app_agreement).performClick()
        val page = start(shadowOf(agreements).nextStartedActivity)
        // lastLoadedUrl is the last URL handed to loadUrl on this WebView.
        assertEquals("http://docs.example/agreement/appyonghuxy.html", shadowOf(page.webView()).lastLoadedUrl)
        assertTrue(page.appObject() is JsCallNativeAPI)
    }

    @Test
    fun pageJumpsOpenTheScreensTheyName() {
        val page = openWeb("http://h5.example/act.html?actId=7")
        val bridge = page.appObject() as JsCallNativeAPI
        // Member pages ask for a bound card first.
        bridge.nativeJump("wangyoo://my/coupon")
        // The app was reset to a logged-out state, so the coupon link is stopped at the card gate.
        assertEquals(NoAuthCardActivity::class.java.name, page.next())
        bridge.nativeJump("wangyoo://mall/goodsDetail?goodsId=12")
        val goods = shadowOf(page).nextStartedActivity
        assertEquals(MallGoodsDetailActivity::class.java.name, goods.component!!.className)
        // The goodsId query value becomes the id of the MallGoods passed under "goods": 12 here.
        assertEquals(12, goods.getParcelableExtra<MallGoods>("goods")!!.id)
        // A title link changes this page in place rather than starting a screen; the change is
        // posted, hence the idle before reading the title.
        bridge.nativeJump("wangyoo://Myhome/sw?title=周年庆")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("周年庆", page.findViewById<TextView>(R.id.txv_title).text.toString())
        // nativeJumpPage takes JSON whose jumpPage holds the link; the home link starts
        // MainActivity and closes the page.
        bridge.nativeJumpPage("{\"jumpPage\":\"wangyoo://app/home\"}")
        assertEquals(MainActivity::class.java.name, page.next())
        assertTrue(page.isFinishing)
    }

    @Test
    fun pageCountsItsEventsWithTheirTime() {
        (openWeb("http://h5.example/act.html").appObject() as JsCallNativeAPI).trackEvent("ACT_SHARE_SW")
        // The logged message must start with the event name followed by a map whose event_time
        // begins with a four-digit year.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg.matches(Regex("ACT_SHARE_SW \\{.*event_time=\\d{4}-.*")) })
    }

    @Test
    fun pageAsksTheAppForItsVersionAndTheMember() {
        val page = openWeb("http://h5.example/act.html")
        val bridge = page.appObject() as JsCallNativeAPI
        bridge.getUserLoginInfo("onLogin")
        // The bridge answers by loading javascript:callback("...") with its JSON escaped as a
        // string argument; a logged-out member reports isLogin false.
        assertTrue(shadowOf(page.webView()).lastLoadedUrl.startsWith("javascript:onLogin(\"{\\\"isLogin\\\":false"))
        bridge.getAppVersion("onVersion")
        assertEquals("javascript:onVersion(\"1.0.0\")", shadowOf(page.webView()).lastLoadedUrl)
        // a link has led to another site: its page gets no member data
        page.webView().loadUrl("http://other.example/page.html")
        bridge.getUserLoginInfo("onLogin")
        // The last loaded URL is still the other site's page, so no javascript: answer with member
        // data was loaded for it.
        assertEquals("http://other.example/page.html", shadowOf(page.webView()).lastLoadedUrl)
    }

    @Test
    fun pageOpensAnotherPageAndGoesBack() {
        val page = openWeb("http://h5.example/a.html")
        val bridge = page.appObject() as JsCallNativeAPI
        bridge.openNewWebView("http://h5.example/b.html")
        // openNewWebView starts a second page screen that loads the given URL, and nativeBack then
        // finishes the first.
        assertEquals("http://h5.example/b.html", shadowOf(start(shadowOf(page).nextStartedActivity).webView()).lastLoadedUrl)
        bridge.nativeBack("")
        assertTrue(page.isFinishing)
    }

    @Test
    fun fullScreenPageRetitlesItselfAndChecksTheCard() {
        // A full-screen page registers a JavaScriptAPI bridge rather than the JsCallNativeAPI of
        // ordinary pages.
        val page = openWeb("http://h5.example/vip.html", fullScreen = true)
        val bridge = page.appObject() as JavaScriptAPI
        bridge.nativeJump("wangyoo://Myprize/sw")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("我的奖品", page.findViewById<TextView>(R.id.txv_title).text.toString())
        // The prize page hides the share button but keeps its space, INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.btn_share).visibility)
        bridge.nativeJump("wangyoo://vipCity?3")
        // Without a bound card the vipCity link leads to the card gate.
        assertEquals(NoAuthCardActivity::class.java.name, page.next())
    }

    @Test
    fun membersLinksOpenTheirPointTasksAndCards() {
        // Prefix plus a value from 10_000_000 up to 99_999_998 gives an 11-digit mobile, a fresh
        // member on each run; login through the server leaves this member with a card, so the
        // links below pass the gate.
        TestServer.login("136" + (10_000_000 + (Math.random() * 89_999_999).toLong()))
        val page = openWeb("http://h5.example/act.html")
        (page.appObject() as JsCallNativeAPI).nativeJump("wangyoo://creditCity")
        assertEquals(PointTaskActivity::class.java.name, page.next())
        val vip = openWeb("http://h5.example/vip.html", fullScreen = true)
        (vip.appObject() as JavaScriptAPI).nativeJump("wangyoo://vipCity?2013")
        val cards = shadowOf(vip).nextStartedActivity
        assertEquals(YuLeCardActivity::class.java.name, cards.component!!.className)
        // The query after vipCity? is passed on unchanged as the card_type extra.
        assertEquals("2013", cards.getStringExtra("card_type"))
    }

    @Test
    fun feedbackPageUploadsAChosenFileUpTo5M() {
        val host = start(Intent(app, AgreementActivity::class.java))
        FeedBackWebViewActivity.launch(host, "http://h5.example/feedback.html")
        val page = start(shadowOf(host).nextStartedActivity)
        val web = page.webView()
        val chosen = mutableListOf<Array<Uri>?>()
        // Asks for images, one file at a time, as a page's file input would.
        val images = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Calls the page's WebChromeClient the way the WebView would; every answer, null included,
        // is appended to chosen.
        val chooser = { shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { chosen.add(it) }, images) }

        val small = File(page.cacheDir, "shot.png").apply { writeBytes(ByteArray(1024)) }
        chooser()
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals("image/*", request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(small)))
        // A 1024-byte file is under the limit, so the callback gets a one-element array holding
        // its Uri.
        assertEquals(Uri.fromFile(small), chosen.last()!!.single())

        // 6 * 1024 * 1024 = 6,291,456 bytes, above the 5M limit, so the callback gets null and the
        // page shows its size toast.
        val big = File(page.cacheDir, "video.mp4").apply { writeBytes(ByteArray(6 * 1024 * 1024)) }
        chooser()
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(big)))
        assertNull(chosen.last())
        assertEquals("上传文件不能超过5M", ShadowToast.getTextOfLatestToast())
    }
}
