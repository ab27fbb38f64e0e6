/*
 * Tests the history page of MainActivity against the HistoryHelper database. setUp inserts two
 * entries, moves the pager to page 1 and keeps the page view and its RecyclerView. Rows are read
 * through row(), which forces a layout so view holders exist. delete() taps a row's delete icon
 * and answers the confirmation dialog with the given button, so each deletion step can be checked
 * against both the adapter and the database.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.model.History;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.fragment.main.HistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HistoryHelper helper;
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        controller = TestSupport.launchController();
        activity = controller.get();
        helper = HistoryHelper.getInstance(activity);
        helper.insert(new History("en", "good morning", "fr", "bonjour"));
        // Inserted last, so it shows at position 0, newest first.
        helper.insert(new History("de", "danke", "en", "thanks"));
        activity.viewPager.setCurrentItem(1);
        TestSupport.idle();
        page = TestSupport.fragment(activity, HistoryFragment.class).getView();
        list = page.findViewById(R.id.rv_history);
    }

    /**
     * A RecyclerView creates view holders only during layout, so the list is measured and laid out
     * at a fixed 720 by 1280 before a row is fetched.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * button is a DialogInterface constant: BUTTON_NEGATIVE cancels, BUTTON_POSITIVE confirms.
     */
    private void delete(int position, int button) {
        row(position).findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void newestFirstWithLanguageNamesAndRowActions() {
        assertEquals(2, list.getAdapter().getItemCount());
        View top = row(0);
        assertEquals("thanks", text(top, R.id.tvResult));
        // Rows show language names rather than the stored codes: "de" appears as German.
        assertEquals("German", text(top, R.id.tvLang));
        assertEquals("English", text(top, R.id.tvLangR));
        assertEquals("French", text(row(1), R.id.tvLangR));

        top.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("thanks", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        top.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share opens a chooser, and the actual share intent travels inside it as EXTRA_INTENT.
        assertEquals("thanks", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksFirstAndTheLastOneLeavesTheEmptyView() {
        // Cancelling must leave both the adapter and the database at two entries.
        delete(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, helper.getAll().size());

        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("bonjour", helper.getAll().get(0).getOutText());
        assertEquals("bonjour", text(row(0), R.id.tvResult));

        // Removing the last entry swaps the list for the empty view, whose link returns the pager
        // to page 0.
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, helper.getAll().size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        page.findViewById(R.id.tvLetTrans).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void aNewStartDoesNotReuseTheClosedScreensPage() throws Exception {
        HistoryFragment old = TestSupport.fragment(activity, HistoryFragment.class);
        // After full teardown, a new launch must build its own HistoryFragment instead of handing
        // back the old one.
        controller.pause().stop().destroy();
        assertNotSame(old, TestSupport.fragment(TestSupport.launch(), HistoryFragment.class));
    }

    @Test
    public void deletingAnUnknownIdReportsFalse() {
        // Id 9999 was never inserted, so nothing matches and delete reports false.
        assertFalse(helper.delete(new History(9999, "en", "x", "fr", "y")));
    }
}
