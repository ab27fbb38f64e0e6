/*
 * Stand-in for the com.zhy.http.okhttp helper library, which no registry serves: a GET request
 * builder handing on to okhttp3, with the callback's steps run on the main thread. Only the
 * members the app calls.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Request.Builder request = new Request.Builder();

        public GetBuilder url(String url) {
            request.url(url);
            return this;
        }

        public GetBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * onBefore runs at once; then onResponse, or onError for a failed call or a status
         * outside 2xx, and last onAfter, both on the main thread.
         */
        public <T> void execute(final Callback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            callback.onBefore(request, 0);
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                            callback.onAfter(0);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final T body = callback.parseNetworkResponse(response, 0);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body, 0);
                                callback.onAfter(0);
                            }
                        });
                    } catch (Exception e) {
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
