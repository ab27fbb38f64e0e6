/*
 * Tests SelectFullActivity, opened with two lines of text in the "full" extra. The edit icon
 * toggles the field between locked and editable; copy, save and translate all act on the edited
 * text. Save needs the storage permission before it writes to Const.PATH. Translate starts
 * TranslateActivity, which sends the text to a MockWebServer as soon as it opens.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.view.activity.SelectFullActivity;
import com.free.camera.translator.view.activity.TranslateActivity;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SelectFullActivityTest {
    private SelectFullActivity activity;
    private EditText edt;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFullActivity.class)
                .putExtra("full", "Hello world\ngood morning");
        activity = Robolectric.buildActivity(SelectFullActivity.class, intent).setup().get();
        edt = activity.findViewById(R.id.edt);
    }

    /**
     * The first click unlocks the field and the second locks it again, which keeps the new text.
     */
    private void editTo(String text) {
        activity.findViewById(R.id.imgEdit).performClick();
        edt.setText(text);
        activity.findViewById(R.id.imgEdit).performClick();
    }

    @Test
    public void editTogglesTheFieldAndCopyTakesTheEditedText() {
        assertEquals("Hello world\ngood morning", edt.getText().toString());
        assertFalse(edt.isEnabled());
        ImageView imgEdit = activity.findViewById(R.id.imgEdit);
        imgEdit.performClick();
        assertTrue(edt.isEnabled());
        // While editing, the icon shows ic_done; once locked again it shows ic_edit2.
        assertEquals(R.drawable.ic_done, shadowOf(imgEdit.getDrawable()).getCreatedFromResId());
        edt.setText("Hello there");
        imgEdit.performClick();
        assertFalse(edt.isEnabled());
        assertEquals(R.drawable.ic_edit2, shadowOf(imgEdit.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void saveWritesTheEditedTextOnceStorageIsAllowed() throws Exception {
        editTo("Hello there\ngood morning");
        activity.findViewById(R.id.imgSave).performClick();
        // Without the permission a click only asks for it, so the folder must still be missing or
        // empty.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        File folder = new File(Const.PATH);
        assertTrue(!folder.exists() || folder.list().length == 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same click writes exactly one file holding the edited text.
        activity.findViewById(R.id.imgSave).performClick();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals("Hello there\ngood morning", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        // Removing the file keeps the emptiness check above valid on later runs.
        saved[0].delete();
    }

    @Test
    public void translateOpensTranslateActivityWhichTranslatesAtOnce() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"sentences\":[{\"trans\":\"salut\"}]}"));
        server.start();
        // The server address must be configured before TranslateActivity is built, because it
        // sends its request on start.
        TestSupport.remoteConfigAt(server);
        editTo("Hello there");
        activity.findViewById(R.id.imgTranslate).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), next.getComponent().getClassName());

        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, next).setup().get();
        TextView tvResult = TestSupport.fragment(translate, SimpleTransFragment.class).getView().findViewById(R.id.tvResult);
        TestSupport.idleUntil(() -> tvResult.getText().length() > 0);
        assertEquals("\nsalut", tvResult.getText().toString());
        // The translation request carries the edited text, not the original extra.
        assertTrue(server.takeRequest().getPath().endsWith("&q=Hello+there"));
        server.shutdown();

        // The home button finishes TranslateActivity.
        shadowOf(translate).clickMenuItem(android.R.id.home);
        assertTrue(translate.isFinishing());
    }
}
