/*
 * Shows the app's about screen. Tapping the contact row sends an analytics event and then opens
 * ContactUsActivity. Tapping the update row sends its own event and asks UpdateManager to run an
 * update check with a toast. The version row shows the name that AppLinkRouter reports, and the
 * update row's badge comes from a stored flag that is read once, when the view is set up.
 */
package cn.lorleto.core.setting

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.preferences.SpHelper
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.manager.update.UpdateManager
import com.app.uicomponent.linearlayout.AutoHeightLayout

class AboutUsActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing when the context is null, so callers can pass a nullable context without
         * checking it first.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }

    override fun initView() {
        setupTitleBar(getString(R.string.title_setting_aboutus), true)

        findViewById<AutoHeightLayout>(R.id.layout_contact).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "ABOUT_CONTACT")
            ContactUsActivity.start(this)
        }

        // The version name is set once in initView and is not refreshed while the screen stays
        // open.
        findViewById<AutoHeightLayout>(R.id.layout_version).setContent(AppLinkRouter.getVersionName())

        findViewById<AutoHeightLayout>(R.id.layout_update).setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "ABOUT_UPDATE")
            UpdateManager.getInstance().checkUpdateWithToast(this, true)
        }

        // Show the badge when a newer version has been detected earlier
        val hasNewVersion = SpHelper.getInstance().get("has_new_version", false) ?: false
        // The flag falls back to false when the key is missing or the stored value comes back
        // null, so the badge stays hidden by default.
        findViewById<AutoHeightLayout>(R.id.layout_update).setNotifyShow(hasNewVersion)
    }

    override fun initData() {

    }

}
