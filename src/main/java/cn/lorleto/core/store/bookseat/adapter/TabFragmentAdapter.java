/*
 * Serves a fixed list of fragments and their tab titles to a ViewPager, pairing both by position.
 * Returning POSITION_NONE makes every page count as changed when the data set is refreshed.
 */
package cn.lorleto.core.store.bookseat.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 预定页面viewpager的适配器
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The constructor always replaces this initial empty list with the caller's list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles;
    public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least as many entries as the fragment list, because
        // positions run up to getCount.
        return titles[position];
    }

    /**
     * The empty body skips the superclass detach, so fragments scrolled out of range stay
     * attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;//notifyDataSetChanged时重新创建页面
    }
}
