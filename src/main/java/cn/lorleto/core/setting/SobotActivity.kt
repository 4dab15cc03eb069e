/*
 * Hosts a SobotChatFragment on a single screen: initView sets a white status bar, builds the
 * chat's setup Bundle through SobotHelper and places the fragment into fl_container, replacing
 * whatever that container held.
 */
package cn.lorleto.core.setting

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.StatusBarUtil
import cn.lorleto.core.common.util.replaceFragment
import cn.lorleto.core.manager.helper.SobotHelper
import com.sobot.chat.conversation.SobotChatFragment

class SobotActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_sobot
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        val info = SobotHelper.createSobotInfoBundle()
        val fragment = SobotChatFragment.newInstance(info)
        replaceFragment(fragment, R.id.fl_container)
    }

    override fun onAfterInit() {

    }

    companion object Launcher {
        fun start(context : Context?){
            // A null context makes start do nothing.
            context?:return
            context.startActivity(Intent(context,SobotActivity::class.java))
        }
    }

}
