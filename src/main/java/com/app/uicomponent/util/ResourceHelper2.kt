/*
 * Resolves colors, dimensions, drawables, strings and arrays through the application context that
 * AppContextHolder returns, fetched again on every access, and sets an activity's status bar
 * color. Most accessors use !!, so they throw NullPointerException when no context is held;
 * getDrawable returns null instead.
 */
package com.app.uicomponent.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Window
import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.app.uicomponent.AppContextHolder

object ResourceHelper2 {

    // Context used to resolve resources; may be null.
    private val context: Context?
        get() = AppContextHolder.getApplicationContext()

    @ColorInt
    fun getColor(@ColorRes resId: Int): Int {
        // The safe call yields null when there is no context, and !! then throws, so callers get
        // either an Int or an exception.
        return context?.let { ContextCompat.getColor(it, resId) }!!
    }

    fun getDimensionPixelSize(@DimenRes id: Int): Int {
        return context!!.resources.getDimensionPixelSize(id)
    }

    fun getDrawable(@DrawableRes resId: Int): Drawable? {
        return context?.let { ContextCompat.getDrawable(it, resId) }
    }

    fun getIntArray(@ArrayRes resId: Int): IntArray {
        return context!!.resources.getIntArray(resId)
    }

    val resources: Resources
        get() = context!!.resources


    fun getString(@StringRes resId: Int): String {
        return context!!.getString(resId)
    }

    /**
     * Kotlin prefers the non-vararg overload, so getString(id) with no format arguments resolves
     * to the single-argument version above.
     */
    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String = getFormattedString(resId, *formatArgs)

    /**
     * The value is rounded to whole pixels, so 1.5px becomes 2, and any nonzero size is at least
     * 1.
     */
    fun getDimen(@DimenRes id: Int): Int = getDimensionPixelSize(id)

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return context!!.getString(resId, *formatArgs)
    }

    fun getStringArray(@ArrayRes resId: Int): Array<String> {
        return context!!.resources.getStringArray(resId)
    }


    /**
     * Does nothing below Lollipop, where Window.statusBarColor does not exist, or when activity is
     * null.
     */
    fun setStatusBarColor(color: Int, activity: FragmentActivity?) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window: Window? = activity?.window
            window?.statusBarColor = color
        }
    }
}
