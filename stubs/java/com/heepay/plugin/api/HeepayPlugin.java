package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the Heepay payment plugin (a billing service, not rebuilt): it takes the
 * order and pays nothing.
 */
public class HeepayPlugin {

    public static void pay(Activity activity, String params) {
        Log.i("HeepayPlugin", "stand-in: order " + params + " not paid");
    }
}
