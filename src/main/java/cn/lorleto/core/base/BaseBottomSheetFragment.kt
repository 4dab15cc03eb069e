/*
 * Shows a layout as a draggable bottom sheet and ties its lifetime to the fragment. The layout is
 * inflated once in onCreateDialog, kept in rootView and reused if the dialog is built again.
 * onCreateDialog also finds the sheet's behavior, which onStart then expands, so onCreateDialog
 * must run first. Subscriptions and the optional EventBus registration are released in onDestroy,
 * where rootView is also detached from its parent.
 */
package cn.lorleto.core.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Description: BaseBottomSheetFragment
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    private var mContext: Context? = null
    private var mListener: DialogInterface.OnDismissListener? = null

    /**
     * RxJava2 管理disposable的容器，解绑时可dispose所有的disposable
     */
    private val mCompositeDisposable = CompositeDisposable()

    private var rootView: View? = null
    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()
    protected open fun isCanceledOnTouchOutside(): Boolean { return true }
    protected open fun needEventBus(): Boolean { return false }
    /*背景的透明程度*/
    protected open fun getDimAmount(): Float { return 0.6f }
    /**
     * Set only in onCreateDialog. onStart reads it, which works because the dialog is created
     * before the fragment starts.
     */
    private lateinit var mBehavior: BottomSheetBehavior<*>

    /**
     * Registers only when asked to and not yet registered; every other call with needEventBus true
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

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        this.registerEventBus(true)
    }

    /**
     * 绑定View实例化,因为它是在[onCreate]后调用的
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The check keeps one inflated layout and one initViews call per fragment instance, even
        // if the dialog is created again.
        if (rootView == null) {
            rootView = View.inflate(mContext, getLayoutId(), null)
            initViews()
        }
        rootView?.let { dialog.setContentView(it) }
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside())

        // 绑定behavior，才能拖拽
        mBehavior = BottomSheetBehavior.from(rootView?.parent as View)
        // 设置根布局背景为透明色
        (rootView?.parent as View).setBackgroundColor(Color.TRANSPARENT)

        // 监听rootView布局完成，设置弹出高度
        rootView?.post {
            // Posted so it runs after layout, since before layout the height is still 0. A layout
            // measuring 900 px then peeks at 900 px, so it is shown whole.
            mBehavior.peekHeight = rootView!!.height
        }
        return dialog
    }

    fun <T : View> findView(viewId: Int): T {
        // Throws if called before onCreateDialog, since rootView is still null then.
        return rootView!!.findViewById(viewId)
    }

    fun <T : View> findViewById(viewId: Int): T = findView(viewId)

    fun addSubscription(subscription: Disposable) {
        mCompositeDisposable.add(subscription)
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        this.mListener = listener
    }

    open fun onDialogHidden() {
    }

    fun showFragment(fragmentManager: FragmentManager) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        // When the fragment is already added, the commit below carries an empty transaction; the
        // tag is the class's simple name.
        if (!isAdded) {
            //保证不会add上多个fragment
            fragmentTransaction.add(this, this::class.java.simpleName)
        }
        try {
            // Allows committing after the activity saved its state; any exception is swallowed, so
            // the sheet may silently not show.
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            // 提交失败时忽略
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        this.mCompositeDisposable.dispose()
        this.registerEventBus(false)
        // Detaching lets the kept rootView be given to a new dialog later, because a view that
        // still has a parent cannot be set as content again.
        if (rootView != null) {
            (rootView!!.parent as ViewGroup).removeView(rootView)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Opens the sheet fully each time the fragment starts, instead of stopping at the peek
        // height.
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        val window = dialog?.window
        val lp = window?.attributes
        // dimAmount runs from 0 (no dimming) to 1 (fully dark); the default 0.6 darkens the screen
        // behind the sheet by 60 percent.
        lp?.dimAmount = getDimAmount()
        window?.attributes = lp
    }


    fun dismissDialog() = dismiss()

    override fun dismiss() {
        // Does nothing when the fragment has no activity or it is finishing; otherwise it
        // dismisses while allowing state loss and swallows any error.
        if (activity != null && !requireActivity().isFinishing) {
            try {
                super.dismissAllowingStateLoss()
            } catch (e: Exception) {
                // 容错处理
            }
        }
    }

    companion object {
        private const val TAG = "BaseBottomSheetFragment"
    }
}
