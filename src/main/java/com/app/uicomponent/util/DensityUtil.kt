package com.app.uicomponent.util

import android.content.Context

/**
 * Converts dp to pixels with the display density of the context given to init.
 */
object DensityUtil {
    private var density = 1f
    private var screenWidth = 0
    private var screenHeight = 0

    fun init(context: Context) {
        val metrics = context.resources.displayMetrics
        density = metrics.density
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * density + 0.5f).toInt()

    fun dp(dp: Float): Int = dp2px(dp)

    fun dpToPx(dp: Float): Int = dp2px(dp)

    fun getScreenWidth(): Int = screenWidth

    fun getScreenHeight(): Int = screenHeight
}
