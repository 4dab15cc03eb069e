/*
 * Shows the masked mobile number from the arguments; btn_completed starts MainActivity and
 * finishes the host activity.
 */
package cn.lorleto.core.login

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.main.MainActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.fragment_bind_success.*

class BindSuccessFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_success
    }

    override fun refresh() {
    }

    override fun initData() {
        // Requires a KEY_MOBILE string argument; a missing value throws at the !! before masking.
        txv_mobile.text = AppLinkRouter.maskMobile(mobile = arguments?.getString(KEY_MOBILE)!!)

        btn_completed.setOnClickListener {
            MainActivity.start(context)
            activity!!.finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    companion object {
        const val KEY_MOBILE = "mobile"
    }
}
