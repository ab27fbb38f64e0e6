/*
 * Builds three tabs and links them to a ViewPager in both directions: swiping a page moves the tab
 * indicator, and tapping a tab changes the page. MyPagerAdapter supplies the pages, sized by the
 * tab count. The history page is refreshed each time it becomes the selected page.
 */
package com.free.camera.translator.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.adapter.MyPagerAdapter;
import com.free.camera.translator.view.fragment.main.HistoryFragment;

/**
 * The launcher screen: translate, history and settings pages, switched by the tabs or by swiping.
 */
public class MainActivity extends AppCompatActivity {
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_translate));
        tabs.addTab(tabs.newTab().setText(R.string.tab_history));
        tabs.addTab(tabs.newTab().setText(R.string.tab_settings));

        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 keeps all three pages alive at once, so switching never recreates a page.
        viewPager.setOffscreenPageLimit(2);
        // The adapter gets the tab count, 3, which keeps pages and tabs one to one.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), tabs.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs) {
            @Override
            public void onPageSelected(int position) {
                // super keeps the selected tab in step with the page.
                super.onPageSelected(position);
                // The history page stays alive beside the others: reload it when it is shown, so
                // translations made meanwhile appear.
                if (position != 1) {
                    return;
                }
                for (Fragment page : getSupportFragmentManager().getFragments()) {
                    if (page instanceof HistoryFragment && page.isResumed()) {
                        // Calling onResume directly reruns the fragment's own reload. The
                        // isResumed check skips a history fragment that has not started yet.
                        page.onResume();
                    }
                }
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
