/*
 * Gives a ViewPager a list of fragments fixed at construction, one page per entry, in list order.
 */
package cn.lorleto.core.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages over a fixed list of fragments.
 */
class FragmentListPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fragmentManager) {

    /**
     * The position indexes the list directly, so it must lie below its size.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
