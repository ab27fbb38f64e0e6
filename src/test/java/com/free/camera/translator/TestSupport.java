package com.free.camera.translator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** Starts screens as the program does, and points remote config at a test server. */
public class TestSupport {

    /** MainActivity from the manifest's launcher intent, with empty history. */
    public static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistoryHelper.getInstance(context).deleteAll();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(AppCompatActivity.class), intent)
                .setup().get();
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

    /** Runs the main looper until the condition holds, for work on other threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
