/*
 * Supplies a ViewPager with fragments taken by position from a list fixed at construction, with
 * the page count equal to the list size.
 */
package com.prinevia.zips.ui.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter that shows the given tutorial fragments in order.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's list itself rather than a copy.
     */
    private List<Fragment> fragments = null;

    TutorialPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // i ranges from 0 to getCount() - 1.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
