package cn.lorleto.core.base

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.lorleto.core.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's screens: the layout from getLayoutId, then initView and initData. Subscriptions
 * added with addDisposable end with the screen.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()

    protected open fun getLayoutId(): Int = getLayoutResId()

    /** The layout under the other name some screens give it. */
    protected open fun getLayoutResId(): Int = 0

    protected open fun initView() {}

    protected open fun initData() {}

    /** Runs once initView and initData are done. */
    protected open fun onAfterInit() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (!shouldShowTitleBar()) findViewById<Toolbar>(R.id.toolbar)?.visibility = android.view.View.GONE
        if (useEventBus()) EventBus.getDefault().register(this)
        initView()
        initData()
        onAfterInit()
        onLoadComplete()
        onFinishLoad()
    }

    /** A screen with @Subscribe methods returns true: it is on the EventBus while it lives. */
    protected open fun useEventBus(): Boolean = false

    /** False hides the layout's toolbar. */
    protected open fun shouldShowTitleBar(): Boolean = true

    /** Other names of onAfterInit that some screens use. */
    protected open fun onLoadComplete() {}

    protected open fun onFinishLoad() {}

    protected open fun onRefreshData() {}

    protected open fun isSwipeBackEnabled(): Boolean = false

    /** A screen drawn up to the top, under the status bar. */
    protected open fun isFullScreen(): Boolean = false

    /** The title as a web page names itself (setTitleText). */
    protected fun setToolbarTitle(title: String) = setTitleText(title)

    protected fun setPageTitle(title: String) = setTitleText(title)

    /** The title bar (initTitleBar) again, as a web page changes what it shows; light writes the title dark. */
    protected fun updateTitleBar(title: String, light: Boolean, backgroundColor: Int, backIcon: Int) {
        initTitleBar(title, true, light, backgroundColor, backIcon)
        if (light) findViewById<TextView>(R.id.txv_title)?.setTextColor(getColor(R.color.colorText))
    }

    /**
     * The title in the layout's toolbar (layout_toolbar); canBack adds the back arrow, which acts as
     * the back key.
     */
    protected fun initTitleBar(title: String, canBack: Boolean = true) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.title = null
        toolbar.findViewById<TextView>(R.id.txv_title)?.text = title
        if (canBack) {
            toolbar.setNavigationIcon(R.drawable.ic_back)
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

    /**
     * The title bar over a background colour, with its own back icon; light = false writes the title in
     * white, and a bar that is not elevated casts no shadow.
     */
    protected fun initTitleBar(title: String, canBack: Boolean, light: Boolean, backgroundColor: Int, backIcon: Int,
                               elevated: Boolean = true) {
        initTitleBar(title, canBack)
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.setBackgroundColor(backgroundColor)
        if (canBack) toolbar.setNavigationIcon(backIcon)
        if (!light) findViewById<TextView>(R.id.txv_title)?.setTextColor(Color.WHITE)
        toolbar.elevation = if (elevated) resources.displayMetrics.density * 4 else 0f
    }

    /** The title bar's text. */
    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.txv_title)?.text = title
    }

    /** The title alone, with no back arrow; isWhiteTitle writes it in white, over a coloured bar. */
    protected fun setTitleMiddle(title: String, isWhiteTitle: Boolean = false) {
        initTitleBar(title, false)
        if (isWhiteTitle) findViewById<TextView>(R.id.txv_title)?.setTextColor(Color.WHITE)
    }

    // The title bar under the names the screens call it by; a dark bar (light = false) suits a photo.
    protected fun setupTitleBar(title: String, isShowBack: Boolean = true) = initTitleBar(title, isShowBack)

    protected fun setBackBtn(title: String, canBack: Boolean = true) = initTitleBar(title, canBack)

    protected fun initTitle(title: String, canBack: Boolean = true, light: Boolean = true) {
        initTitleBar(title, canBack)
        if (!light) findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(Color.BLACK)
    }

    /** A null subscription is left out. */
    fun addDisposable(disposable: Disposable?) {
        disposable?.let { compositeDisposable.add(it) }
    }

    fun addSubscription(disposable: Disposable) = addDisposable(disposable)
    /** addDisposable under the name the adult notice calls it by. */
    fun register(disposable: Disposable) = addDisposable(disposable)

    /** The subscription ends with the screen. */
    fun subscribeOnLifecycle(disposable: Disposable) = addDisposable(disposable)

    /** Runs last when the screen is destroyed. */
    protected open fun onPostDestroy() {}

    override fun onDestroy() {
        if (useEventBus()) EventBus.getDefault().unregister(this)
        compositeDisposable.clear()
        super.onDestroy()
        onPostDestroy()
    }
}
