/*
 * Base for fragments that inflate a layout by id, run setup once the host activity exists, and
 * report a one-time lazy load plus later visible and invisible changes. Those changes come from
 * user-visible hints or from hide/show, and both pass through updateVisibility. That method
 * ignores calls made before setup ends or ones that repeat the current state, then forwards the
 * change to nested BaseFragment children. RxJava subscriptions added through addSubscription are
 * cleared in onDestroy, and EventBus registration follows onCreate and onDestroy when a subclass
 * opts in. Lifecycle and visibility callbacks are also passed to the Sensors Data tracking helper,
 * and two helpers fill in a toolbar found in the fragment's view.
 */
package cn.lorleto.core.base

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

    /**
     * Set at the end of onActivityCreated; until then updateVisibility drops every change.
     */
    private var hasInit = false
    /**
     * Becomes true the first time the fragment is seen as visible after setup and is never reset,
     * so lazyLoad runs at most once per instance.
     */
    private var hasVisible = false
    /**
     * Last visibility state accepted by updateVisibility; it starts false, so an initial hint of
     * true counts as a change.
     */
    private var isVisible = false
    private val compositeDisposable = CompositeDisposable()

    protected abstract fun getLayoutId(): Int

    protected open fun initView(savedInstanceState: Bundle?) {

    }

    protected open fun initData() {

    }

    /**
     * Subclasses return true to be registered on the default EventBus in onCreate and unregistered
     * in onDestroy.
     */
    protected open fun isEventBusEnabled(): Boolean {
        return false
    }

    /**
     * Does nothing unless isEventBusEnabled is true; the isRegistered check keeps the same
     * instance from being registered twice.
     */
    private fun syncEventBus(register: Boolean) {
        if (!isEventBusEnabled()) {
            return
        }
        if (register && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        } else {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Example: after setup with a hint of false, setUserVisibleHint(true) flips isVisible to true,
     * sets hasVisible, calls lazyLoad and then dispatchVisible; a second true returns at the
     * equality check, and a later false calls dispatchInvisible.
     */
    private fun updateVisibility(visible: Boolean) {
        if (!hasInit) {
            return
        }
        if (isVisible == visible) {
            return
        }
        isVisible = visible
        if (visible) {
            if (!hasVisible) {
                hasVisible = true
                lazyLoad()
            }
            dispatchVisible()
        } else if (hasVisible) {
            dispatchInvisible()
        }
    }

    protected open fun onBackPressed() {
        activity!!.finish()
    }

    /**
     * Runs once, on the first accepted change to visible, after initView and initData.
     */
    protected open fun lazyLoad() {

    }

    fun getHasVisible(): Boolean = hasVisible

    protected fun getIsVisible(): Boolean = isVisible

    /**
     * Walks the direct child fragments and recurses into BaseFragment children whose own isVisible
     * is true; other fragment types are skipped. Does nothing until this fragment has been visible
     * once.
     */
    protected open fun dispatchInvisible() {
        if (!hasVisible) {
            return
        }
        val list = childFragmentManager.fragments
        if (list.isEmpty()) {
            return
        }
        list.forEach {
            if (it is BaseFragment) {
                if (it.getIsVisible()) {
                    it.dispatchInvisible()
                }
            }
        }
    }

    /**
     * Same walk as dispatchInvisible, but a child must already have been visible and still be
     * marked visible to be recursed into, so children that were never loaded are left alone.
     */
    protected open fun dispatchVisible() {
        if (!hasVisible) {
            return
        }
        val list = childFragmentManager.fragments
        if (list.isEmpty()) {
            return
        }
        list.forEach {
            if (it is BaseFragment) {
                if (it.getHasVisible()) {
                    if (it.getIsVisible()) {
                        it.dispatchVisible()
                    }
                }
            }
        }
    }

    /**
     * Subscriptions collected here are all disposed together by clear in onDestroy.
     */
    fun addSubscription(subscription: Disposable) {
        compositeDisposable.add(subscription)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views and data are set up before hasInit flips, so lazyLoad never runs ahead of
        // initView and initData.
        initView(savedInstanceState)
        initData()
        hasInit = true
        // The hint at this moment is taken as the first state, so a fragment marked visible before
        // setup gets its lazyLoad now.
        updateVisibility(userVisibleHint)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        syncEventBus(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every added subscription but leaves the container usable.
        compositeDisposable.clear()
        syncEventBus(false)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden maps to not visible, so show/hide transactions drive the same path as
        // user-visible hints.
        updateVisibility(!hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reads userVisibleHint back after super has stored it, rather than using the argument.
        updateVisibility(userVisibleHint)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle)    }

    open fun refresh() {

    }

    /**
     * 设置标题栏，非浅色时标题文字为白色
     */
    protected fun initToolbar(title: String, canBack: Boolean = true, light: Boolean = true) {
        // view is null before onCreateView or after the view is destroyed; every toolbar step
        // below is then skipped.
        val view = view
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)

        if (light && toolbar != null) {
            // Only the light style changes the background; otherwise the layout's own toolbar
            // background stays.
            toolbar.setBackgroundColor(ResourceHelper2.getColor(R.color.colorGrayBackground))

        }
        if (canBack) {
            toolbar?.setNavigationIcon(R.drawable.ic_back)
            // Back clicks go through onBackPressed, which by default finishes the host activity,
            // and the click is then reported to tracking.
            toolbar?.setNavigationOnClickListener {
                onBackPressed()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        val textView = toolbar?.findViewById<TextView>(R.id.txv_title)

        textView?.text = title
        // Clearing the Toolbar's own title leaves only the txv_title text on screen.
        toolbar?.title = null



        if (!light) {
            // In the light case the text color stays as the layout sets it.
            textView?.setTextColor(ResourceHelper2.getColor(R.color.white))
        }


        if (textView != null && toolbar != null) {
            // Bold is applied by scanning the toolbar's direct children for matching text, not by
            // styling textView itself.
            toolbar.applyBoldTitle(textView)
        }
    }

    /**
     * 设置标题栏，浅色时标题文字为正文颜色，否则为白色
     */
    protected fun initToolbarTitle(title: String, canBack: Boolean = true, light: Boolean = true) {
        val view = view
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)

        if (light && toolbar != null) {
            toolbar.setBackgroundColor(ResourceHelper2.getColor(R.color.colorGrayBackground))

        }
        if (canBack) {
            toolbar?.setNavigationIcon(R.drawable.ic_back)
            toolbar?.setNavigationOnClickListener {
                onBackPressed()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        val textView = toolbar?.findViewById<TextView>(R.id.txv_title)

        textView?.text = title
        toolbar?.title = null



        // Unlike initToolbar, the light case also sets the color explicitly to colorText.
        if (!light) {
            textView?.setTextColor(ResourceHelper2.getColor(R.color.white))
        } else {
            textView?.setTextColor(ResourceHelper2.getColor(R.color.colorText))
        }


        if (textView != null && toolbar != null) {
            toolbar.applyBoldTitle(textView)
        }
    }

    /**
     * Makes bold the first direct child TextView whose text equals the given title's text, then
     * stops. A txv_title nested inside another view group is not reached, and if no child matches,
     * nothing changes.
     */
    fun Toolbar.applyBoldTitle(title: TextView) {
        val childCount = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is TextView && child.text == title.text) {
                    child.typeface = Typeface.DEFAULT_BOLD
                    break
                }
            }
        }
    }
}
