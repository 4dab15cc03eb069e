/*
 * Provides a base for dialogs shown as fragments: subclasses supply a layout id and initViews, and
 * this class inflates the layout, sizes and styles the window, and runs show and dismiss through
 * the DialogController interface. show() fires the show callback and adds the fragment;
 * onCreateView inflates the layout and registers with EventBus, onViewCreated calls initViews, and
 * onStart applies dim, gravity, background, flags and width. Dismissal goes through
 * dismissFromUser or setShowing, which record whether the dialog was crowded out. onDismiss then
 * reports that flag to the crowd-out callback, clears Rx subscriptions and unregisters from
 * EventBus. Lifecycle events are also forwarded to the Sensors tracking helper.
 */
package cn.lorleto.core.base.dialog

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
import cn.lorleto.core.base.dialog.DialogCallbacks.CrowdOutCallback
import cn.lorleto.core.base.dialog.DialogCallbacks.DialogController
import cn.lorleto.core.base.dialog.DialogCallbacks.ShowCallback
import com.app.uicomponent.util.DensityUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment(), DialogController {
    protected var mRootView: View? = null
    /**
     * Set by dismissFromUser (to false) or setShowing (to the given value) and read in onDismiss,
     * so it reflects the most recent of those calls.
     */
    private var isCrowdOut = false
    /**
     * 这里使用了 CompositeDisposable 管理 rx 的生命周期
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * 对话框显示和消失监听器
     */
    private var showListener: ShowCallback? = null
    /**
     * Although named as a dismiss listener, this holds a CrowdOutCallback, and onDismiss passes it
     * isCrowdOut.
     */
    private var dismissListener: CrowdOutCallback? = null

    /**
     * @return ture表示点击外部可以dismiss掉Fragment, 默认返回true
     */
    protected open fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    /**
     * 返回Dialog背景透明度, 范围{0-1}, 默认:0.6f
     *
     * @return dimAmount
     */
    protected open fun getDimAmount(): Float {
        return 0.6f
    }

    /**
     * 子类通过注册getDialogWidth()方法, 返回Dialog宽度参数
     *
     * @return layout宽度
     */
    protected open fun getDialogWidth(): Int {
        // For example, a screen width of 1080 px gives 864; this value is ignored when
        // isFullWidth() returns true.
        return (DensityUtil.getScreenWidth() * 0.8).toInt()
    }

    /**
     * 返回对话框layout的位置, 居中
     *
     * @return gravity
     */
    protected val gravity: Int
        get() = Gravity.CENTER

    /**
     * 在onViewCreated中进行对话框layout的初始化
     */
    protected abstract fun initViews()

    /**
     * 当DialogFragment进行初始化的时候返回layout的id
     *
     * @return layout的id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 是否返回layout全宽
     *
     * @return ture全宽, 否则, false
     */
    protected open fun isFullWidth(): Boolean {
        return false
    }

    /**
     * 如果需要注册EventBus, 则把该方法返回值改为true
     *
     * @return 是否需要在onCreateView中注册EventBus
     */
    protected open fun isEventBusEnabled(): Boolean {
        return false
    }

    /**
     * 控制eventBus的register和unregister
     */
    private fun register(enable: Boolean) {
        // Subclasses that keep the default of false never touch EventBus, either on register or on
        // unregister.
        if (!isEventBusEnabled()) {
            return
        }
        // The isRegistered check keeps a repeated onCreateView from registering the same instance
        // twice.
        if (enable && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        } else if (!enable) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 添加全透明的Flags
     *
     * @return flags
     */
    protected open fun getWindowFlags(): Int {
        return WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
    }

    /**
     * 寻找View
     */
    fun <T : View> findView(viewId: Int): T? {
        // Returns null until onCreateView has inflated the layout; the cast to T is unchecked, so
        // a wrong type shows up at the caller.
        return if (mRootView == null)
            null
        else (mRootView!!.findViewById<View>(viewId) as T?)
    }

    fun addSubscription(subscription: Disposable) {
        mCompositeDisposable.add(subscription)
    }

    override fun dismissFromUser() {
        // Skipped while the activity is missing or finishing; any exception from dismiss() is
        // swallowed, so no failure reaches the caller.
        if (activity != null && !activity!!.isFinishing) {
            isCrowdOut = false
            try {
                dismiss()
            } catch (e: Exception) {
            }

        }
    }

    override fun setShowing(isCrowdOut: Boolean) {
        if (activity != null && !activity!!.isFinishing) {
            // Stored before dismiss() so that onDismiss reports it; for example, setShowing(true)
            // leads to onCrowdOut(true).
            this.isCrowdOut = isCrowdOut
            try {
                dismiss()
            } catch (e: Exception) {
            }

        }
    }

    override fun setCrowdOutCallback(listener: CrowdOutCallback?) {
        this.dismissListener = listener
    }

    override fun setShowCallback(listener: ShowCallback?) {
        this.showListener = listener
    }

    override fun show(fragmentManager: FragmentManager) {
        // The show callback runs before the transaction is committed, so it fires even if the
        // commit then throws and the exception is ignored.
        if (showListener != null) {
            showListener!!.onShow()
        }
        val transaction = fragmentManager.beginTransaction()
        // The fragment is added only when it is not already added, which avoids a duplicate add;
        // the tag is the subclass's simple name.
        if (!this.isAdded) {
            transaction.add(this, this.javaClass.simpleName)
        }
        try {
            transaction.commit()
        } catch (e: Exception) {
        }

    }

    /**
     * 当前Dialog是否可以显示, 默认总是显示
     */
    override fun canShow(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the style in onCreate applies it to the dialog that DialogFragment builds
        // afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Window features must be requested before content is set on the dialog, so this happens
        // before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog?.setCanceledOnTouchOutside(isTouchOutsideCancelable())

        mRootView = inflater.inflate(getLayoutId(), container, true)
        register(true)

        return mRootView
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // There is no window when the fragment runs without a dialog, and in that case no styling
        // is applied.
        if (window == null) {
            return
        }

        val params = window.attributes

        // 设置对话框遮罩透明度
        params.dimAmount = getDimAmount()

        // 设置Dialog中View对齐方式
        window.setGravity(gravity)

        // 设置对话框背景为透明
        window.setBackgroundDrawableResource(R.color.colorTransparent)

        // 根据开发者给定的flags添加全屏
        window.addFlags(getWindowFlags())

        // 设置布局的宽
        if (isFullWidth()) {
            params.width = DensityUtil.getScreenWidth()
        } else {
            params.width = getDialogWidth()
        }

        // Reassigning the attributes is what applies the dimAmount and width changes made to
        // params.
        window.attributes = params
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs before subscriptions are cleared and EventBus is unregistered.
        if (dismissListener != null) {
            dismissListener!!.onCrowdOut(isCrowdOut)
        }
        // Clearing disposes current subscriptions but keeps the container usable, so subscriptions
        // added after a dismiss stay active.
        mCompositeDisposable.clear()
        register(false)
    }

    open fun onSetup() {

    }

    /**
     * Each tracking override calls super first and then reports the same event to
     * FragmentTrackHelper.
     */
    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are set up once the fragment holds its view, which some dialogs look them up in.
        initViews()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }
}
