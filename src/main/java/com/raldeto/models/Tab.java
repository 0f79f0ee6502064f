package com.raldeto.models;

import android.support.v4.app.Fragment;

/**
 * One page of the home tabs: its title and the fragment it shows.
 */
public class Tab {
    private String title;
    private Fragment fragment;

    public Tab(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
