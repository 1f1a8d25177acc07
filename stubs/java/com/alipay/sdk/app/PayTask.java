package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the Alipay SDK's pay call (a billing service, not rebuilt): it never pays and
 * answers as when the user cancels.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "stand-in: order " + orderInfo + " not paid");
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
