package com.free.camera.translator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.view.activity.MainActivity;

import android.support.v4.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** Starts screens as the program does, and points remote config at a test server. */
public class TestSupport {

    /** MainActivity from the manifest's launcher intent, with empty history. */
    public static MainActivity launch() throws Exception {
        return launchController().get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launchController() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistoryHelper.getInstance(context).deleteAll();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (ActivityController<MainActivity>) (ActivityController<?>)
                Robolectric.buildActivity(launcher.asSubclass(AppCompatActivity.class), intent).setup();
    }

    /** The fragment of that class among the activity's, as the pager or a transaction added it. */
    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks the item as a user does, by tapping its row in the spinner's drop-down. */
    public static void pick(MaterialSpinner spinner, String item) {
        int index = spinner.getItems().indexOf(item);
        spinner.expand();
        // The drop-down leaves out the item already selected.
        int row = index > spinner.getSelectedIndex() ? index - 1 : index;
        spinner.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Remote config's settings file names this server; nothing is fetched yet. */
    public static void remoteConfigAt(MockWebServer server) throws Exception {
        File settings = File.createTempFile("standin", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("TRANSLATE_GOOGLE=" + server.url("/translate_a/single?client=gtx").toString().replace(":", "\\:") + "\n");
            out.write("getDataParam=" + server.url("/v1/images:annotate").toString().replace(":", "\\:") + "\n");
        }
        System.setProperty("standin.config", settings.getAbsolutePath());
        Const.TRANSLATE_GOOGLE = "";
        Const.getDataParam = "";
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work on other threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
