package com.oblelio.fusionsdk.util;

import android.util.Log;

/**
 * Stand-in for the aggregator host's logger: writes to android.util.Log.
 */
public class JyLog {

    public static void i(String msg) {
        Log.i("JyLog", msg);
    }
}
