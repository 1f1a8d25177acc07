package com.raldator.sdk.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings: one shared-preferences store for the whole app.
 */
public class ConfigUtil {
    private static final String NAME = "raldator_sdk";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ConfigUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static ConfigUtil ins(Context context) {
        return new ConfigUtil(context);
    }

    /**
     * Stores the value and commits it at once.
     */
    public void storeShareDataWithCommit(String key, String value) {
        editor.putString(key, value).commit();
    }

    public boolean commit() {
        return editor.commit();
    }

    /**
     * An empty string when the key was never stored.
     */
    public String getStringShareData(String key) {
        return preferences.getString(key, "");
    }
}
