/*
 * Runs one Alipay payment for an order string and turns its result status into one callback. doPay
 * calls PayTask.pay on a worker thread because that call blocks until the payment ends. The raw
 * answer is parsed with PayResult and handed back through a main-looper Handler, so answer and
 * every callback run on the main thread. A null callback drops the result silently.
 */
package com.raldator.sdk.app.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.raldator.sdk.app.util.PayResult;

/**
 * Pays an order through the Alipay SDK off the main thread and answers on the main thread.
 */
public class Alipay {
    /** onError codes: the answer could not be read, the payment failed, the network failed. */
    public static final int ERROR_RESULT = 1;
    public static final int ERROR_PAY = 2;
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_OTHER = 4;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    private Activity mActivity;
    private String mOrderInfo;
    private AlipayResultCallBack mCallback;

    public Alipay(Activity activity, String orderInfo, AlipayResultCallBack callback) {
        this.mActivity = activity;
        this.mOrderInfo = orderInfo;
        this.mCallback = callback;
    }

    public void doPay() {
        // The handler is made before the thread starts and is bound to the main looper, so the
        // post lands on the main thread whichever thread called doPay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(mActivity).pay(mOrderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(new PayResult(result).getResultStatus());
                    }
                });
            }
        }).start();
    }

    private void answer(String status) {
        if (mCallback == null) {
            return;
        }
        // An empty or null status means PayResult found no resultStatus. Any status the branches
        // below do not match, for example "5000", falls through to ERROR_OTHER.
        if (TextUtils.isEmpty(status)) {
            mCallback.onError(ERROR_RESULT);
        } else if (status.equals("9000")) {
            mCallback.onSuccess();
        } else if (status.equals("8000")) {
            mCallback.onDealing();
        } else if (status.equals("6001")) {
            mCallback.onCancel();
        } else if (status.equals("6002")) {
            mCallback.onError(ERROR_NETWORK);
        } else if (status.equals("4000")) {
            mCallback.onError(ERROR_PAY);
        } else {
            mCallback.onError(ERROR_OTHER);
        }
    }
}
