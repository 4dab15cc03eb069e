/*
 * Centers a layout in a transparent, title-less dialog window whose dimming, width, flags and
 * animation are set each time the fragment starts. The layout is inflated in onCreateView, after
 * which onViewCreated calls initViews and reports the view to the Sensors tracking helper, as the
 * other tracked lifecycle overrides also do. EventBus is registered along with the view and
 * unregistered on dismiss, where subscriptions are cleared and the caller's dismiss listener is
 * called last. Subclasses supply the layout and view setup and may override the open hooks for
 * dimming, width, window flags and cancelling on outside touch.
 */
package cn.lorleto.core.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.lorleto.core.R
import com.app.uicomponent.util.DensityUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * BaseDialogFragment
 */
abstract class BaseDialogFragment(private val isTopAnimation: Boolean = false) : DialogFragment() {
    /**
     * RxJava2 管理disposable的容器，解绑时可dispose所有的disposable
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Null until onCreateView runs, so findView returns null before then.
     */
    protected var mRootView: View? = null
    protected var mOnDismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Registers only when asked to and not yet registered; any other call with needEventBus true
     * unregisters.
     */
    private fun registerEventBus(register: Boolean) {
        if (!this.needEventBus()) {
            // 当不需要注册eventBus 时 直接返回
            return
        }
        if (register && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        } else {
            EventBus.getDefault().unregister(this)
        }
    }


    fun <T : View> findView(viewId: Int): T? {
        return mRootView?.findViewById(viewId)
    }

    fun addSubscription(subscription: Disposable) {
        mCompositeDisposable.add(subscription)
    }
    fun setDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        this.mOnDismissListener = onDismissListener
    }

    open fun onDialogHidden() {
    }

    fun showFragment(fragmentManager: FragmentManager) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Adds under the class's simple name only once; a later call commits an empty transaction.
        if (!isAdded) {
            //保证不会add上多个fragment
            fragmentTransaction.add(this, this::class.java.simpleName)
        }
        try {
            // A plain commit throws once the activity has saved its state; the exception is
            // swallowed and nothing is shown.
            fragmentTransaction.commit()
        } catch (e: Exception) {
            // 提交失败时忽略
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.TransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must come before the dialog is given content, so it runs here ahead of inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        // With a null container the inflated layout itself is returned; with a container, inflate
        // returns the container instead.
        mRootView = inflater.inflate(getLayoutId(), container, true)
        this.registerEventBus(true)
        return mRootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing disposes current subscriptions but keeps the container usable, so subscriptions
        // added after a dismiss stay active.
        mCompositeDisposable.clear()
        this.registerEventBus(false)
        mOnDismissListener?.onDismiss(dialog)
    }


    override fun onStart() {
        super.onStart()
        // Without a window there is no dialog to style, as when the fragment is not shown as a
        // dialog.
        val window = dialog?.window ?: return
        val lp = window.attributes
        lp.dimAmount = getDimAmount()
        window.setGravity(getGravity())
        window.setBackgroundDrawableResource(R.color.colorTransparent)
        window.addFlags(getWindowFlags())
        // Applied only when the constructor got isTopAnimation = true; otherwise the style's own
        // animations stay.
        if (isTopAnimation) window.setWindowAnimations(R.style.TopExitAnimation)
        if (isFullWidth()) {
            // Full width takes the whole screen; otherwise getDialogWidth decides.
            lp.width = DensityUtil.getScreenWidth()
        } else {
            lp.width = getDialogWidth()
        }
        // Reassigning the attributes is what pushes the changed dim amount and width to the
        // window.
        window.attributes = lp
    }


    /**
     * mRootView的布局ID
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 背景的透明程度
     */
    protected open fun getDimAmount(): Float {
        return 0.6f
    }

    /**
     * dialog 在屏幕的重力方向
     */
    protected fun getGravity(): Int {
        // Not open, so every subclass dialog is centered.
        return Gravity.CENTER
    }

    /**
     * 当点击外部时可消失
     */
    protected open fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * 初始化view
     */
    protected abstract fun initViews()

    /**
     * 是否需要绑定 eventBus
     */
    protected open fun needEventBus(): Boolean {
        return false
    }

    /**
     * 是否按屏幕宽度展示
     */
    protected open fun isFullWidth(): Boolean {
        return false
    }

    /**
     * 窗口参数，默认增加沉浸式状态栏
     */
    protected open fun getWindowFlags(): Int {
        // Added in onStart on top of the style's flags; returning 0 adds none.
        return WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
    }

    /**
     * dialog 宽度
     */
    protected open fun getDialogWidth(): Int {
        val width = DensityUtil.getScreenWidth().toDouble()
        // 80 percent of the screen width, truncated: a 1080 px screen gives 864 px.
        return (width * 0.8).toInt()
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each tracked override calls super first, then forwards the event to FragmentTrackHelper.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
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
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once the view is the fragment's, so both findView and the fragment's view work inside initViews.
        initViews()
        // Reported after initViews, so tracking sees the view as the subclass has set it up.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun dismiss() {
        // Skips dismissal without a live activity; errors from the plain dismiss, such as after
        // state was saved, are swallowed.
        if (activity != null && !requireActivity().isFinishing) {
            try {
                super.dismiss()
            } catch (e: Exception) {
                // 容错处理
            }

        }
    }
}
