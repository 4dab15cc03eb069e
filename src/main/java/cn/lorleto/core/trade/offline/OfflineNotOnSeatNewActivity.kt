/*
 * Lets a user end a session from a screen that shows the store the session belongs to.
 * Launcher.start packs a UserSurfInfoBody into the Intent, and initView reads it back into
 * userSurfInfoBody, fills the store labels and wires the confirm button to a dialog. Confirming
 * calls UserApi.userOfflineNew with the body's commonCode. On success the screen posts an
 * OfflineRefreshEvent, opens OfflineSuccessActivity with the returned payAmount and closes itself,
 * so the stored body is the state shared between view setup and the request.
 */
package cn.lorleto.core.trade.offline

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.data.OfflineSuccessNew
import cn.lorleto.core.data.OfflineUserInfo
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi

import com.app.uicomponent.util.ResourceHelper2

import org.greenrobot.eventbus.EventBus

class OfflineNotOnSeatNewActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context?, userSurfInfoBody: UserSurfInfoBody) {
            // A null context makes start a no-op instead of building an Intent.
            if (context == null) {
                return
            }
            val starter = Intent(context, OfflineNotOnSeatNewActivity::class.java).apply {
                putExtra(KEY_USER_SURF, userSurfInfoBody)
            }
            context.startActivity(starter)
        }

        const val KEY_USER_SURF = "key_user_surf"
    }

    private var userSurfInfoBody: UserSurfInfoBody? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_offline_not_onseat
    }

    override fun initView() {
        setupTitleBar(
            title = getString(R.string.title_offline),
            isShowBack = true
        )
        // The body is read into the field here because requestOffline and the success handler both
        // take commonCode from this field later.
        userSurfInfoBody = intent.getParcelableExtra(KEY_USER_SURF)
        userSurfInfoBody?.apply {
            findViewById<TextView>(R.id.tv_store_name).text = userSurfInfoBody?.storeName
            findViewById<TextView>(R.id.tv_store_address).text = userSurfInfoBody?.storeName
            // When storeAddress is null, the address label shows the store name instead.
            if (userSurfInfoBody?.storeAddress == null) {
                findViewById<TextView>(R.id.tv_store_address).text = userSurfInfoBody?.storeName
            }else{
                findViewById<TextView>(R.id.tv_store_address).text = userSurfInfoBody?.storeAddress
            }

        }
        findViewById<Button>(R.id.btn_offline_confirm).setOnClickListener {
            showConfirmDialog()
        }
    }

    override fun initData() {

    }

    private fun String.formatOnlineTime(): String{
        return String.format(ResourceHelper2.getString(R.string.format_online_time), this)
    }
    @SuppressLint("StringFormatInvalid")
    private fun showConfirmDialog(){
        CommonDialogBuilder2()
            .setTitle("确认下机?")
            .setContent("确认后将从你的余额里扣除上网费用")
            .setCancelButton(getString(R.string.cancel))
            .setConfirmButton(getString(R.string.confirm)) {
                this.onConfirmDialogOk()
            }
            .showFragment(supportFragmentManager)
    }

    /**
     * The dialog's confirm callback reaches the network request only through this method.
     */
    private fun onConfirmDialogOk(){
        requestOffline()
    }

    private fun requestOffline(){
        addDisposable(
            UserApi.userOfflineNew(
                OfflineUserInfo(userSurfInfoBody?.commonCode!!, "Android"),
                mutableListOf()
            )
                .subscribeWith(object : ApiSubscriber2<OfflineSuccessNew>() {
                    override fun onSuccess(data: OfflineSuccessNew?) {
                        // The event is posted before navigating away and carries false plus the
                        // same commonCode that was sent in the request.
                        EventBus.getDefault().post(
                            OfflineRefreshEvent(
                                false,
                                getUserSurfInfoBody()?.commonCode!!
                            )
                        )
                        // pmsCharge is fixed at 0.0. Only payAmount comes from the response, so a
                        // null response leaves payAmount null.
                        OfflineSuccessActivity.start(
                            this@OfflineNotOnSeatNewActivity, OfflineSuccess(
                                payAmount = data?.payAmount,
                                pmsCharge = 0.0
                            ))
                        // Finishing removes this screen, so going back from the success screen
                        // does not return here.
                        finish()
                    }

                    override fun onBusinessError(e: Throwable) {
                    }
                })
        )
    }

    fun getUserSurfInfoBody(): UserSurfInfoBody? {
        return userSurfInfoBody
    }

    /**
     * Replacing the body changes which commonCode the next offline request and its refresh event
     * use.
     */
    fun setUserSurfInfoBody(userSurfInfoBody: UserSurfInfoBody?) {
        this.userSurfInfoBody = userSurfInfoBody
    }
}
