/*
 * Translates text with an HTTP GET through OkHttpUtils and shows the result in a given TextView.
 * translate builds the query URL from the text and both language codes. The callback shows a
 * progress dialog before the request and parses the JSON reply into textOut. Afterwards it
 * dismisses the dialog and, if textOut is not empty, stores a History entry and displays the text.
 * The class is not an AsyncTask; the work runs asynchronously through the HTTP library's callback.
 */
package com.free.camera.translator.controller.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.model.History;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateAsync {
    private String TAG = "TAG_Translate";
    private Context context;
    /**
     * textOut is shared between callbacks: onResponse writes it and onAfter reads it, so it stays
     * null when the request fails.
     */
    private String input, from, to, textOut;
    private TextView tvResult;
    private ProgressDialog myProgressDialog;

    public TranslateAsync(Context context, String input, String from, String to, TextView tvResult) {
        this.context = context;
        this.input = input;
        this.from = from;
        this.to = to;
        this.tvResult = tvResult;
    }

    /**
     * Returns the base address from Const with target, source and encoded query appended; for "hi
     * there" from "en" to "fr" the suffix is "&tl=fr&sl=en&q=hi+there". If encoding fails, the
     * query is left empty.
     */
    private String getUrl(String input, String original, String destination) {
        String LANGUAGE_TARGET = "&tl=";
        String LANGUAGE_SOURCE = "&sl=";
        String QUERY = "&q=";
        String query = "";
        try {
            query = URLEncoder.encode(input, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LANGUAGE_SOURCE += original;
        LANGUAGE_TARGET += destination;
        QUERY += query;

        return Const.TRANSLATE_GOOGLE + LANGUAGE_TARGET + LANGUAGE_SOURCE + QUERY;
    }

    /**
     * Records the current input and textOut with both language codes through HistoryHelper; it is
     * called only after a non-empty result.
     */
    private void saveDatabase() {
        HistoryHelper helper = HistoryHelper.getInstance(context);
        History history = new History(from, input, to, textOut);
        helper.insert(history);
    }

    public void translate() {
        String url = getUrl(input, from, to);
        OkHttpUtils.get().url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36" +
                        " (KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36")
                .build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                myProgressDialog.dismiss();

                // Nothing is saved or shown when parsing produced an empty string or no response
                // arrived, so a failed request leaves the previous text in the TextView.
                if (!TextUtils.isEmpty(textOut)) {
                    saveDatabase();
                    tvResult.setText(textOut);
                }
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                myProgressDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // get json about translation
                textOut = getTranslate(response);
            }

            @Override
            public void onBefore(Request request, int id) {
                // show dialog
                myProgressDialog = ProgressDialog.show(context, "",
                        context.getResources().getString(R.string.translating), true);
                myProgressDialog.setCancelable(true);
            }
        });
    }

    /**
     * Joins every "trans" field of the "sentences" array, each preceded by a newline: a reply with
     * sentences Bonjour and " monde" gives "\nBonjour\n monde". Entries without "trans" are
     * skipped, and null, empty or unparsable input yields an empty string.
     */
    private String getTranslate(String json) {
        String result = "";
        if (TextUtils.isEmpty(json) || json.equals(""))
            return result;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("sentences")) {
                JSONArray array = object.getJSONArray("sentences");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jTrans = array.getJSONObject(i);
                    if (jTrans.has("trans"))
                        result += "\n" + jTrans.getString("trans");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any partial text gathered before a JSON error is discarded.
            result = "";
        }

        return result;
    }
}
