/*
 * Plays spoken audio for a piece of text by streaming it from a text-to-speech URL. onPreExecute
 * shows a cancelable progress dialog on the UI thread. doInBackground then builds the URL from the
 * text and the language code, and prepares and starts a MediaPlayer on the worker thread.
 * onPostExecute dismisses the dialog once playback has begun or failed.
 */
package com.free.camera.translator.controller.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import auto.capture.translate.travel.tool.pack.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SpeechAsync extends AsyncTask<Void, Void, Void> {
    /**
     * The value in original is the language code placed after "&tl=", and input is the text to
     * speak.
     */
    private String original, input;
    private Context context;
    private ProgressDialog myProgressDialog;

    public SpeechAsync(Context context, String input, String original) {
        this.context = context;
        this.input = input;
        this.original = original;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //show dialog
        myProgressDialog = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.initializing), true);
        myProgressDialog.setCancelable(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        textToSpeech(input, original);

        return null;
    }

    private void textToSpeech(String input, String original) {
        String GOOGLE_TRANSLATE = "http://translate.google.com/translate_tts?ie=UTF-8&total=1&idx=0&textlen=100&client=tw-ob";
        String LANGUAGE_TARGET = "&tl=";
        String QUERY = "&q=";
        String query;
        try {
            // The text is URL-encoded first; if that fails, nothing is played.
            query = URLEncoder.encode(input, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        LANGUAGE_TARGET += original;
        QUERY += query;

        // For input "hola" and code "es" this gives the base address followed by "&q=hola&tl=es".
        String url_name = GOOGLE_TRANSLATE + QUERY + LANGUAGE_TARGET;
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url_name);
            // prepare blocks the worker thread until the stream is ready, which keeps the progress
            // dialog up until just before start.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player frees itself when playback ends; on an IOException it is released
                    // at once instead.
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (myProgressDialog.isShowing())
            myProgressDialog.dismiss();
    }
}
