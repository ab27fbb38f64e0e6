/*
 * Checks that MainActivity hosts the translate, history and settings pages in one ViewPager and
 * that the tabs and pager stay in step whichever side changes.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.fragment.main.HistoryFragment;
import com.free.camera.translator.view.fragment.main.SettingsFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensThreePagesThatTabsSwitch() throws Exception {
        MainActivity activity = TestSupport.launch();
        List<Class<?>> pages = new ArrayList<>();
        // Collects the classes of every fragment the manager holds, since the page order is not
        // assumed here.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertTrue(pages.contains(SimpleTransFragment.class));
        assertTrue(pages.contains(HistoryFragment.class));
        assertTrue(pages.contains(SettingsFragment.class));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selecting a tab moves the pager, and moving the pager selects the tab.
        tabs.getTabAt(2).select();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
