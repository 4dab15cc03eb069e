/*
 * Shows a card with the user's current store and seat, and turns taps on it into a check of the
 * live online state before opening a checkout screen. Four string fields hold the session data.
 * They are filled either from the fragment arguments in loadArguments or by the host calling
 * updateOnlineInfo, and each path then calls refreshViews to render them. Views are found through
 * the optional view, so a refresh before the layout exists changes nothing. The next refresh after
 * the layout exists renders the stored values.
 */
package cn.lorleto.core.main.home

import app.analytics.AnalyticsReporter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment2
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.UserOnlineStatus
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.trade.offline.OfflineActivity
import cn.lorleto.core.trade.offline.OfflineNewActivity
import cn.lorleto.core.trade.offline.OfflineNotOnSeatActivity
import cn.lorleto.core.trade.offline.OfflineNotOnSeatNewActivity

/**
 * @function: 上机信息提醒
 */
class OnlineInfoFragment : BaseFragment2() {

    /**
     * Only storeName and seatNum are read by refreshViews; commonCode and clientIp are stored
     * alongside them.
     */
    private var commonCode: String? = ""

    private var storeName: String? = ""

    private var seatNum: String? = ""

    private var clientIp: String? = ""


    companion object {

        const val KEY_COMMON_CODE = "common_code"
        const val KEY_STORE_NAME = "store_name"
        const val KEY_SEAT_NUM = "seat_num"
        const val KEY_CLIENT_IP = "client_ip"

        /**
         * Packs the four values into the arguments Bundle under the KEY_ constants so that
         * loadArguments can read them back after the fragment is recreated.
         */
        fun newInstance(
            commCode: String?,
            name: String?,
            num: String?,
            ip: String?
        ): OnlineInfoFragment {
            val fragment = OnlineInfoFragment()

            val args = Bundle()
            args.putString(KEY_COMMON_CODE, commCode)
            args.putString(KEY_STORE_NAME, name)
            args.putString(KEY_SEAT_NUM, num)
            args.putString(KEY_CLIENT_IP, ip)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * fragmentManager is force-unwrapped, so this must only be called while the fragment is
     * attached.
     */
    private fun showDialog(
        title: String,
        content: String,
        btnText: String,
        btnListener: View.OnClickListener? = null
    ) {
        CommonDialogBuilder()
            .setTitle(title)
            .setContent(content)
            .setPositiveButton(btnText, btnListener)
            .showFragment(fragmentManager!!)
    }

    /**
     * Same dialog as showDialog, with the button text fixed to the dialog_known_btn string.
     */
    private fun showTipDialog(title: String, content: String, btnListener: View.OnClickListener?) {
        showDialog(title, content, getString(R.string.dialog_known_btn), btnListener)
    }

    private fun refreshViews() {
        // Views are null when the layout has not been created yet
        val storeNameView = view?.findViewById<TextView>(R.id.tv_online_store_name)
        val tipStartView = view?.findViewById<TextView>(R.id.text_online_tip_start)
        val tipView = view?.findViewById<TextView>(R.id.text_online_tip)
        val tipEndView = view?.findViewById<TextView>(R.id.text_online_tip_end)

        val timeBill = view?.findViewById<TextView>(R.id.text_online_tip_end_time)
        val stateLayout = view?.findViewById<LinearLayout>(R.id.home_online_state_layout)
        val arrow = view?.findViewById<ImageView>(R.id.online_arrow_image)

        val btnOffline = view?.findViewById<Button>(R.id.btn_online_offline)

        storeNameView?.text = storeName
        // An empty or null seat number means a card is open but no seat is taken. The start, end
        // and time labels are hidden and a fixed message replaces the seat text. Otherwise the
        // seat number is shown and the time label is cleared.
        if (seatNum.isNullOrEmpty()) {
            tipStartView?.visibility = View.GONE
            tipEndView?.visibility = View.GONE
            timeBill?.visibility = View.GONE
            tipView?.text = "当前已开卡，暂无上机信息"
        } else {
            tipStartView?.visibility = View.VISIBLE
            tipEndView?.visibility = View.VISIBLE
            timeBill?.visibility = View.VISIBLE
            tipView?.text = seatNum
            timeBill?.text = ""
        }

        // All three targets share one handler. Listeners are set again on every refresh, replacing
        // the previous ones rather than adding to them.
        stateLayout?.setOnClickListener {
            startOfflineActivity()
        }
        btnOffline?.setOnClickListener {
            startOfflineActivity()
        }
        arrow?.setOnClickListener {
            startOfflineActivity()
        }

    }

    /**
     * Reports the analytics event first, then fetches the online state with a dialog transformer
     * wrapped around the request. The subscription is passed to register so that the base class
     * can keep track of it.
     */
    fun startOfflineActivity() {
        AnalyticsReporter.reportEventWithUser(context, "APP_HOME_ONLINE_CARD_CHECKOUT")
        val disposable = UserApi.getUserOnlineState()
                .compose(DialogTransformers.createDialogTransformer(context))
                .subscribeWith(object : ApiSubscriber2<UserSurfInfoBody>(false) {

                    override fun onSuccess(item: UserSurfInfoBody?) {
                        // A null response has no status and falls through to the generic offline
                        // tip.
                        when (item?.getUserStatus()) {
                            UserOnlineStatus.OpenCard -> {
                                OfflineNotOnSeatActivity.start(context, item)
                            }
                            UserOnlineStatus.Online -> {
                                OfflineActivity.start(context)
                            }
                            UserOnlineStatus.OpenCardNew -> {
                                OfflineNotOnSeatNewActivity.start(context, item)
                            }
                            UserOnlineStatus.OnlineNew -> {
                                OfflineNewActivity.start(context, item)
                            }
                            // CloseOffline opens no screen and only shows a dialog with the
                            // disable-offline text.
                            UserOnlineStatus.CloseOffline -> {
                                showDisableOfflineDialog()
                            }
                            else -> {
                                showTipDialog("", getString(R.string.dialog_content_offline), null)
                            }
                        }
                    }

                    // A business error shows the same generic offline tip as an unrecognised
                    // status.
                    override fun onBusinessError(e: Throwable) {
                        showTipDialog("", getString(R.string.dialog_content_offline), null)
                    }
                })
        register(disposable)
    }

    /**
     * Lets the host push new session data after creation. The values are kept even if the view
     * does not exist yet.
     */
    fun updateOnlineInfo(commCode: String?, name: String?, num: String?, ip: String?) {
        commonCode = commCode
        storeName = name
        seatNum = num
        clientIp = ip
        refreshViews()
    }

    override fun getLayoutId(): Int = R.layout.fragment_online_info

    /**
     * getString with a default returns the empty string for a missing key and for an explicit
     * null. For example, newInstance(null, …) leaves commonCode as "" rather than null.
     */
    override fun loadArguments() {
        if (arguments != null) {
            storeName = arguments?.getString(KEY_STORE_NAME, "")
            commonCode = arguments?.getString(KEY_COMMON_CODE, "")
            seatNum = arguments?.getString(KEY_SEAT_NUM, "")
            clientIp = arguments?.getString(KEY_CLIENT_IP, "")
        }
        refreshViews()
    }

    override fun onUiReady() {

    }

    private fun showDisableOfflineDialog() {
        showDialog("", getString(R.string.dialog_content_disable_offline), getString(R.string.dialog_known_btn))
    }

}
