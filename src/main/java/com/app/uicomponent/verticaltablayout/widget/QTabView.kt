/*
 * A text-only tab: setTitle sets its text and size, and refresh paints the title's selected or
 * normal colour and typeface from the checked flag. Icon and badge are only stored for their
 * getters. Without a title, checking changes nothing on screen.
 */
package com.app.uicomponent.verticaltablayout.widget

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.app.uicomponent.util.DensityUtil

/** A tab that is its title's text, styled by whether it is checked. */
class QTabView(context: Context) : AppCompatTextView(context), TabView {

    private var title: TabView.TabTitle? = null
    private var icon: TabView.TabIcon? = null
    private var badge: TabView.TabBadge? = null
    private var checked = false

    init {
        gravity = Gravity.CENTER
        // Uses DensityUtil's density, which is 1 until DensityUtil.init runs, so 12 dp gives 12 px
        // in that case.
        val padding = DensityUtil.dp2px(12f)
        setPadding(padding, padding, padding, padding)
    }

    override fun getTabView(): View = this

    override fun getTitle() = title

    override fun getIcon() = icon

    override fun getBadge() = badge

    override fun setTitle(title: TabView.TabTitle?): TabView {
        this.title = title
        text = title?.content
        // Size is in sp; a null title leaves the earlier size.
        title?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize.toFloat()) }
        refresh()
        return this
    }

    override fun setIcon(icon: TabView.TabIcon?): TabView {
        this.icon = icon
        return this
    }

    override fun setBadge(badge: TabView.TabBadge?): TabView {
        this.badge = badge
        return this
    }

    override fun setBackground(resid: Int): TabView {
        setBackgroundResource(resid)
        return this
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        refresh()
    }

    fun isChecked() = checked

    private fun refresh() {
        // setTitle and setChecked both end here, so either order gives the same look.
        val title = title ?: return
        setTextColor(if (checked) title.colorSelected else title.colorNormal)
        typeface = if (checked) title.typefaceSelected else title.typefaceNormal
    }
}
