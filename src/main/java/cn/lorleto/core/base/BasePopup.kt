/*
 * Wraps a PopupWindow whose content is inflated from a subclass layout while the object is
 * constructed, using the given width and height, with focus enabled. Callers then adjust the touch
 * and focus flags, look up views in the content with findView, and show the window below an anchor
 * view or at the top of a parent's window.
 */
package cn.lorleto.core.base

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

abstract class BasePopup(val context: Context, private val width: Int,
                         private val height: Int) {

    /**
     * Both are assigned by initPopupWindow, which init calls, so every other member can rely on
     * them.
     */
    private lateinit var rootView: View
    private lateinit var popupWindow: PopupWindow

    /**
     * Runs during construction, so getLayoutId is called before any subclass property is
     * initialized.
     */
    init {
        initPopupWindow()
    }

    protected abstract fun getLayoutId(): Int

    fun dismiss() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    /**
     * T is inferred at the call site, and the result is cast to it without any further check.
     */
    fun <T: View> findView(id: Int): T {
        return rootView.findViewById(id)
    }

    fun initPopupWindow() {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null)
        // The final true makes the window focusable; setFocusable can change that later.
        popupWindow = PopupWindow(rootView, width, height, true)

        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        // Together with the background drawable set above, this lets a touch outside the window
        // dismiss it.
        setOutsideTouchable(true)
        setTouchable(true)
    }

    fun setFocusable(focusable: Boolean) {
        popupWindow.isFocusable = focusable
    }

    fun setOutsideTouchable(touchable: Boolean) {
        popupWindow.isOutsideTouchable = touchable
    }

    fun setTouchInterceptor(listener: View.OnTouchListener) {
        popupWindow.setTouchInterceptor(listener)
    }

    fun setTouchable(touchable: Boolean) {
        popupWindow.isTouchable = touchable
    }

    fun showAsDropDown(view: View, xOffset: Int = 0, yOffset: Int = 0) {
        popupWindow.showAsDropDown(view, xOffset, yOffset)
    }

    /**
     * Gravity.TOP places the window at the top of the window the given view belongs to, moved by
     * the offsets.
     */
    fun showAtLocation(view: View, xOffset: Int = 0, yOffset: Int = 0) {
        popupWindow.showAtLocation(view, Gravity.TOP, xOffset, yOffset)
    }
}
