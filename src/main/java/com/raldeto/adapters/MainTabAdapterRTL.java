/*
 * Feeds tab fragments and titles to a ViewPager, and can reverse the tab order for right-to-left
 * layouts.
 */
package com.raldeto.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raldeto.models.Tab;

public class MainTabAdapterRTL extends FragmentStatePagerAdapter {

    private Tab[] tabs;
    private boolean rtl;

    public MainTabAdapterRTL(FragmentManager fm, Tab[] tabs,boolean rtl) {
        super(fm);
        this.tabs = tabs;
        this.rtl = rtl;
    }

    @Override
    public Fragment getItem(int position) {
        // With rtl set, positions are mirrored: with 4 tabs, position 0 gives tabs[3] and position
        // 3 gives tabs[0].
        return  rtl ? tabs[tabs.length-position-1].getFragment()  : tabs[position].getFragment();
    }



    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same mirroring as getItem, so each title matches its fragment.
        return rtl ? tabs[tabs.length-position-1].getTitle() : tabs[position].getTitle();
    }

}
