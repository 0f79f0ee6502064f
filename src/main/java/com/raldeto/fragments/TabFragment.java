/*
 * Builds the home pager with a single tab, MainListingFragment under the home_page title. Any
 * language other than "en" counts as right to left. That one flag goes both to MainTabAdapterRTL
 * and to the pager.
 */
package com.raldeto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldeto.R;
import com.raldeto.adapters.MainTabAdapterRTL;
import com.raldeto.local.Prefs;
import com.raldeto.models.Tab;
import com.raldeto.ui.ViewPagerRTL;

/**
 * The home tabs. Their one page is the home screen, MainListingFragment.
 */
public class TabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_fragment, container, false);
        ViewPagerRTL pager = v.findViewById(R.id.pager);
        boolean rtl = !Prefs.getInstance(getContext()).getLang().equals("en");
        Tab[] tabs = new Tab[]{new Tab(getString(R.string.home_page), new MainListingFragment())};
        pager.setAdapter(new MainTabAdapterRTL(getChildFragmentManager(), tabs, rtl));
        // This has to come after setAdapter. setRtlOriented only moves to the last page when it
        // finds an adapter with at least one page.
        pager.setRtlOriented(rtl);
        return v;
    }
}
