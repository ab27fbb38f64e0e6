/*
 * Supplies the pages of a swipeable pager of file lists: the page count is fixed at construction,
 * and getItem builds a FileFragment whose arguments carry the file extension it should list.
 */
package com.free.camera.translator.controller.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.free.camera.translator.view.fragment.file.FileFragment;

public class FilePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count returned by getCount, set once in the constructor.
     */
    private int numOfPages;

    public FilePagerAdapter(FragmentManager fm, int numTabs) {
        super(fm);
        this.numOfPages = numTabs;
    }

    @Override
    public Fragment getItem(int position) {
        FileFragment fragment = new FileFragment();
        Bundle data = new Bundle();

        switch (position) {
            case 0:
                // The first page's fragment receives ".pdf" under the "pattern" key as its
                // extension filter.
                data.putString("pattern", ".pdf");
                fragment.setArguments(data);
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return numOfPages;
    }
}
