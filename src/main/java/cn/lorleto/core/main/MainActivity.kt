package cn.lorleto.core.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.event.LogoutEvent
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.main.message.MainTabEvent
import cn.lorleto.core.manager.UserManager2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home container: hosts MainFragment with its four tabs, and ends the session on a LogoutEvent.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        if (supportFragmentManager.findFragmentById(R.id.main_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, MainFragment.create()).commit()
        }
    }

    /**
     * The session ends on this device (there is no logout call to the server) and the home tab
     * shows; when the server refused the session the member is asked to log in again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Each refused call posts an event: only the first one, while still logged in, acts.
        if (event.tokenInvalid && !UserManager2.lazyInstance.isLoggedIn()) return
        UserManager2.lazyInstance.saveLoginResponse(null)
        UserManager2.lazyInstance.setToken(null)
        EventBus.getDefault().post(MainTabEvent(MainFragment.HOME_INDEX))
        // Single task: starting it again closes the screens opened over it (settings).
        if (event.tokenInvalid) LoginActivity.startLoginSimple(this) else start(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
