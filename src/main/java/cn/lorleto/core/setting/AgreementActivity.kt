/*
 * Lists the app's legal agreements. Each row opens a fixed document address through
 * AppLinkRouter.openUrl, always passing null and false as the last two arguments. The screen has
 * no data to load, so initData stays empty and all its behaviour is set up in initView.
 */
package cn.lorleto.core.setting

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import com.app.uicomponent.linearlayout.AutoHeightLayout

class AgreementActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            // A null context returns early without starting the activity.
            context ?: return
            context.startActivity(Intent(context, AgreementActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun initView() {
        setupTitleBar(getString(R.string.title_agreement), true)

        // Each row's address is written out in its click listener, so changing a document means
        // editing the matching listener here.
        findViewById<AutoHeightLayout>(R.id.layout_app_agreement).setOnClickListener {
            AppLinkRouter.openUrl(this, "http://docs.example/agreement/appyonghuxy.html", null, false)
        }
        findViewById<AutoHeightLayout>(R.id.layout_app_private).setOnClickListener {
            AppLinkRouter.openUrl(this, "http://docs.example/agreement/yonghuyinsixy.html", null, false)
        }
        findViewById<AutoHeightLayout>(R.id.layout_member).setOnClickListener {
            AppLinkRouter.openUrl(this, "http://docs.example/agreement/wymemberxy.html", null, false)
        }
        findViewById<AutoHeightLayout>(R.id.layout_yulecard).setOnClickListener {
            AppLinkRouter.openUrl(this, "http://docs.example/agreement/yulekaxy.html", null, false)
        }
        findViewById<AutoHeightLayout>(R.id.layout_recharge).setOnClickListener {
            AppLinkRouter.openUrl(this, "http://docs.example/agreement/rechargexy.html", null, false)
        }
    }

    /**
     * This screen loads nothing, since every row's address is fixed in initView.
     */
    override fun initData() {

    }

}
