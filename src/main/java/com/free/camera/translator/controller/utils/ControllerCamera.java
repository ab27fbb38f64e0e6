/*
 * Carries out actions on a given text: opening the translate screen with it, copying it to the
 * clipboard, sharing it through the system chooser, and saving it as a UTF-8 text file. Each
 * getInstance call builds a new object around the context passed in. Every action except
 * writeToFile uses that stored context to start activities, reach system services and show toasts;
 * writeToFile uses the context given to it instead.
 */
package com.free.camera.translator.controller.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.view.activity.TranslateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The actions of the full text screen, bound to the activity that asks for them.
 */
public class ControllerCamera {
    private Context context;

    private ControllerCamera(Context context) {
        this.context = context;
    }

    /**
     * A new object on every call, not a shared one, so each caller's context stays with its own
     * instance.
     */
    public static ControllerCamera getInstance(Context context) {
        return new ControllerCamera(context);
    }

    public void translateFull(String text) {
        Intent intent = new Intent(context, TranslateActivity.class);
        // The text travels to TranslateActivity under the extra key "translate".
        intent.putExtra("translate", text);
        context.startActivity(intent);
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the same copied string that the toast then shows.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.copied), text));
        Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    public void shareText(String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // createChooser makes the user pick the receiving app each time instead of going to a
        // saved default.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app) + "..."));
    }

    /**
     * Writes the text to a new .txt file under Const.PATH, which must exist, and tells the user
     * where it went.
     */
    public void writeToFile(String text, Context context) {
        // The millisecond timestamp gives each save a new name, so earlier files are not
        // overwritten unless two saves land in the same millisecond.
        File file = new File(Const.PATH, "text_" + System.currentTimeMillis() + ".txt");
        // try-with-resources closes the writer and the file stream under it even when write fails;
        // the text is encoded as UTF-8, not the platform default.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(text);
            // This uses the context parameter rather than the field, so the toast shows on
            // whichever screen passed it in.
            Toast.makeText(context, context.getString(R.string.saved_to, file.getAbsolutePath()),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On failure, for example when the Const.PATH folder does not exist, the user only
            // sees the short cannot-save toast and nothing reaches the caller.
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();
        }
    }
}
