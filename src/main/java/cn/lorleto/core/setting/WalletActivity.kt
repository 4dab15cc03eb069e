/*
 * Shows a two-page wallet screen, a balance page and a member-code page, in a ViewPager bound to a
 * tab bar. Each page change bolds the matching tab title, sets the window brightness and restarts
 * or stops a one-second polling timer. While the member-code page is showing and the activity is
 * resumed, each tick queries the pay QR result and opens PaySuccessActivity once a cash value
 * comes back. The timer is stopped in onPause and restarted in onResume. Callers open the screen
 * through launch or start, passing the starting page index as an intent extra.
 */
package cn.lorleto.core.setting

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.FragmentListPagerAdapter
import cn.lorleto.core.common.SimpleSubscriber
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.PayQRResult
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.trade.account.AccountDetailFragment
import cn.lorleto.core.trade.account.MemberCodeFragment
import cn.lorleto.core.trade.account.PaySuccessActivity
import com.flyco.tablayout.listener.OnTabSelectListener
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_wallet.*

class WalletActivity : BaseActivity() {
    /**
     * 计时请求器
     */
    private var timerSubscriber: Disposable? = null

    /**
     * 默认定义屏幕亮度为系统当前亮度
     */
    private var defaultBrightness = 125
    // Index of the page to open first, read from the intent extra in initView; 0 (the balance
    // page) when the extra is absent.
    private var defaultPageId = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initView() {
        // The brightness is captured before any page applies its own value, so the balance page
        // can later restore the window's original value.
        initTitleBar("星帆钱包", true)

        // 初始化当前屏幕亮度，定义默认亮度
        defaultBrightness = currentBrightness
        // 获取默认页
        defaultPageId = intent.getIntExtra(KEY_WALLET_PAGE_ID, 0)
        // The adapter must be set before setViewPager binds the tab bar to the pager.
        setupViewPager()
        // 配置TAb
        tab_wallet.setViewPager(view_pager_wallet, arrayOf("余额", "会员码"))
        tab_wallet.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                updateTabTypeface(position)
            }

            override fun onTabReselect(position: Int) {}

        })
        // Tab styling and brightness are applied explicitly after this; the polling timer is
        // started in onResume instead.
        tab_wallet.setCurrentTab(defaultPageId)
        // 设置当前加粗Tab
        updateTabTypeface(tab_wallet.currentTab)
        applyBrightnessForPage(tab_wallet.currentTab)
    }

    // Called on every timer tick, so one request goes out each second while the member-code page
    // is shown; each request is registered with addDisposable.
    private fun requestPayQrResult() {
        val subscriber = UserApi
                .getPayQRResult(UserManager2.lazyInstance.getUserId())
                .subscribeWith(object : ApiSubscriber2<PayQRResult>(false) {
                    override fun onSuccess(result: PayQRResult?) {
                        // A null result or a null cash field launches nothing, so polling simply
                        // continues.
                        if (null != result?.cash) {
                            PaySuccessActivity.launch(this@WalletActivity, result?.cashValue.toString())
                        }
                    }
                })

        addDisposable(subscriber)
    }

    private val currentBrightness: Int
        /**
         * 获取当前屏幕亮度
         */
        get() = window.attributes.screenBrightness.toInt()


    private fun setupViewPager() {
        val accountFragment = AccountDetailFragment.create()
        val memberCodeFragment = MemberCodeFragment.newInstance()
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(accountFragment)
        fragmentList.add(memberCodeFragment)
        // 设置ViewPager
        view_pager_wallet.offscreenPageLimit = 2
        view_pager_wallet.setSwipeable(true)
        view_pager_wallet.adapter = FragmentListPagerAdapter(supportFragmentManager, fragmentList)
        view_pager_wallet.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Order here: style the tab, set brightness, then reset the polling timer for the new
            // page.
            override fun onPageSelected(position: Int) {
                updateTabTypeface(position)
                applyBrightnessForPage(position)
                // 处理是否会员码定时器情况
                // 开始开始展示会员码情况
                handlePayCodeTimer(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * 设置当前屏幕亮度
     */
    private fun setScreenBrightness(brightness: Int) {
        val window = window
        val lp = window.attributes
        // Maps a 0–255 level onto the window's 0–1 range, e.g. 250 gives about 0.98.
        lp.screenBrightness = (brightness / 255.0f)
        window.attributes = lp
    }

    private fun handlePayCodeTimer(select: Int) {
        // The old interval is always disposed first, so at most one polling timer exists, even
        // when the same page is selected again.
        cancelTimer()
        // 开始开始展示会员码情况
        if (select == PAYCODE_PAGE_ID) {
            // 开始展示会员码情况，开始定时读秒去验证是否有付款情况
            timerSubscriber = Flowable.interval(1, TimeUnit.SECONDS)
                    .subscribeWith(object : SimpleSubscriber<Long>() {
                        override fun onNext(l: Long) {
                            // 查询付款结果
                            requestPayQrResult()
                        }
                    })
            // The interval only starts for page 1; for page 0 the cancelled timer is simply not
            // replaced.
            addDisposable(timerSubscriber as SimpleSubscriber<*>)
        }
    }

    private fun cancelTimer() {
        if (timerSubscriber != null) {
            // The reference is kept after disposal; a second dispose call on an already disposed
            // subscriber has no effect.
            timerSubscriber?.dispose()
        }
    }

    private fun applyBrightnessForPage(position: Int) {
        // Page 0 gets the saved brightness back; any other page gets 250.
        if (position == ACCOUNT_PAGE_ID) {
            // 恢复亮度
            setScreenBrightness(defaultBrightness)
        } else {
            // 提升亮度
            setScreenBrightness(250)
        }
    }

    private fun updateTabTypeface(select: Int) {
        val tabCount = tab_wallet.tabCount
        if (tabCount > 0) {
            // Only the title whose index equals select is bold; an out-of-range select leaves
            // every title normal.
            for (index in 0 until tabCount) {
                if (index == select) {
                    tab_wallet.getTitleView(index).typeface = Typeface.DEFAULT_BOLD
                } else {
                    tab_wallet.getTitleView(index).typeface = Typeface.DEFAULT
                }
            }
        }
    }

    override fun initData() {}

    override fun onPause() {
        super.onPause()
        // Stops polling while the screen is not in the foreground.
        cancelTimer()
    }

    override fun onResume() {
        super.onResume()
        // Restarts polling only when the current tab is the member-code page.
        handlePayCodeTimer(tab_wallet.currentTab)
    }

    companion object {
        val PAYCODE_PAGE_ID = 1
        val ACCOUNT_PAGE_ID = 0
        val KEY_WALLET_PAGE_ID = "wallet_page_id"
        // The balance tab under the names the mall and the web pages use.
        val accountPageId = ACCOUNT_PAGE_ID
        val balanceType = ACCOUNT_PAGE_ID
        fun getBalanceTab() = ACCOUNT_PAGE_ID
        fun start(context: Context?, pageId: Int) = launch(context, pageId)
        /**
         * A null context returns without doing anything; pageId is not checked and goes straight
         * to setCurrentTab.
         */
        fun launch(context: Context?, pageId: Int) {
            if (null == context) {
                return
            }
            val intent = Intent(context, WalletActivity::class.java)
            intent.putExtra(KEY_WALLET_PAGE_ID, pageId)
            context.startActivity(intent)
        }
    }
}
