/*
 * Lets a member log off a session. The store's name and address come either from a
 * UserSurfInfoBody passed in the intent or, without one, from UserApi.getUserOnlineState, and bind
 * keeps that body for later. The confirm button opens a dialog whose confirm action calls
 * requestOffline, which needs the kept body's commonCode and does nothing until one is bound. A
 * successful log-off posts an OfflineRefreshEvent, opens OfflineSuccessActivity with the server's
 * answer and closes this page.
 */
package cn.lorleto.core.trade.offline

import android.content.Context
import android.content.Intent
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import org.greenrobot.eventbus.EventBus

/**
 * Logging off in a store of the old charging system, online on a seat or not (OfflineNotOnSeatActivity):
 * the store, then, once confirmed, the log-off paid from the balance. Without the member's surf state
 * it is read first.
 */
class OfflineActivity : BaseActivity() {

    companion object {
        private const val KEY_USER_SURF = "key_user_surf"

        /**
         * Starts without a surf state, so initData reads it from the server.
         */
        fun start(context: Context?) = start(context, null)

        fun start(context: Context?, userSurfInfoBody: UserSurfInfoBody?) {
            context?.startActivity(Intent(context, OfflineActivity::class.java).putExtra(KEY_USER_SURF, userSurfInfoBody))
        }
    }

    /**
     * Set only by bind. While it is null, confirming in the dialog sends nothing.
     */
    private var userSurfInfoBody: UserSurfInfoBody? = null

    override fun getLayoutId(): Int = R.layout.activity_offline_not_onseat

    override fun initView() {
        setupTitleBar(getString(R.string.title_offline))
        findViewById<TextView>(R.id.btn_offline_confirm).setOnClickListener {
            CommonDialogBuilder2()
                .setTitle("确认下机?")
                .setContent("确认后将从你的余额里扣除上网费用")
                .setCancelButton(getString(R.string.cancel))
                .setConfirmButton(getString(R.string.confirm)) { requestOffline() }
                .showFragment(supportFragmentManager)
        }
    }

    override fun initData() {
        // A body passed by the launcher skips the network read entirely.
        val body: UserSurfInfoBody? = intent.getParcelableExtra(KEY_USER_SURF)
        if (body != null) {
            bind(body)
            return
        }
        addDisposable(UserApi.getUserOnlineState()
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<UserSurfInfoBody>() {
                override fun onSuccess(t: UserSurfInfoBody?) {
                    // A null answer leaves the page unbound, and a later log-off tap then returns
                    // early.
                    t?.let { bind(it) }
                }
            }))
    }

    private fun bind(body: UserSurfInfoBody) {
        userSurfInfoBody = body
        findViewById<TextView>(R.id.tv_store_name).text = body.storeName
        // When no address is known, the store name fills the address line instead.
        findViewById<TextView>(R.id.tv_store_address).text = body.storeAddress ?: body.storeName
    }

    private fun requestOffline() {
        // Without a bound surf state there is no commonCode to send, so the tap is ignored without
        // any message.
        val commonCode = userSurfInfoBody?.commonCode ?: return
        addDisposable(UserApi.userOffline(commonCode)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<OfflineSuccess>() {
                override fun onSuccess(t: OfflineSuccess?) {
                    // Posted before this page finishes, so screens showing the online state can
                    // refresh. The value false marks the member as no longer online in the store
                    // with this commonCode.
                    EventBus.getDefault().post(OfflineRefreshEvent(false, commonCode))
                    OfflineSuccessActivity.start(this@OfflineActivity, t)
                    finish()
                }
            }))
    }
}
