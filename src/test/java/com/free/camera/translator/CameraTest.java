/*
 * Robolectric tests that drive CameraActivity from capture through word detection to translation.
 * A shadowed camera hands over a JPEG drawn in code, and a fresh MockWebServer, started in setUp,
 * serves the detection and translation answers in the order they are queued;
 * TestSupport.remoteConfigAt points the app at it. detect() starts the activity on an image file
 * and waits for the detection call. Assertions read single pixels from the rendered canvas to
 * check the box colours before and after a swipe selects words.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.activity.SelectFullActivity;
import com.free.camera.translator.view.fragment.main.FragmentCamera;
import com.free.camera.translator.view.fragment.main.FragmentDetect;
import com.free.camera.translator.view.fragment.main.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CameraTest.PhotoCamera.class)
public class CameraTest {
    // Two words, boxed as the detection service answers them for a 720 px wide image.
    private static final String ANSWER = "{\"responses\":[{\"textAnnotations\":["
            + word("Hello world", 100, 100, 420, 140) + "," + word("Hello", 100, 100, 200, 140) + ","
            + word("world", 300, 100, 420, 140) + "]}]}";
    /**
     * Created and started in setUp and shut down in tearDown, so each test sees only the responses
     * it queues itself.
     */
    private MockWebServer server;

    /** A camera whose shutter hands over a real JPEG. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances itself; a test must set it
         * before the shutter is pressed, or the callback receives null.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Calls the JPEG callback at once and skips the shutter and raw callbacks, so a
            // capture completes in the same call.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * Builds one textAnnotation with a four-corner box, clockwise from top-left: word("Hello",
     * 100, 100, 200, 140) gives corners (100,100), (200,100), (200,140), (100,140).
     */
    private static String word(String text, int left, int top, int right, int bottom) {
        return "{\"description\":\"" + text + "\",\"boundingPoly\":{\"vertices\":[{\"x\":" + left + ",\"y\":" + top
                + "},{\"x\":" + right + ",\"y\":" + top + "},{\"x\":" + right + ",\"y\":" + bottom
                + "},{\"x\":" + left + ",\"y\":" + bottom + "}]}}";
    }

    /**
     * A 720 by 400 white picture with "Hello world" on a baseline at y = 140, so the text sits
     * inside the boxes used in ANSWER.
     */
    private static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(48);
        canvas.drawText("Hello world", 100, 140, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        TestSupport.remoteConfigAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes a fresh photo to a temp file, queues the given answer and opens CameraActivity on
     * that path. The "/9j/" check holds only if the POST body carries the image as Base64 JPEG.
     * Waiting until tvText is empty confirms the screen has nothing selected yet when the caller
     * starts.
     */
    private CameraActivity detect(String answer) throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(photo());
        }
        server.enqueue(new MockResponse().setBody(answer));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("path", image.getAbsolutePath());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> server.getRequestCount() > 0);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("\"content\":\"/9j/"));
        TestSupport.idleUntil(() -> ((TextView) activity.findViewById(R.id.tvText)).getText().length() == 0);
        return activity;
    }

    /**
     * Draws the whole view into a new bitmap and reads one ARGB pixel; a value of 0 means nothing
     * was drawn there.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void photoFromTheShutterReachesDetectAndBackReturnsToTheCamera() throws Exception {
        // Without the camera permission the activity would not show FragmentCamera, which the
        // first assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoCamera.jpeg = photo();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(current(activity) instanceof FragmentCamera);

        activity.findViewById(R.id.ivCapture).performClick();
        TestSupport.idle();
        Fragment detect = current(activity);
        assertTrue(detect instanceof FragmentDetect);
        // The detect fragment gets the saved file's path as its "path" argument, and the file must
        // hold exactly the bytes the camera returned.
        byte[] saved = java.nio.file.Files.readAllBytes(new File(detect.getArguments().getString("path")).toPath());
        assertTrue(Arrays.equals(PhotoCamera.jpeg, saved));

        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(current(activity) instanceof FragmentCamera);
    }

    private static Fragment current(CameraActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void boxesAreDrawnAndSwipedWordsAreShownAndTranslated() throws Exception {
        // commit() writes synchronously, so the indexes are stored before the activity reads them;
        // the later request must end in tl=fr&sl=en for these two indexes.
        Utils.getSharedPrefs(RuntimeEnvironment.getApplication()).edit()
                .putInt(Utils.LANGUAGE_FROM_CODE, 21).putInt(Utils.LANGUAGE_TO_CODE, 26).commit();
        CameraActivity activity = detect(ANSWER);
        View canvas = activity.findViewById(R.id.canvas);
        // The 400 px picture is centred vertically on the canvas: a 1000 px tall canvas gives 300.
        // The probe at x = 150 lies inside "Hello" and 4 px above the top edge at y = 100, where
        // the yellow frame is drawn.
        int addHeight = (canvas.getHeight() - 400) / 2;
        assertEquals(0xFFFFEB3B, pixel(canvas, 150, 100 + addHeight - 4));

        server.enqueue(new MockResponse().setBody("{\"sentences\":[{\"trans\":\"Bonjour le monde\"}]}"));
        // The swipe runs at y = 120, inside the 100 to 140 band, from left of "Hello" across both
        // words, so both are selected and joined.
        touch(canvas, MotionEvent.ACTION_DOWN, 60, 120 + addHeight);
        touch(canvas, MotionEvent.ACTION_MOVE, 150, 120 + addHeight);
        touch(canvas, MotionEvent.ACTION_MOVE, 250, 120 + addHeight);
        touch(canvas, MotionEvent.ACTION_MOVE, 350, 120 + addHeight);
        touch(canvas, MotionEvent.ACTION_UP, 350, 120 + addHeight);
        assertEquals("Hello world", ((TextView) activity.findViewById(R.id.tvText)).getText().toString());
        TextView tvTrans = activity.findViewById(R.id.tvTrans);
        TestSupport.idleUntil(() -> tvTrans.getText().length() > 0);
        assertEquals("\nBonjour le monde", tvTrans.getText().toString());
        // The translation request carries the swiped text form-encoded, which turns the space into
        // "+".
        assertTrue(server.takeRequest().getPath().endsWith("&tl=fr&sl=en&q=Hello+world"));
        // The picture is still centred where it was at detection, so the box still sits on it.
        assertEquals(0xFF00E676, pixel(canvas, 150, 100 + (canvas.getHeight() - 400) / 2 - 4));

        // btnFull passes the selected text on to SelectFullActivity as the "full" extra.
        activity.findViewById(R.id.btnFull).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Hello world", full.getStringExtra("full"));
    }

    @Test
    public void emptyAnswerDrawsNothingAndShowsNoText() throws Exception {
        // A response with no textAnnotations leaves the canvas transparent at the probe, no text
        // shown and btnFull disabled.
        CameraActivity activity = detect("{\"responses\":[{}]}");
        View canvas = activity.findViewById(R.id.canvas);
        int addHeight = (canvas.getHeight() - 400) / 2;
        assertEquals(0, pixel(canvas, 150, 100 + addHeight - 4));
        assertEquals("", ((TextView) activity.findViewById(R.id.tvText)).getText().toString());
        assertFalse(activity.findViewById(R.id.btnFull).isEnabled());
    }

    @Test
    public void settingsChooseTheCameraLanguages() throws Exception {
        MainActivity main = TestSupport.launch();
        // Page 2 is the settings page.
        main.viewPager.setCurrentItem(2);
        View page = TestSupport.fragment(main, SettingsFragment.class).getView();
        // Picking by visible name checks that both spinners, including the shifted target list,
        // store indexes that resolve to the expected codes.
        TestSupport.pick(page.findViewById(R.id.spFrom), "German");
        TestSupport.pick(page.findViewById(R.id.spTo), "Japanese");
        assertEquals("de", Utils.getLanguageFromCode(main));
        assertEquals("ja", Utils.getLanguageToCode(main));
    }
}
