/*
 * Lays out one tab per adapter entry in a vertical column inside a scroll view and keeps the
 * checked tab in step with a ViewPager. populate rebuilds the tabs whenever the adapter or the
 * pager is set, so either can be set first. A tab tap and a page change both end in
 * setTabSelected, which repaints each tab's checked state and background.
 */
package com.app.uicomponent.verticaltablayout

import adapter.TabAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.viewpager.widget.ViewPager
import com.app.uicomponent.verticaltablayout.widget.QTabView
import com.app.uicomponent.verticaltablayout.widget.TabView

/**
 * Tabs in a column, from a TabAdapter, kept in step with a ViewPager: a tapped tab shows its page and
 * the page shown checks its tab. The checked tab takes the selected background.
 */
class VerticalTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    /**
     * The scroll view's only child; setTabSelected casts each of its children to QTabView.
     */
    private val tabs = LinearLayout(context)
    private var viewPager: ViewPager? = null
    private var tabAdapter: TabAdapter? = null
    /**
     * Stays 0 until it is set, so the checked tab is given background resource 0.
     */
    private var selectedBackground = 0

    var selectedTabPosition = 0
        private set

    init {
        tabs.orientation = LinearLayout.VERTICAL
        addView(tabs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setupWithViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = setTabSelected(position)
        })
        populate()
    }

    fun setTabAdapter(adapter: TabAdapter) {
        tabAdapter = adapter
        populate()
    }

    /** A drawable or colour resource. */
    fun setTabSelectedBackground(resid: Int) {
        selectedBackground = resid
        // Repaints at once, so the tab already checked takes the new background.
        setTabSelected(selectedTabPosition)
    }

    fun getTabCount() = tabs.childCount

    fun getTabAt(position: Int): TabView = tabs.getChildAt(position) as TabView

    fun setTabSelected(position: Int) {
        selectedTabPosition = position
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as QTabView
            tab.setChecked(i == position)
            // Unchecked tabs take the adapter's background for their index, or 0 when there is no
            // adapter.
            tab.setBackground(if (i == position) selectedBackground else tabAdapter?.getBackground(i) ?: 0)
        }
    }

    private fun populate() {
        tabs.removeAllViews()
        val adapter = tabAdapter ?: return
        for (i in 0 until adapter.getCount()) {
            val tab = QTabView(context)
            tab.setTitle(adapter.getTitle(i)).setIcon(adapter.getIcon(i)).setBadge(adapter.getBadge(i))
            tab.setOnClickListener {
                viewPager?.setCurrentItem(i, false)
                setTabSelected(i)
            }
            tabs.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        // Checks the pager's current page, or the first tab when there is no pager; a position
        // past the last tab leaves every tab unchecked.
        setTabSelected(viewPager?.currentItem ?: 0)
    }
}
