package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.swiftfintech.pay.bean.RequestMsg;

/**
 * Plain stand-in for the SwiftPass payment SDK (a billing service, not rebuilt): it takes the
 * request and pays nothing.
 */
public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Log.i("PayPlugin", "stand-in: " + msg + " not paid");
    }
}
