/*
 * Shows the user's point total and any expiring points, and links to the help page, the point
 * detail screen and the exchange-record web page. initView sets up the click handlers, gets
 * PointAccountViewModel, observes its two LiveData streams and then asks it for the exchange URL.
 * onResume asks for the account again each time the screen returns to the foreground.
 * scoreExchangeUrl is shared state: the ViewModel's URL stream fills it, and so does a direct
 * UserApi request when the record row is tapped while it is still empty.
 */
package cn.lorleto.core.point

import app.analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.PointScoreUrl
import cn.lorleto.core.data.api.UserApi
import kotlinx.android.synthetic.main.activity_point_center.*

/**
 * description:点币中心
 */
class PointCenterActivity : BaseActivity() {

    // Assigned in initView and read in onResume, so initView must run before the first onResume.
    lateinit var pointCenterViewModel: PointAccountViewModel

    //点币兑换页面URL
    private var scoreExchangeUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_point_center
    }

    override fun initView() {
        setBackBtn(getString(R.string.title_point_center), true)

        //积分规则
        point_txv_help.setOnClickListener {

            AnalyticsReporter.reportEventWithUser(this, "INTEGRAL_MINE_DIRECTION")
            AppLinkRouter.openWebUrl(
                this,
                "http://static.example/agreement/jifenguizexy.html",
                null,
                false
            )
        }
        //点币明细
        point_detail_layout.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(this, "INTEGRAL_MINE_DETAIL")
            PointUsedDetailActivity.start(this)
        }

        //兑换记录
        point_recode_layout.setOnClickListener {
            // If neither the ViewModel nor an earlier tap has supplied the URL, it is fetched
            // here. The dialog transformer is attached to this request.
            if (scoreExchangeUrl.isEmpty()) {
                //未获取到兑换记录地址，请求下
                addDisposable(
                    UserApi.getPointScoreExchangeUrl()
                        .compose(DialogTransformers.createDialogTransformer(this))
                        .subscribeWith(object : ApiSubscriber2<PointScoreUrl>(false) {
                            override fun onSuccess(pointScoreUrl: PointScoreUrl?) {
                                if (pointScoreUrl != null) {
                                    // The URL is cached, so later taps open it directly. If the
                                    // server returns an empty URL, nothing opens and no toast is
                                    // shown.
                                    scoreExchangeUrl = pointScoreUrl.scoreExchangeUrl
                                    if (!TextUtils.isEmpty(scoreExchangeUrl)) {
                                        AppLinkRouter.openWebUrl(
                                            this@PointCenterActivity,
                                            scoreExchangeUrl
                                        )
                                    }
                                } else {
                                    ToastUtils.showStringRes(R.string.point_get_failed_tip)
                                }
                            }

                            // Business errors show the same failure toast as a null response body.
                            override fun onBusinessError(error: Throwable) {
                                ToastUtils.showStringRes(R.string.point_get_failed_tip)
                            }
                        })
                )
            } else {
                //跳转
                AppLinkRouter.openWebUrl(this, scoreExchangeUrl)
            }
        }

        pointCenterViewModel = ViewModelProviders.of(this).get(PointAccountViewModel::class.java)
        pointCenterViewModel.pointDetailLiveData.observe(this, androidx.lifecycle.Observer {

            // A null account or a total of zero or less shows "0". For example, a total of -3
            // displays "0", and a total of 120 displays "120".
            txv_point_all.text = if ((it?.point ?: 0) > 0) "${it?.point}" else {
                "0"
            }
            //过期积分
            val expiredScore = it?.expiredScore ?: 0
            // Only a positive expiring amount shows the count and date views. Otherwise both are
            // hidden and the tip changes to its "none" wording.
            if (expiredScore > 0) {
                txv_point_expire_num.visibility = View.VISIBLE
                txv_point_expire_date.visibility = View.VISIBLE
                txv_point_expire_tip.text = getString(R.string.point_expire_tip)
                txv_point_expire_num.text = "$expiredScore"
                txv_point_expire_date.text = it?.expiredTime
            } else {
                //没有过期积分
                txv_point_expire_num.visibility = View.GONE
                txv_point_expire_date.visibility = View.GONE
                txv_point_expire_tip.text = getString(R.string.point_expire_tip_none)
            }
        })

        //积分兑换页面URL
        pointCenterViewModel.pointScoreExchangeUrlLiveData.observe(this, Observer {
            // Null is stored as "", so the empty check in the click handler still falls back to
            // the API request.
            scoreExchangeUrl = if (it.isNullOrEmpty()) "" else it
        })
        pointCenterViewModel.fetchPointScoreExchangeUrl()
    }

    // This refetches on every resume, so the total and expiry values are reloaded whenever the
    // user comes back to this screen.
    override fun onResume() {
        super.onResume()
        if (pointCenterViewModel != null) {
            pointCenterViewModel.fetchPointAccount()
        }
    }

    override fun initData() {
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored and nothing is started.
            if (context == null) return
            context.startActivity(Intent(context, PointCenterActivity::class.java))
        }
    }
}
