package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.model.History;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SimpleTransFragmentTest {
    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;
    private TextView tvResult;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        TestSupport.remoteConfigAt(server);
        controller = TestSupport.launchController();
        activity = controller.get();
        page = TestSupport.fragment(activity, SimpleTransFragment.class).getView();
        tvResult = page.findViewById(R.id.tvResult);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String translate(String text, String answer, int viewId) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        ((EditText) page.findViewById(R.id.etSource)).setText(text);
        if (viewId == R.id.ivRun) {
            page.findViewById(R.id.ivRun).performClick();
        } else {
            ((EditText) page.findViewById(R.id.etSource)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return server.takeRequest().getPath();
    }

    @Test
    public void typedLinesAreTranslatedShownAndSaved() throws Exception {
        TestSupport.pick(page.findViewById(R.id.spResult), "French");
        String path = translate("good morning\nworld", "{\"sentences\":[{\"trans\":\"bonjour\"},{\"trans\":\"le monde\"}]}", R.id.ivRun);

        assertTrue(path, path.endsWith("&tl=fr&sl=auto&q=good+morning%0Aworld"));
        assertEquals("\nbonjour\nle monde", tvResult.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.vResult).getVisibility());
        List<History> saved = HistoryHelper.getInstance(activity).getAll();
        assertEquals(1, saved.size());
        assertEquals("auto", saved.get(0).getInCode());
        assertEquals("fr", saved.get(0).getOutCode());
    }

    @Test
    public void answerThatIsNotJsonShowsAndSavesNothing() throws Exception {
        translate("hello", "<html>busy</html>", R.id.ivRun);
        assertEquals("", tvResult.getText().toString());
        assertTrue(HistoryHelper.getInstance(activity).getAll().isEmpty());
    }

    @Test
    public void whitespaceOnlyInputSendsNothing() {
        ((EditText) page.findViewById(R.id.etSource)).setText("  \n ");
        page.findViewById(R.id.ivRun).performClick();
        TestSupport.idle();
        assertEquals(0, server.getRequestCount());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.vResult).getVisibility());
    }

    @Test
    public void resultIsSpokenCopiedAndShared() throws Exception {
        TestSupport.pick(page.findViewById(R.id.spResult), "French");
        translate("good morning", "{\"sentences\":[{\"trans\":\"bonjour\"}]}", 0);
        String url = "http://translate.google.com/translate_tts?ie=UTF-8&total=1&idx=0&textlen=100&client=tw-ob&q="
                + URLEncoder.encode("bonjour", "utf-8") + "&tl=fr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        page.findViewById(R.id.ivVolume).performClick();
        TestSupport.idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(players.get(0).isPlaying());

        page.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bonjour", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void swapSkipsAutoDetectAndThePairSurvivesPause() {
        TextView tvLang = page.findViewById(R.id.tvLang);
        TextView tvLangR = page.findViewById(R.id.tvLangR);
        page.findViewById(R.id.ivSwap).performClick();
        assertEquals("Auto Detect", tvLang.getText().toString());
        assertEquals("English", tvLangR.getText().toString());

        TestSupport.pick(page.findViewById(R.id.spSource), "German");
        page.findViewById(R.id.ivSwap).performClick();
        assertEquals("English", tvLang.getText().toString());
        assertEquals("German", tvLangR.getText().toString());

        controller.pause().resume();
        assertEquals("English", tvLang.getText().toString());
        assertEquals("German", ((MaterialSpinner) page.findViewById(R.id.spResult)).getText().toString());
    }

    @Test
    public void spokenTextLandsInTheSourceField() {
        page.findViewById(R.id.ivSpeak).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("where is the station", "where is this station")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals("where is the station", ((EditText) page.findViewById(R.id.etSource)).getText().toString());
    }
}
