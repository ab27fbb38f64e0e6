/*
 * Feeds the main screen's pager. getCount reports the number of pages fixed at construction, and
 * getItem maps each position to a new translation, history or settings fragment whenever the pager
 * asks for one. As a FragmentStatePagerAdapter, it can have pages that scroll away destroyed, and
 * those pages are rebuilt by calling getItem again.
 */
package com.free.camera.translator.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.free.camera.translator.view.fragment.main.HistoryFragment;
import com.free.camera.translator.view.fragment.main.SettingsFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

// view pager serve adding fragments to activity
public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private int numOfPages;

    public MyPagerAdapter(FragmentManager fm, int pages) {
        super(fm);
        this.numOfPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SimpleTransFragment.getInstance("");
            case 1:
                return HistoryFragment.getInstance();
            case 2:
                return new SettingsFragment();
            case 3:
                return new SettingsFragment();
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return numOfPages;
    }
}
