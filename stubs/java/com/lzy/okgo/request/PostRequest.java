/*
 * Sends the request's form fields as a URL-encoded POST through one shared OkHttp client and posts
 * the outcome to the main looper; a null field value goes as an empty string, and a non-2xx status
 * or unreadable body reaches onError, not onSuccess.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * Stand-in for OkGo's POST request: a real form POST through OkHttp, answered on the main looper.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public PostRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public void execute(final StringCallback callback) {
        callback.onStart((Request<String, ? extends Request>) (Request) this);
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(main, callback, new Response<String>(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body().string();
                    answer(main, callback, new Response<>(body, response.code(), null), response.isSuccessful());
                } catch (IOException e) {
                    answer(main, callback, new Response<String>(null, response.code(), e), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void answer(Handler main, final StringCallback callback, final Response<String> response, final boolean ok) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
