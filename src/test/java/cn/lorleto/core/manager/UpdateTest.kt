package cn.lorleto.core.manager

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.TestServer
import cn.lorleto.core.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private var main: ActivityController<MainActivity>? = null

    @Before
    fun newInstall() {
        TestServer.start()
        TestServer.resetApp()
    }

    @After
    fun destroy() {
        main?.pause()?.stop()?.destroy()
    }

    @Test
    fun startOffersTheServersNewerVersionForDownload() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1. 账号与安全：可更换绑定手机号\n2. 修复已知问题",
            dialog.findViewById<TextView>(R.id.tv_force_update_content).text.toString())
        dialog.findViewById<View>(R.id.btn_force_version_ok).performClick()
        val download = shadowOf(main!!.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://api-app.vendor.example/app/appDownload2.html?channelCode=app", download.dataString)
    }
}
