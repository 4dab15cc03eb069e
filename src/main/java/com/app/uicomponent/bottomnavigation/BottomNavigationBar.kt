package com.app.uicomponent.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.ashokvarma.bottomnavigation.TextBadgeItem

/**
 * The library's bar with two additions: it follows a ViewPager both ways, and it sets a badge on the
 * tab at an index after the bar is initialised.
 */
class BottomNavigationBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : com.ashokvarma.bottomnavigation.BottomNavigationBar(context, attrs) {

    private val items = ArrayList<BottomNavigationItem>()
    private var viewPager: ViewPager? = null
    private var userListener: OnTabSelectedListener? = null

    init {
        super.setTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                viewPager?.setCurrentItem(position, false)
                userListener?.onTabSelected(position)
            }

            override fun onTabUnselected(position: Int) {
                userListener?.onTabUnselected(position)
            }

            override fun onTabReselected(position: Int) {
                userListener?.onTabReselected(position)
            }
        })
    }

    override fun addItem(item: BottomNavigationItem): com.ashokvarma.bottomnavigation.BottomNavigationBar {
        items.add(item)
        return super.addItem(item)
    }

    override fun setTabSelectedListener(listener: OnTabSelectedListener?): com.ashokvarma.bottomnavigation.BottomNavigationBar {
        userListener = listener
        return this
    }

    fun setupWithViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (currentSelectedPosition != position) selectTab(position, false)
            }
        })
    }

    /**
     * Replaces the badge of the tab at index; the tabs are rebuilt with the current tab kept.
     */
    fun setBadgeItem(index: Int, badge: TextBadgeItem?) {
        if (index !in items.indices || badge == null) return
        items[index].setBadgeItem(badge)
        setFirstSelectedPosition(currentSelectedPosition)
        initialise()
    }
}
