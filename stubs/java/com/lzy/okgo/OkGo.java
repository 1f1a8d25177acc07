package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

/**
 * Stand-in for the OkGo HTTP library (not served by any registry): only what the SDK calls.
 * Requests are handed on to OkHttp.
 */
public class OkGo {

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
