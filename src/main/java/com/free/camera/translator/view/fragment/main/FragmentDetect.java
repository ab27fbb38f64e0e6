/*
 * Runs text detection on a photo and shows the result as word boxes over it. After layout, it
 * makes sure the detection endpoint has been loaded from remote config. It then scales the photo
 * to the canvas width and posts it with OkHttp as base64 inside JSON. On the main thread, it
 * passes the word polygons and the vertical offset to CustomCanvas. The static onGetText and
 * onGetTran listeners are set in onViewCreated and cleared in onDestroyView, so other classes can
 * reach this fragment's text views and translation while it is shown.
 */
package com.free.camera.translator.view.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.MyApplication;
import com.free.camera.translator.controller.async.TranslateAsync;
import com.free.camera.translator.controller.canvas.CustomCanvas;
import com.free.camera.translator.controller.listener.OnGetText;
import com.free.camera.translator.controller.listener.OnGetTran;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.model.Point;
import com.free.camera.translator.view.activity.SelectFullActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shows the photo in "path", sends it to the text-detection endpoint (Const.getDataParam) and
 * boxes the words it finds. Swiping over boxes shows their words and translates them when the
 * finger lifts; the whole text opens in SelectFullActivity.
 */
public class FragmentDetect extends Fragment {
    // Set while a detect screen is shown; CustomCanvas reports the selected words through them.
    public static OnGetText onGetText;
    public static OnGetTran onGetTran;
    /**
     * Remembers the listener this instance set, so onDestroyView clears the statics only while
     * they are still its own.
     */
    private OnGetText ownGetText;
    /**
     * A single static client shared by every instance, so OkHttp reuses its connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private ImageView ivImage;
    private CustomCanvas canvas;
    private TextView tvText, tvTrans;
    private View btnFull;
    /**
     * The whole detected text. It stays empty, with the full button disabled, until an answer
     * containing text arrives.
     */
    private String fullText = "";

    public static FragmentDetect newInstance(String path) {
        FragmentDetect fragment = new FragmentDetect();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivImage = view.findViewById(R.id.ivImage);
        canvas = view.findViewById(R.id.canvas);
        tvText = view.findViewById(R.id.tvText);
        tvTrans = view.findViewById(R.id.tvTrans);
        btnFull = view.findViewById(R.id.btnFull);
        btnFull.setEnabled(false);
        btnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectFullActivity.class);
                intent.putExtra("full", fullText);
                startActivity(intent);
            }
        });

        // Kept both in the static and in this instance's field for the ownership check in
        // onDestroyView.
        onGetText = ownGetText = new OnGetText() {
            @Override
            public void getText(String text) {
                tvText.setText(text.trim());
            }
        };
        onGetTran = new OnGetTran() {
            @Override
            public void getTrans(String text) {
                // Blank selections are skipped, so no empty translation is requested; the source
                // and target languages come from the saved settings through Utils.
                if (!TextUtils.isEmpty(text.trim())) {
                    new TranslateAsync(getActivity(), text.trim(), Utils.getLanguageFromCode(getActivity()),
                            Utils.getLanguageToCode(getActivity()), tvTrans).translate();
                }
            }
        };
        // The image is scaled to the canvas' width, known once it is laid out.
        canvas.post(new Runnable() {
            @Override
            public void run() {
                loadConfigThenDetect();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners hold this view; a newer detect screen may have set its own already.
        if (onGetText == ownGetText) {
            onGetText = null;
            onGetTran = null;
        }
    }

    private void loadConfigThenDetect() {
        // The endpoints were already loaded by an earlier fetch, so detection starts at once.
        if (Const.checkFirebaseSuccessful()) {
            detect();
            return;
        }
        // fetch(3600) allows a cached config up to an hour old instead of a network call. The
        // listener is bound to the activity, so it is dropped once the activity stops. When the
        // fetch fails, no detection runs and the text view keeps what it showed.
        MyApplication.mFirebaseRemoteConfig.fetch(3600).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Const.activateFetchedEndpoints();
                    detect();
                }
            }
        });
    }

    /**
     * The shown image is the photo scaled to the canvas' width and centred vertically, and that
     * same image is sent, so the boxes come back in canvas pixels less the vertical offset.
     */
    private void detect() {
        Bitmap photo = BitmapFactory.decodeFile(getArguments().getString("path"));
        if (photo == null) {
            tvText.setText(R.string.file_not_found);
            return;
        }
        // The canvas width can still be 0 before layout; in that case the photo keeps its own
        // width.
        int width = canvas.getWidth() > 0 ? canvas.getWidth() : photo.getWidth();
        // The height keeps the aspect ratio: a 3000 by 4000 photo on a 1080 wide canvas becomes
        // 1080 by 1440.
        Bitmap shown = Bitmap.createScaledBitmap(photo, width, photo.getHeight() * width / photo.getWidth(), true);
        ivImage.setImageBitmap(shown);
        // Half the leftover height, which is the top margin of a centred image. A 1920 high canvas
        // and a 1440 high image give 240; the value is negative when the image is taller than the
        // canvas.
        final int addHeight = Math.round((canvas.getHeight() - shown.getHeight()) * 0.5f);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The coordinates that come back refer to this scaled image, not the original photo.
        shown.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JsonObject image = new JsonObject();
        // NO_WRAP leaves out line breaks, so the content is one continuous base64 string.
        image.addProperty("content", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "TEXT_DETECTION");
        JsonArray features = new JsonArray();
        features.add(feature);
        JsonObject request = new JsonObject();
        request.add("image", image);
        request.add("features", features);
        JsonArray requests = new JsonArray();
        requests.add(request);
        JsonObject body = new JsonObject();
        // The finished shape is
        // {"requests":[{"image":{"content":...},"features":[{"type":"TEXT_DETECTION"}]}]}.
        body.add("requests", requests);

        tvText.setText(R.string.detecting);
        // OkHttp calls back on a worker thread, but views may only be touched on the main thread,
        // so results are posted through this handler.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(Const.getDataParam)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure clears the boxes in the same way as an empty answer.
                        showPoints(new ArrayList<Point>(), addHeight);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status also gives no points; body().string() reads the whole answer
                // while still on the worker thread.
                final List<Point> points = response.isSuccessful()
                        ? readPoints(response.body().string()) : new ArrayList<Point>();
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showPoints(points, addHeight);
                    }
                });
            }
        });
    }

    /**
     * The Vision-style answer: responses[0].textAnnotations, the whole text first, then each word.
     * Anything else gives no points.
     */
    private static List<Point> readPoints(String json) {
        try {
            JsonArray responses = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("responses");
            JsonElement annotations = responses.get(0).getAsJsonObject().get("textAnnotations");
            if (annotations != null) {
                // Gson builds one Point from each annotation object in the array.
                return new Gson().fromJson(annotations, new TypeToken<List<Point>>() {
                }.getType());
            }
        } catch (RuntimeException e) {
            // Malformed JSON, a missing or empty responses array, or a wrong type all throw
            // runtime exceptions; catching them here turns any bad answer into an empty list.
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void showPoints(List<Point> points, int addHeight) {
        // The answer can arrive after the user has left; a detached fragment must not touch its
        // views.
        if (!isAdded()) {
            return;
        }
        tvText.setText("");
        List<Point> words = new ArrayList<>();
        if (!points.isEmpty()) {
            // Entry 0 covers the whole text and the rest are single words, so a list of 5 points
            // gives 4 boxes.
            fullText = points.get(0).getDescription();
            btnFull.setEnabled(true);
            words = points.subList(1, points.size());
        }
        // CustomCanvas.onReDraw must already be set; it receives the word polygons and the
        // vertical offset computed in detect().
        CustomCanvas.onReDraw.reDraw(words, addHeight);
    }
}
