/*
 * Sends form POST requests through OkGo and hands either the response body or a failure to an
 * INetListener, tagged with the caller's request code. getAbsoluteUrl puts API_URL in front of the
 * action, or API_SERVER while API_URL is null, so one of these static fields must be set before
 * any post. When asked for, a progress dialog opens in onStart and is dismissed in onFinish, which
 * OkGo runs after success and after error alike.
 */
package com.raldator.sdk.app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.util.Util;

public class HttpImpl {

    public static String API_URL = null;
    public static String NAME = null;
    public static String API_SERVER;

    private static HttpImpl mHttpImpl = null;

    private ProgressDialog mProgressDialog;

    private HttpImpl() {
    }

    /**
     * Plain concatenation with no separator is used, e.g. base "/api/" plus "login" gives
     * "/api/login"; if both base fields are null the result starts with the text "null".
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        if (API_URL == null) {
            return API_SERVER + relativeUrl;
        }
        return API_URL + relativeUrl;
    }


    /**
     * 显示Dialog加载对话框
     */
    private void showLoadDialog(Context mContext) {
        // Each call replaces mProgressDialog, so closeDialog can only dismiss the dialog opened
        // most recently.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_data_loading_hint")));
        mProgressDialog.show();
    }

    /**
     * 结束Dialog
     */
    private void closeDialog() {
        if (mProgressDialog != null
                && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This shortcut never shows the loading dialog.
     */
    public void post(String action, HttpParams params, INetListener listener, int requestCode, final Context mContext) {
        post(action, params, false, listener, requestCode, mContext);
    }

    public void post(String action, HttpParams params, final boolean isShowDialog,
                     final INetListener listener, final int requestCode, final Context mContext) {
        String url = getAbsoluteUrl(action);
        Log.e("yangyangayang", "getAbsoluteUrlgetAbsoluteUrl==>" + url);
        PostRequest<String> postRequest = OkGo.post(url);
        // With null params the request goes out with no form fields.
        if (params != null)
            postRequest.params(params);
        postRequest.execute(new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                if (isShowDialog) {
                    showLoadDialog(mContext);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The raw body string is passed on unparsed; with no listener the result is
                // dropped.
                if (listener != null)
                    listener.Success(requestCode, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (listener != null) {
                    listener.Error(requestCode);
                }
            }

            @Override
            public void onFinish() {
                // The dialog is closed here rather than in onSuccess or onError so that it goes
                // away on both paths.
                super.onFinish();
                if (isShowDialog)
                    closeDialog();
            }
        });
    }

    public static HttpImpl getInstance() {
        return mHttpImpl == null ? new HttpImpl() : mHttpImpl;
    }
}
