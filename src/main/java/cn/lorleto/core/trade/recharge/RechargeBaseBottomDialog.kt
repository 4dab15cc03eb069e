/*
 * Base bottom-sheet dialog fragment that subclasses complete by supplying a layout id and a
 * setupViews hook. The lifecycle order matters. onAttach keeps the context and registers on
 * EventBus when useEventBus is true. onCreateDialog inflates rootView into a BottomSheetDialog and
 * takes its BottomSheetBehavior, onActivityCreated then calls setupViews, and onStart expands the
 * sheet and applies the dim amount. onDestroy disposes the Rx subscriptions gathered through
 * addSubscription, unregisters from EventBus and detaches rootView from its parent.
 */
package cn.lorleto.core.trade.recharge

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import cn.lorleto.core.R

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import androidx.fragment.app.FragmentManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

abstract class RechargeBaseBottomDialog : BottomSheetDialogFragment() {

    private var mListener: DialogInterface.OnDismissListener? = null
    /**
     * Set in onCreateDialog and read in onStart, so it depends on the dialog having been created
     * first.
     */
    private lateinit var mBehavior: BottomSheetBehavior<*>
    private var mContext: Context? = null
    private lateinit var rootView: View

    /**
     * Disposed once in onDestroy; RxJava's CompositeDisposable disposes anything added after that
     * right away.
     */
    private val mCompositeDisposable = CompositeDisposable()   //rx管理订阅.

    /**
     * rootView is lateinit, so calling this before onCreateDialog has inflated the layout throws
     * UninitializedPropertyAccessException.
     */
    fun <T : View> findViewById(viewId: Int): T {
        return rootView.findViewById<T>(viewId)
    }

    fun addSubscription(subscription: Disposable) {
        mCompositeDisposable.add(subscription)
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        this.mListener = listener
    }

    /**
     * The fragment is added under its simple class name only when not yet added; an exception from
     * commit, such as one thrown after the activity saved its state, is caught and the dialog is
     * not shown.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        if (!isAdded) {
            ft.add(this, this.javaClass.simpleName)
        }
        try {
            ft.commit()
        } catch (e: Exception) {
            //IllegalStateException
        }

    }

    /**
     * rootView already exists here, so setupViews can look up views through findViewById.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        /**
         * 初始化布局.
         */
        setupViews()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        setEventBusRegistered(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // RxJava解绑
        mCompositeDisposable.dispose()   //解绑订阅.
        // 注销EventBus
        setEventBusRegistered(false)
        (rootView.parent as ViewGroup).removeView(rootView)
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mListener != null) {
            mListener!!.onDismiss(dialog)
        }
    }

    open fun onPrepare() {

    }

    override fun onStart() {
        super.onStart()
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Without a dialog or window the dim amount is left unchanged, though the sheet was still
        // expanded above.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val wlp = window.attributes
        wlp.dimAmount = getDimAmount()
        window.attributes = wlp
    }


    /**
     * Skips dismissal once the activity is gone or finishing, and uses the state-loss variant so
     * it also works after onSaveInstanceState.
     */
    override fun dismiss() {
        if (activity != null && !activity!!.isFinishing) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(context!!, R.style.BottomSheetEdit)
        rootView = View.inflate(mContext, getLayoutId(), null)
        dialog.setContentView(rootView)
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside())

        // BottomSheetDialog places the content inside its own sheet container, so the behavior is
        // read from rootView's parent rather than from rootView.
        mBehavior = BottomSheetBehavior.from((rootView.parent as View))
        (rootView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        // Posted so it runs after layout, when rootView has a measured height; the peek height
        // then equals the whole content height.
        rootView.post { adjustPeekHeight(this@RechargeBaseBottomDialog) }
        return dialog
    }


    protected open fun isCancelableOnTouchOutside(): Boolean {
        return true
    }

    protected open fun getDimAmount(): Float {
        return 0.6f
    }

    private fun adjustPeekHeight(fragment: RechargeBaseBottomDialog) {
        fragment.mBehavior.peekHeight = fragment.rootView.height
    }

    private fun setEventBusRegistered(register: Boolean) {
        if (!useEventBus()) {
            return
        }
        if (register && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        } else {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 布局ID.
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化View.
     */
    protected abstract fun setupViews()

    /**
     * 是否使用事件总线.
     */
    protected open fun useEventBus(): Boolean {
        return false
    }

    companion object {

        private val TAG = "RechargeBaseBottomDialog"
    }


}
