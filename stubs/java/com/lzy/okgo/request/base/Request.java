package com.lzy.okgo.request.base;

import com.lzy.okgo.model.HttpParams;

/**
 * Stand-in for OkGo's request base: a URL and the form fields to send.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        return (R) this;
    }
}
